/*
 * Checks that action 6 plays a sound char's data on track 0 and that id 0 only stops it, and that
 * pauseApp and destroyApp through the MIDlet bridge stop the system sound on track 1.
 */
import static org.junit.Assert.*;

import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.amuse.PhraseTrack;
import com.j_phone.system.DeviceControl;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class SoundTest extends Handset {

    @Test
    public void playsTheCharsPhraseStopsOnCharZeroAndPauseAndDestroyStopTheSystemSound() throws Exception {
        // key 1 plays sound char 2, key 2 plays char 0: stop only
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).snd(1, new byte[] { 1, 2, 3 }).snd(2, new byte[] { 4, 5 })
                .btn(3, 0, 0, 1 << 1, 0, null, null, Doc.a(6).u16(2)).btn(4, 0, 0, 1 << 2, 0, null, null, Doc.a(6).u16(0))
                .place(1, 3, 0, 0).place(2, 4, 0, 0).act(Doc.a(4)).show());
        PhraseTrack track = PhrasePlayer.getPlayer().getTrack(0), system = PhrasePlayer.getPlayer().getTrack(1);
        tap(1);
        // Char 2's data is two bytes, which tells its phrase from char 1's three.
        assertTrue(within(() -> track.isPlaying() && track.getPhrase().getData().length == 2));
        tap(2);
        // Char 0 plays nothing: the track stops and holds no phrase.
        assertTrue(within(() -> !track.isPlaying() && track.getPhrase() == null));

        // A mail of detail 1 starts the system sound even though no button here has a mail filter.
        DeviceControl.mail("Ann", "ann@example.com", 1);
        assertTrue(system.isPlaying());
        MIDletBridge.getMIDletAccess(app()).pauseApp();
        assertFalse(system.isPlaying());
        // A second mail comes before destroyApp, whose stopping is then checked.
        DeviceControl.mail("Ann", "ann@example.com", 1);
        MIDletBridge.getMIDletAccess(app()).destroyApp(true);
        assertFalse(system.isPlaying());
    }
}
