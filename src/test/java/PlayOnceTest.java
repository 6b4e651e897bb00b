/*
 * A single empty frame without the loop flag: reaching the end must end the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayOnceTest extends Handset {

    @Test
    public void endsTheMIDletAtTheEndWithoutTheLoopFlag() throws Exception {
        start(new Doc(100, 100, 10, 0, 0, false, 0).show());
        assertTrue(within(Handset::ended));
    }
}
