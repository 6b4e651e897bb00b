import static org.junit.Assert.*;

import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class ButtonKeyTest extends Handset {

    @Test
    public void showsThePressedStateWhileTheKeyIsHeldThenRunsTheActionsOnRelease() throws Exception {
        // a button green, red when pressed, on '#' and the third soft key; it turns the stage blue and the vibrator on
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).pict(1, 10, 10, Doc.png(20, 20, GREEN)).pict(2, 10, 10, Doc.png(20, 20, RED))
                .btn(3, 1, 2, 1 << 11 | 1 << 19, 0, null, null, Doc.a(10).rgb(BLUE), Doc.a(7).u8(1)).place(1, 3, 0, 0).act(Doc.a(4)).show());
        assertTrue(within(() -> stage(50, 50) == GREEN));
        DeviceControl.press(5); // not in the mask
        Thread.sleep(200);
        assertEquals(0, inPlayer("waitKeypadClear"));
        DeviceControl.release(5);

        DeviceControl.press(19);
        assertTrue(within(() -> inPlayer("waitKeypadClear") == 1));
        assertArrayEquals(new int[] { RED, WHITE }, new int[] { stage(50, 50), stage(5, 5) });
        assertFalse(DeviceControl.isDeviceActive(5));
        DeviceControl.release(19);
        assertTrue(within(() -> stage(5, 5) == BLUE && stage(50, 50) == GREEN && DeviceControl.isDeviceActive(5)));
    }
}
