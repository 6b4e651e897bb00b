/*
 * Checks that a mail, an alarm and a call each run the button whose filter they match, and how the
 * system sound on track 1 of the phrase player reacts.
 */
import static org.junit.Assert.*;

import com.j_phone.amuse.PhraseTrack;
import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class EventTest extends Handset {

    @Test
    public void mailAlarmAndCallRunTheirButtons() throws Exception {
        // mail of detail 3 turns the stage red, an alarm "wake" green, a call from Bob blue
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 0, 1 << 2, null, null, Doc.a(10).rgb(RED))
                .btn(2, 0, 0, 0, 0, "wake", null, Doc.a(10).rgb(GREEN)).btn(3, 0, 0, 0, 0, null, "Bob", Doc.a(10).rgb(BLUE))
                .place(1, 1, 0, 0).place(2, 2, 0, 0).place(3, 3, 0, 0).act(Doc.a(4)).show());
        PhraseTrack system = PhrasePlayer.getPlayer().getTrack(1);
        assertTrue(within(() -> stage(5, 5) == WHITE));
        DeviceControl.mail("Ann", "ann@example.com", 3);
        assertTrue(within(() -> stage(5, 5) == RED));
        // The matching mail also starts the system sound, with a count of 4.
        assertTrue(system.isPlaying());
        assertEquals(4, system.getCount());

        // "wake up" is not equal to the filter "wake" yet still matches.
        DeviceControl.alarm("wake up");
        assertTrue(within(() -> stage(5, 5) == GREEN));
        assertFalse(system.isPlaying()); // the app was paused

        // Only the caller's name can match here; 0123 holds nothing of the filter.
        DeviceControl.ring("Bob", "0123");
        assertTrue(within(() -> stage(5, 5) == BLUE));
    }
}
