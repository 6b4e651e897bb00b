/*
 * Checks the delayed jump action (id 11: u32 milliseconds, u16 frame), where key 2's zero delay
 * cancels the jump key 1 set while paused on red.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DelayTest extends Handset {

    @Test
    public void jumpsAfterTheDelayWhilePausedUnlessAZeroDelayCancelsIt() throws Exception {
        // paused on red; key 1 jumps to frame 10 (green) after 500 ms, key 2 cancels
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 1 << 1, 0, null, null, Doc.a(11).u32(500).u16(10))
                .btn(2, 0, 0, 1 << 2, 0, null, null, Doc.a(11).u32(0).u16(0)).place(1, 1, 0, 0).place(2, 2, 0, 0)
                .act(Doc.a(10).rgb(RED), Doc.a(4)).show().label(10).act(Doc.a(10).rgb(GREEN), Doc.a(4)).show());
        assertTrue(within(() -> stage(5, 5) == RED));
        tap(1);
        tap(2);
        Thread.sleep(1000);
        // A full second, twice the 500 ms delay, with red still shown proves the cancel.
        assertEquals(RED, stage(5, 5));
        tap(1);
        // An uncancelled delay does reach frame 10.
        assertTrue(within(() -> stage(5, 5) == GREEN));
    }
}
