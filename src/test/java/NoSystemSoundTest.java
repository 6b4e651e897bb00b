/*
 * Starts without system.spf on a separate thread, so the test can read the IllegalStateException
 * alert while start runs.
 */
import static org.junit.Assert.*;

import com.j_phone.system.DeviceControl;

import org.junit.Test;

public class NoSystemSoundTest extends Handset {

    @Test
    public void showsTheStartUpAlertThenEnds() throws Exception {
        DeviceControl.press(0); // the player holds the alert until no key is held
        Thread host = new Thread(() -> {
            try {
                start(new Doc(100, 100, 10, 0, 0, true, 0).show(), null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        host.start();
        assertTrue(within(() -> app() != null && alert() != null));
        assertTrue(alert().contains("IllegalStateException"));
        // Releasing key 0 lets the player go past the alert and end; join waits up to 10 seconds.
        DeviceControl.release(0);
        host.join(10000);
        assertTrue(ended());
    }
}
