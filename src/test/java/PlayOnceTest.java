import static org.junit.Assert.*;

import org.junit.Test;

public class PlayOnceTest {

    @Test
    public void endsTheMIDletAtTheEndWithoutTheLoopFlag() throws Exception {
        Handset.start(new Doc(100, 100, 10, 0, 0, false, 0).show());
        assertTrue(Handset.within(Handset::ended));
    }
}
