/*
 * With no sdp.sdc in the JAR's root, the MIDlet shows the playback error alert.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NoDocumentTest extends Handset {

    @Test
    public void showsThePlaybackErrorAlert() throws Exception {
        start(null);
        assertTrue(within(() -> alert() != null));
        assertTrue(alert().startsWith("再生ｴﾗｰ"));
    }
}
