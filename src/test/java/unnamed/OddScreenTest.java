/*
 * At 200 by 200 a FIRE leaves the canvas in state 0 and the sampled pixel unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OddScreenTest {
    @Test
    public void anotherSizeShowsOnlyTheTitleText() throws Exception {
        GameCanvas canvas = Phone.start(200, 200);
        assertEquals(0xFFA500, Phone.pixel(Phone.screen(), 25, 95));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.state(canvas));
        assertEquals(0xFFA500, Phone.pixel(Phone.screen(), 25, 95));
    }
}
