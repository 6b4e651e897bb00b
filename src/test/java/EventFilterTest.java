/*
 * Checks button event filters: mail mask 0x05 (bits 0 and 2) matches details 1 and 3 but not 2, an
 * empty alarm filter matches any alarm, and a call filter is split at its comma into parts matched
 * separately.
 */
import static org.junit.Assert.*;

import com.j_phone.amuse.PhrasePlayer;
import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class EventFilterTest extends Handset {

    @Test
    public void mailDetailBitsCommaSeparatedPartsAndTheEmptyFilter() throws Exception {
        // mail of details 1 and 3 turns the stage red, any alarm green, a call of "Bob" or "555" blue
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 0, 0x05, null, null, Doc.a(10).rgb(RED))
                .btn(2, 0, 0, 0, 0, "", null, Doc.a(10).rgb(GREEN)).btn(3, 0, 0, 0, 0, null, "Bob,555", Doc.a(10).rgb(BLUE))
                .place(1, 1, 0, 0).place(2, 2, 0, 0).place(3, 3, 0, 0).act(Doc.a(4)).show());
        assertTrue(within(() -> stage(5, 5) == WHITE));
        DeviceControl.mail("Ann", "ann@example.com", 2);
        Thread.sleep(300);
        assertEquals(WHITE, stage(5, 5));
        assertFalse(PhrasePlayer.getPlayer().getTrack(1).isPlaying()); // no system sound for detail 2
        DeviceControl.mail("Ann", "ann@example.com", 3);
        assertTrue(within(() -> stage(5, 5) == RED));

        // Neither the caller's name nor 0123 holds either part, so after 300 ms the stage must
        // still be red.
        DeviceControl.ring("Ann", "0123");
        Thread.sleep(300);
        assertEquals(RED, stage(5, 5));
        // 05550 holds the part 555, so this call matches.
        DeviceControl.ring("Ann", "05550");
        assertTrue(within(() -> stage(5, 5) == BLUE));

        // Any alarm text satisfies the empty filter.
        DeviceControl.alarm("anything");
        assertTrue(within(() -> stage(5, 5) == GREEN));
    }
}
