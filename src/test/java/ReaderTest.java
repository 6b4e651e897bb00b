import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ReaderTest extends Handset {

    @Test
    public void readsSignedPointsAndColourTransformsAndClampsColours() throws Exception {
        // a red square at (-40, -30) less its offset (3, -2); two W of 0x80C0FF transformed:
        // adds (16, -256, 0) by (1.5, 1, 2) gives 0xD000FF, adds (256, 0, 0) by (-0.5, 0, 0.5) 0xC0007F
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).pict(1, 3, -2, Doc.png(10, 10, RED))
                .text(2, "W", 100, 0x80C0FF, 0, Font.SIZE_LARGE, Font.STYLE_BOLD).place(1, 1, -40, -30)
                .place(2, 2, 0, 0, 16, -256, 0, 0x180, 0x100, 0x200).place(3, 2, 0, 25, 256, 0, 0, -0x80, 0, 0x80).show());
        assertTrue(within(() -> stage(7, 22) == RED));
        assertArrayEquals(new int[] { WHITE, WHITE }, new int[] { stage(6, 22), stage(7, 21) });
        assertTrue(count(50, 50, 100, 75, 0xD000FF) > 0);
        assertTrue(count(50, 75, 100, 100, 0xC0007F) > 0);
    }
}
