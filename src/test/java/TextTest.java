import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextTest extends Handset {

    @Test(timeout = 60000)
    public void drawsTextInItsColourAndFontWrappedAtItsWidthAndAtCrLf() throws Exception {
        // eight W wrapped at 40 px at the stage's top left; W, CR LF, WW at x 60; a W whose colour is transformed below;
        // WW in green at x 100 wrapped at 1 px, narrower than a W
        start(new Doc(120, 120, 10, WHITE, BLACK, true, 0).text(1, "WWWWWWWW", 40, BLUE, 0, Font.SIZE_LARGE, Font.STYLE_BOLD)
                .text(2, "W\r\nWW", 100, BLUE, 0, Font.SIZE_LARGE, Font.STYLE_BOLD).text(3, "W", 100, 0x402010, 0, Font.SIZE_LARGE, Font.STYLE_BOLD)
                .text(4, "WW", 1, GREEN, 0, Font.SIZE_LARGE, Font.STYLE_BOLD).place(4, 4, 40, -60)
                .place(1, 1, -60, -60).place(2, 2, 0, -60).place(3, 3, 0, 20, 0, 0, 0x20, 0x200, 0x180, 0x100).show());
        Font font = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
        int h = font.getHeight(), w = font.charWidth('W'), perLine = 40 / w;
        assertTrue(within(() -> count(0, 0, 60, h, BLUE) > 0));
        for (int line = 0; line < 8 / perLine + 1; line++) {
            int chars = Math.min(perLine, 8 - line * perLine);
            assertEquals("line " + line, chars > 0, count(0, line * h, 60, line * h + h, BLUE) > 0);
            assertEquals("line " + line, 0, count(Math.max(chars, 0) * w + 1, line * h, 60, line * h + h, BLUE));
        }
        assertEquals(0, count(60 + w + 1, 0, 120, h, BLUE)); // "W" ends the first line, CR LF drawn as nothing
        assertTrue(count(60 + w + 1, h, 120, 2 * h, BLUE) > 0);
        assertTrue(count(60, 80, 120, 80 + h, 0x803030) > 0); // red x2, green x1.5, blue +0x20
        assertArrayEquals(new boolean[] { true, true }, new boolean[] { count(100, 0, 120, h, GREEN) > 0, count(100, h, 120, 2 * h, GREEN) > 0 });
    }
}
