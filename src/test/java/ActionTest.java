import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class ActionTest extends Handset {

    @Test
    public void softLabelsBackgroundPausePlayGotoFrameAndFinish() throws Exception {
        // frame 0 labels the soft keys, turns the stage red and pauses; key 1 plays on to frame 1 (green),
        // key 2, while paused there, goes to frame 20 (blue), key 9 finishes
        Doc doc = new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 1 << 1, 0, null, null, Doc.a(2))
                .btn(2, 0, 0, 1 << 2, 0, null, null, Doc.a(1).u16(20)).btn(3, 0, 0, 1 << 9, 0, null, null, Doc.a(3))
                .place(1, 1, 0, 0).place(2, 2, 0, 0).place(3, 3, 0, 0)
                .act(Doc.a(9).u8(0).str("Menu"), Doc.a(9).u8(1).str("Quit"), Doc.a(10).rgb(RED), Doc.a(4)).show().act(Doc.a(10).rgb(GREEN), Doc.a(4)).show();
        start(doc.label(20).place(3, 3, 0, 0).act(Doc.a(10).rgb(BLUE), Doc.a(4)).show());
        assertTrue(within(() -> stage(5, 5) == RED));
        assertEquals("Menu Quit", label(0) + " " + label(1));
        for (int n = 0; n < 5; n++) {
            Thread.sleep(60);
            assertEquals(RED, stage(5, 5)); // paused
        }

        tap(1);
        assertTrue(within(() -> stage(5, 5) == GREEN));
        tap(2);
        assertTrue(within(() -> stage(5, 5) == BLUE));
        tap(9);
        assertTrue(within(Handset::ended));
    }

    static String label(int n) throws Exception {
        return ((Command)commands().elementAt(n)).getLabel();
    }
}
