import static org.junit.Assert.assertTrue;

import com.j_phone.system.DeviceControl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
 * Runs SpicydogApp in MicroEmulator's headless mode, as the host does, and reads what a user or the
 * handset would see. The test classes' folder stands for the JAR's root.
 */
class Handset {

    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF, BLACK = 0;
    static final File ROOT = new File("target/test-classes");
    private static Doc DOC;

    /** Puts the document and the system sound (null: none) in the JAR's root and starts the MIDlet. */
    static void start(Doc doc, byte[] systemSound) throws Exception {
        put("sdp.sdc", doc == null ? null : doc.bytes());
        put("system.spf", systemSound);
        begin(doc);
    }

    static void start(Doc doc) throws Exception {
        start(doc, new byte[] { 1, 2, 3 });
    }

    /** Starts the MIDlet on what the JAR's root holds; doc is the document there. */
    static void begin(Doc doc) throws Exception {
        DOC = doc;
        Headless.main(new String[] { "--appclassloader", "system", "SpicydogApp" });
    }

    /** Puts a file in the JAR's root as a pipe that gives it in two pieces, as a JAR's inflating stream can. */
    static void pipe(String name, byte[] data) throws Exception {
        File f = new File(ROOT, name);
        put(name, null);
        new ProcessBuilder("mkfifo", f.getPath()).inheritIO().start().waitFor();
        new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data, 0, data.length / 2);
                Thread.sleep(500);
                out.write(data, data.length / 2, data.length - data.length / 2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    static void put(String name, byte[] data) throws Exception {
        File f = new File(ROOT, name);
        f.delete();
        if (data != null) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
        }
    }

    /** A static of the player's canvas class, or a field of an object of the player's. */
    static Object get(Object of, String name) throws Exception {
        return field(of, name).get(of);
    }

    static void set(String name, Object value) throws Exception {
        field(null, name).set(null, value);
    }

    private static Field field(Object of, String name) throws Exception {
        Field f = (of == null ? Class.forName("SpicydogApp$SpicydogCanvas") : of.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static MIDlet app() throws Exception {
        return (MIDlet)get(null, "APP");
    }

    static Displayable current() throws Exception {
        return Display.getDisplay(app()).getCurrent();
    }

    static boolean ended() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof SpicydogApp);
    }

    /** The canvas painted into an image, as RGB pixels: [y][x]. */
    static int[][] screen() throws Exception {
        Displayable d = current();
        if (!(d instanceof Canvas)) {
            throw new AssertionError(alert());
        }
        Canvas c = (Canvas)d;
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

    /** The pixel at (x, y) from the stage's top left. */
    static int stage(int x, int y) throws Exception {
        return at(screen(), x, y);
    }

    /** The pixel of a screen at (x, y) from the stage's top left; the stage is centred. */
    static int at(int[][] px, int x, int y) {
        return px[(px.length - DOC.height) / 2 + y][(px[0].length - DOC.width) / 2 + x];
    }

    /** Pixels of the colour in the stage's rectangle from (x0, y0) to before (x1, y1). */
    static int count(int x0, int y0, int x1, int y1, int rgb) throws Exception {
        int[][] px = screen();
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += at(px, x, y) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    static String alert() throws Exception {
        Displayable d = current();
        return d instanceof Alert ? d.getTitle() + " " + ((Alert)d).getString() : null;
    }

    static Vector<?> commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>)m.invoke(current());
    }

    /** Threads in the named method of the player's. */
    static int inPlayer(String method) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                n += e.getMethodName().equals(method) ? 1 : 0;
            }
        }
        return n;
    }

    /** Holds the key until a button has taken it, then lets it go and waits for the player to see that. */
    static void tap(int key) throws Exception {
        DeviceControl.press(key);
        boolean taken = within(() -> inPlayer("waitKeypadClear") == 1);
        DeviceControl.release(key);
        assertTrue("no button took key " + key, taken && within(() -> inPlayer("waitKeypadClear") == 0));
    }

    /** Waits at most 10 seconds for cond to hold. */
    static boolean within(Cond cond) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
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
