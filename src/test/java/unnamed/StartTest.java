/*
 * End-to-end tests from launch to the main menu, driven through Phone, which presses keys,
 * captures the screen and reads private state. They check the screen by sampling pixel colours,
 * and they check progress through numbered states of the canvas and the menu. Music on or off is
 * chosen on the splash question, and the tests follow each choice as far as the title and the
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void opensOnTheSplashQuestionWithTheSoftKeyIcons() throws Exception {
        GameCanvas canvas = Phone.start(320, 240);
        assertEquals(320, canvas.getWidth());
        assertEquals(240, canvas.getHeight());
        Image screen = Phone.screen();
        // The two soft-key icons sit in the bottom corners, one in each colour.
        assertEquals(0x33AA33, Phone.pixel(screen, 14, 226));
        assertEquals(0xAA3333, Phone.pixel(screen, 306, 226));
        assertEquals(0xFF8800, Phone.pixel(screen, 110, 118));
    }

    @Test
    public void musicOnShowsTheIntroThenTheTitleWithItsMusic() throws Exception {
        GameCanvas canvas = Phone.start(320, 240);
        // FIRE answers the splash question with music on and moves the canvas to state 1, the
        // intro.
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.enableMusic);
        assertEquals(1, Phone.state(canvas));
        Image intro = Phone.screen();
        assertEquals(0xFFFFFF, Phone.pixel(intro, 5, 5));
        assertEquals(0x8B1A1A, Phone.pixel(intro, 100, 100));

        long start = System.currentTimeMillis();
        // The intro lasts more than 2.5 s before the canvas reaches state 2, the title.
        Phone.waitFor(new Phone.Condition() { public boolean holds() throws Exception { return Phone.state(Phone.canvas) == 2; } });
        assertTrue(System.currentTimeMillis() - start > 2500);
        Image title = Phone.screen();
        assertEquals(0x1A2A5A, Phone.pixel(title, 5, 200));
        assertEquals(0xD4AF37, Phone.pixel(title, 100, 30));
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameCanvas.sound.isPlaying(); } });

        // A new player's first looped track plays too
        GameCanvas.sound.stop();
        SoundPlayer first = new SoundPlayer();
        first.playLooped((byte) 0, -1);
        assertTrue(first.isPlaying());
        first.releasePlayer();
    }

    @Test
    public void musicOffKeepsTheTitleAndTheMenuSilent() throws Exception {
        Phone.start(320, 240);
        // The right soft key answers no, which turns the music off.
        Phone.toTitle(Phone.RIGHT_SOFT);
        assertFalse(GameCanvas.enableMusic);
        // Gives any music half a second to start before checking that none plays.
        Thread.sleep(500);
        assertFalse(GameCanvas.sound.isPlaying());

        MenuScreen menu = Phone.titleToMainMenu();
        assertFalse(GameCanvas.enableMusic);
        // With music off, option item 1 shows UI text 43.
        assertEquals(UiText.getInstance().get(43), ((String[]) Phone.get(menu, "optionItems"))[1]);
    }

    @Test
    public void anyKeyOpensTheMainMenuWhoseSelectorPlaysTheTitleAnimation() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        assertEquals(0, Phone.state(menu));
        Image screen = Phone.screen();
        assertEquals(0x203060, Phone.pixel(screen, 5, 200));
        assertEquals(0xC04020, Phone.pixel(screen, 160, 30));

        // RIGHT moves the mode from 0 to 1 and starts title animation sequence 1, which returns to
        // sequence 0 when it ends.
        Phone.press(Phone.RIGHT);
        assertEquals(1, ((Integer) Phone.get(menu, "modeIndex")).intValue());
        final Animator title = (Animator) Phone.get(menu, "titleAnimation");
        assertEquals(1, title.getSequence());
        Phone.waitFor(new Phone.Condition() { public boolean holds() { return title.getSequence() == 0; } });
        // Two LEFT presses go from 1 to 0, then wrap to the last mode, 4.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(4, ((Integer) Phone.get(menu, "modeIndex")).intValue());
    }
}
