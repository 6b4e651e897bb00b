import static org.junit.Assert.*;

import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class EventDropTest extends Handset {

    @Test
    public void keepsAnEventThroughAFrameEndAndDropsItAfterTwoSeconds() throws Exception {
        // one frame a second: frame 1 brings a button for mail of detail 1 (red); frames 2 to 4 none;
        // frame 5 turns the stage blue and brings one for detail 2 (green)
        start(new Doc(100, 100, 1, WHITE, BLACK, true, 0).btn(1, 0, 0, 0, 1, null, null, Doc.a(10).rgb(RED))
                .btn(2, 0, 0, 0, 2, null, null, Doc.a(10).rgb(GREEN)).show().place(1, 1, 0, 0).show().remove(1).show().show().show()
                .act(Doc.a(10).rgb(BLUE), Doc.a(4)).place(1, 2, 0, 0).show());
        DeviceControl.mail("Ann", "ann@example.com", 1);
        assertTrue(within(() -> stage(5, 5) == RED));
        DeviceControl.mail("Ann", "ann@example.com", 2);
        assertTrue(within(() -> stage(5, 5) == BLUE));
        Thread.sleep(300);
        assertEquals(BLUE, stage(5, 5));
    }
}
