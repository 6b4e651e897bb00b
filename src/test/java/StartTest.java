import static org.junit.Assert.*;

import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.system.DeviceControl;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheStageInItsBorderWithTheSystemSoundAndOnePlaybackThread() throws Exception {
        Handset.start(Doc.sample(), new byte[] { 7, 8 });
        assertTrue(Handset.current() instanceof Canvas);
        assertTrue(Handset.within(() -> Handset.stage(60, 60) == Handset.WHITE));
        assertEquals(Handset.BLACK, Handset.screen()[0][0]);
        assertArrayEquals(new byte[] { 7, 8 }, PhrasePlayer.getPlayer().getTrack(1).getPhrase().getData());
        DeviceControl.mail("a", "b", 2); // a listener is registered

        ((SpicydogApp)Handset.app()).startApp();
        Thread.sleep(200);
        assertEquals(1, Handset.inPlayer("runInstructions"));
    }
}
