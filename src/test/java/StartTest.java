/*
 * Checks start-up with the sample document: a Canvas shows the white stage inside its black
 * border, and system.spf, read from a pipe in two pieces, arrives whole on track 1.
 */
import static org.junit.Assert.*;

import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.system.DeviceControl;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends Handset {

    @Test
    public void showsTheStageInItsBorderWithTheSystemSoundAndOnePlaybackThread() throws Exception {
        Doc doc = Doc.sample();
        put("sdp.sdc", doc.bytes());
        pipe("system.spf", new byte[] { 7, 8 }); // in two pieces
        begin(doc);
        assertTrue(current() instanceof Canvas);
        assertTrue(within(() -> stage(60, 60) == WHITE));
        // The screen's top left shows the header's border colour.
        assertEquals(BLACK, screen()[0][0]);
        assertArrayEquals(new byte[] { 7, 8 }, PhrasePlayer.getPlayer().getTrack(1).getPhrase().getData());
        DeviceControl.mail("a", "b", 2); // a listener is registered

        ((SpicydogApp)app()).startApp();
        Thread.sleep(200);
        assertEquals(1, inPlayer("runInstructions"));
    }
}
