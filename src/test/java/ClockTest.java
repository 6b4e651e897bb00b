/*
 * Checks the small clock (header clock type 1): twenty one-colour 6x9 images S0 to S19 are put in
 * the JAR's root, and the test polls until the screen shows the current date, weekday and time
 * built from them.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class ClockTest extends Handset {

    @Test
    public void drawsDateAndWeekdayAboveTheTimeAtTheLowerLeft() throws Exception {
        for (int n = 0; n < 20; n++) {
            // The index goes into the red bits, so S3 is 0x184080 and each sampled pixel names its
            // image.
            put("S" + n + ".png", Doc.png(6, 9, n << 19 | 0x4080));
        }
        start(new Doc(120, 100, 10, 0xFFFFFF, 0, true, 1).show());
        assertTrue(within(() -> {
            int[][] px = screen();
            Calendar c = Calendar.getInstance();
            int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH), h = c.get(Calendar.HOUR_OF_DAY), i = c.get(Calendar.MINUTE);
            // 0 to 9 are digits; 11 and 12 follow month and day, 10 parts hour from minute, and
            // the weekday is 12 plus DAY_OF_WEEK (1 to 7), so 13 to 19.
            int[][] rows = { { m / 10, m % 10, 11, d / 10, d % 10, 12, 12 + c.get(Calendar.DAY_OF_WEEK) }, { h / 10, h % 10, 10, i / 10, i % 10 } };
            for (int r = 0; r < 2; r++) {
                for (int k = 0; k < rows[r].length; k++) {
                    // an image 6x9 every 8 px from x 6; rows 15 px apart, the lower one ending 6 px above the stage's bottom
                    if (at(px, 6 + 8 * k + 3, 70 + 15 * r + 4) != (rows[r][k] << 19 | 0x4080)) {
                        return false;
                    }
                }
            }
            return true;
        }));
    }
}
