import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends Handset {

    @Test
    public void showsFramesAtTheFrameRateOnTheCentredStageAndLoops() throws Exception {
        // frame 0 shows a red square at the centre, frame 1 removes it; 2 frames a second; the document comes in two pieces
        Doc doc = new Doc(100, 80, 2, GREEN, BLUE, true, 0).pict(1, 5, 5, Doc.png(10, 10, RED)).place(1, 1, 0, 0).show().remove(1).show();
        pipe("sdp.sdc", doc.bytes());
        put("system.spf", new byte[] { 1 });
        begin(doc);
        assertTrue(within(() -> stage(50, 40) == RED));
        long t = System.currentTimeMillis();
        assertTrue(within(() -> stage(50, 40) == GREEN));
        assertTrue(within(() -> stage(50, 40) == RED));
        assertTrue(System.currentTimeMillis() - t >= 700); // two frames of 500 ms
        assertArrayEquals(new int[] { GREEN, GREEN, BLUE, BLUE, BLUE }, new int[] { stage(0, 0), stage(99, 79), stage(-1, 0), stage(0, -1), stage(100, 79) });
    }
}
