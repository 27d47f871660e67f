/*
 * Walks the main menu's exit path in the emulator: LEFT then FIRE opens state 6 and the right soft
 * key returns to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ralsano.midlet.GameMIDlet;

public class ExitTest {
    @Test
    public void exitAsksThenRollsTheCreditsAndAKeyEndsTheMidlet() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        Phone.press(new int[] {Phone.LEFT, Phone.FIRE});
        assertEquals(6, Phone.state(menu));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.state(menu));

        // Two FIREs reach the credits, state 12, whose text holds the version marker and scrolls
        // on its own, then one FIRE there replaces the running MIDlet.
        Phone.press(new int[] {Phone.FIRE, Phone.FIRE});
        assertEquals(12, Phone.state(menu));
        ScrollingText credits = (ScrollingText) Phone.get(menu, "dialog");
        assertTrue(((String) Phone.get(credits, "text")).indexOf("|v1.0.0") > 0);
        int offset = credits.scrollOffset;
        Thread.sleep(300);
        assertTrue(credits.scrollOffset > offset);

        assertEquals(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.FIRE);
        assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
