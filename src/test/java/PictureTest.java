/*
 * Checks that a picture is drawn at its place less its offset, that higher instance ids draw on
 * top, and that a char's image in PIG0 is dropped once no instance uses it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PictureTest extends Handset {

    @Test
    public void drawsPicturesLessTheirOffsetHigherIdsOnTopAndLetsImagesGo() throws Exception {
        // key 1 plays on: frame 1 replaces the red square by green, frame 2 removes the rest
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).pict(1, 5, 5, Doc.png(10, 10, RED)).pict(2, 0, 0, Doc.png(10, 10, GREEN))
                .btn(3, 0, 0, 1 << 1, 0, null, null, Doc.a(2)).place(9, 3, 0, 0).place(2, 1, 0, 0).place(1, 2, 0, 0).act(Doc.a(4)).show()
                .place(2, 2, 20, 20).place(1, 2, -20, -20).act(Doc.a(4)).show().remove(1).remove(2).act(Doc.a(4)).show());
        assertTrue(within(() -> stage(52, 52) == RED));
        // Red, offset 5, spans 45 to 54 around the centre 50; green, offset 0, spans 50 to 59; 52
        // is red because instance 2 holds it.
        assertArrayEquals(new int[] { WHITE, RED, GREEN, WHITE }, new int[] { stage(44, 44), stage(45, 45), stage(59, 59), stage(60, 60) });
        Object[] chars = (Object[])get(null, "CHARS");
        Object green = get(chars[2], "PIG0");
        assertNotNull(get(chars[1], "PIG0"));

        tap(1);
        // Frame 1 puts char 2 in both instances at 70 and 30, so no red remains.
        assertTrue(within(() -> stage(75, 75) == GREEN && stage(52, 52) == WHITE));
        assertNull(get(chars[1], "PIG0"));
        assertSame(green, get(chars[2], "PIG0")); // kept while an instance stays

        tap(1);
        // Frame 2 removes both instances, so char 2's image goes too.
        assertTrue(within(() -> stage(75, 75) == WHITE && get(chars[2], "PIG0") == null));
    }
}
