import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class RandomTest extends Handset {

    @Test
    public void jumpsToTheFirstThresholdAtOrAboveTheRollOrNowhere() throws Exception {
        Random r = new Random(1);
        int first = Math.abs(r.nextInt()) % 256, second = Math.abs(r.nextInt()) % 256; // 1 gives rolls of 1 or more
        // key 1: no threshold reaches the first roll, then play on to frame 1 (green);
        // key 2: thresholds below, at and above the second roll lead to frames 10, 20 (blue) and 30
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 1 << 1, 0, null, null, Doc.a(12).u8(1).u8(first - 1).u16(10), Doc.a(2))
                .btn(2, 0, 0, 1 << 2, 0, null, null, Doc.a(12).u8(3).u8(second - 1).u16(10).u8(second).u16(20).u8(255).u16(30), Doc.a(2))
                .place(1, 1, 0, 0).place(2, 2, 0, 0).act(Doc.a(10).rgb(RED), Doc.a(4)).show().act(Doc.a(10).rgb(GREEN), Doc.a(4)).show()
                .label(10).act(Doc.a(10).rgb(BLACK), Doc.a(4)).show().label(20).act(Doc.a(10).rgb(BLUE), Doc.a(4)).show()
                .label(30).act(Doc.a(10).rgb(BLACK), Doc.a(4)).show());
        assertTrue(within(() -> stage(5, 5) == RED));
        set("RANDOMIZER", new Random(1));
        tap(1);
        assertTrue(within(() -> stage(5, 5) == GREEN));
        tap(2);
        assertTrue(within(() -> stage(5, 5) == BLUE));
    }
}
