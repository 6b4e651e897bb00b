import static org.junit.Assert.*;

import org.junit.Test;

public class NoDocumentTest {

    @Test
    public void showsThePlaybackErrorAlert() throws Exception {
        Handset.start(null);
        assertTrue(Handset.within(() -> Handset.alert() != null));
        assertTrue(Handset.alert().startsWith("再生ｴﾗｰ"));
    }
}
