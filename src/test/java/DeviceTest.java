/*
 * Checks actions 7 and 8, each with a u8: frame 0 passes 2 and 1 and devices 5 and 4 report
 * active; key 1 passes 0 to both and both report inactive.
 */
import static org.junit.Assert.*;

import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class DeviceTest extends Handset {

    @Test
    public void switchesVibratorAndBacklightOnWithNonzeroAndOffWithZero() throws Exception {
        // frame 0 switches both on; key 1 both off
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).btn(1, 0, 0, 1 << 1, 0, null, null, Doc.a(7).u8(0), Doc.a(8).u8(0))
                .place(1, 1, 0, 0).act(Doc.a(7).u8(2), Doc.a(8).u8(1), Doc.a(4)).show());
        assertTrue(within(() -> DeviceControl.isDeviceActive(5) && DeviceControl.isDeviceActive(4)));
        tap(1);
        assertTrue(within(() -> !DeviceControl.isDeviceActive(5) && !DeviceControl.isDeviceActive(4)));
    }
}
