import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SpicydogApp in MicroEmulator's headless mode, as the host does, and reads what a user would
 * see. The test classes' folder stands for the JAR's root.
 */
class Handset {

    static final File ROOT = new File("target/test-classes");
    static MIDlet MIDLET;

    /** Puts the document and the system sound (null: none) in the JAR's root and starts the MIDlet. */
    static void start(byte[] doc, byte[] systemSound) throws Exception {
        put("sdp.sdc", doc);
        put("system.spf", systemSound);
        Headless.main(new String[] { "--appclassloader", "system", "SpicydogApp" });
        MIDLET = MIDletBridge.getCurrentMIDlet();
    }

    static void start(byte[] doc) throws Exception {
        start(doc, new byte[] { 1, 2, 3 });
    }

    static void put(String name, byte[] data) throws Exception {
        File f = new File(ROOT, name);
        f.getParentFile().mkdirs();
        f.delete();
        if (data != null) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
        }
    }

    static Displayable current() {
        return Display.getDisplay(MIDLET).getCurrent();
    }

    static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof SpicydogApp);
    }

    /** The canvas painted into an image, as RGB pixels: [y][x]. */
    static int[][] screen() throws Exception {
        Canvas c = (Canvas)current();
        Image i = Image.createImage(c.getWidth(), c.getHeight());
        Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(c, i.getGraphics());
        int[][] px = new int[i.getHeight()][i.getWidth()];
        for (int y = 0; y < px.length; y++) {
            i.getRGB(px[y], 0, px[y].length, 0, y, px[y].length, 1);
            for (int x = 0; x < px[y].length; x++) {
                px[y][x] &= 0xFFFFFF;
            }
        }
        return px;
    }

    /** The stage pixel at (x, y) from the stage's top left. */
    static int stage(int w, int h, int x, int y) throws Exception {
        int[][] px = screen();
        return px[(px.length - h) / 2 + y][(px[0].length - w) / 2 + x];
    }

    static String alert() {
        Displayable d = current();
        return d instanceof Alert ? d.getTitle() + " " + ((Alert)d).getString() : null;
    }

    static Vector<?> commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>)m.invoke(current());
    }

    /** Threads running the player's document. */
    static int playerThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                n += e.getMethodName().equals("runInstructions") ? 1 : 0;
            }
        }
        return n;
    }

    /** Waits at most 5 seconds for cond to hold. */
    static boolean within(Cond cond) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (cond.holds()) {
                return true;
            }
        }
        return cond.holds();
    }

    interface Cond {
        boolean holds() throws Exception;
    }
}
