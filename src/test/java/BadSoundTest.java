/*
 * Starts a document whose only char is a sound with empty data, and expects the unsupported format
 * alert and then the MIDlet's end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BadSoundTest extends Handset {

    @Test
    public void showsTheUnsupportedFormatAlertThenEnds() throws Exception {
        start(new Doc(100, 100, 10, WHITE, BLACK, true, 0).snd(1, new byte[0]).show());
        assertTrue(within(() -> alert() != null));
        assertTrue(alert().startsWith("未対応のﾌｫｰﾏｯﾄ"));
        assertTrue(within(Handset::ended));
    }
}
