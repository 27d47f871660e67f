/*
 * Opens the help, options and about screens from the main menu and checks each returns to state 0
 * on the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void helpScrollsItsTextAndGoesBack() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        // RIGHT then FIRE opens the help, state 1.
        Phone.press(new int[] {Phone.RIGHT, Phone.FIRE});
        assertEquals(1, Phone.state(menu));
        assertEquals(0x283848, Phone.pixel(Phone.screen(), 5, 230));
        ScrollingText help = (ScrollingText) Phone.get(menu, "dialog");

        // Raw keyPressed and keyReleased keep the key held longer than press does; 400 ms of DOWN
        // scrolls more than 20 px, and 200 ms of UP scrolls part of the way back.
        Phone.canvas.keyPressed(Phone.DOWN);
        Thread.sleep(400);
        Phone.canvas.keyReleased(Phone.DOWN);
        int scrolled = help.scrollOffset;
        assertTrue(scrolled > 20);
        Phone.canvas.keyPressed(Phone.UP);
        Thread.sleep(200);
        Phone.canvas.keyReleased(Phone.UP);
        assertTrue(help.scrollOffset < scrolled);

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.state(menu));
    }

    @Test
    public void optionsSwitchSoundAndMusicAndMusicStarts() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        Phone.press(new int[] {Phone.RIGHT, Phone.RIGHT, Phone.FIRE});
        // Two RIGHTs then FIRE open the options, state 3; each FIRE on the first row flips the
        // sound flag.
        assertEquals(3, Phone.state(menu));

        assertFalse(GameCanvas.enableSound);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.enableSound);
        Thread.sleep(250);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.enableSound);

        // DOWN moves to the music row, where each FIRE flips the music flag and starts or stops
        // playback with it.
        Phone.press(new int[] {Phone.DOWN, Phone.FIRE});
        assertFalse(GameCanvas.enableMusic);
        assertFalse(GameCanvas.sound.isPlaying());
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.enableMusic);
        assertTrue(GameCanvas.sound.isPlaying());
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.enableMusic);
        assertFalse(GameCanvas.sound.isPlaying());

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.state(menu));
    }

    @Test
    public void aboutShowsTheGameAndTheSuiteVersion() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        Phone.press(new int[] {Phone.LEFT, Phone.LEFT, Phone.FIRE});
        // Two LEFTs then FIRE open about, state 4, whose text starts with the game's title.
        assertEquals(4, Phone.state(menu));
        String about = (String) Phone.get(Phone.get(menu, "dialog"), "text");
        assertTrue(about, about.startsWith("Train Runner |v1.0.0"));

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.state(menu));
    }
}
