/*
 * Plays stage 0 with the loop stopped, stepping update in 50 ms steps and reading private fields,
 * to check riding, jumping, scoring, pausing, completing and game over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theRunnerRidesJumpsAndScoresOnLanding() throws Exception {
        Phone.start(320, 240);
        // playStage stops the loop and hides every vehicle, so only the test moves the world.
        Animation world = Phone.playStage(0);
        Runner runner = (Runner) Phone.get(world, "runner");
        assertTrue(Runner.jumping);
        assertTrue(GameCanvas.sound.isPlaying());

        int x = runner.getX();
        // 20 steps of 50 ms are 1000 ms; the runner moves about 400 px, and the scroll trails it
        // by 230 px, each within 8.
        Phone.update(world, 20);
        assertEquals(x + 400, runner.getX(), 8);
        assertEquals(runner.getX() - 230, world.scrollX, 8);

        // handleInput is called directly while FIRE is down; the runner leaves the carriage, so
        // jumping turns false, and its y falls as it rises on screen.
        Phone.canvas.keyPressed(Phone.FIRE);
        world.handleInput();
        assertFalse(Runner.jumping);
        Thread.sleep(40);
        int y = runner.getY();
        Phone.update(world, 10);
        assertTrue(runner.getY() < y);

        // Steps one at a time, up to 200, until the runner lands; a first landing on stage 0
        // scores 500.
        for (int i = 0; i < 200 && !Runner.jumping; i++) {
            Phone.update(world, 1);
        }
        assertTrue(Runner.jumping);
        assertEquals(500, ProfileStore.score);
        assertEquals("500", world.scoreText);
        assertTrue(world.getFloatingText().isVisible());
        assertTrue(world.progress > 0);
        assertEquals(3, Animation.lives);
    }

    @Test
    public void pauseMenuResumesOrQuitsToTheMainMenu() throws Exception {
        Phone.start(320, 240);
        Phone.toStage(0);
        MenuScreen menu = (MenuScreen) Phone.get(Phone.canvas, "menu");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state(Phone.canvas));
        assertEquals(7, Phone.state(menu));
        assertFalse(GameCanvas.sound.isPlaying());

        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.state(Phone.canvas));
        assertTrue(GameCanvas.sound.isPlaying());

        Phone.canvas.hideNotify();
        assertEquals(7, Phone.state(menu));
        Phone.press(new int[] {Phone.DOWN, Phone.DOWN, Phone.FIRE});
        assertFalse(GameCanvas.enableMusic);
        assertFalse(GameCanvas.sound.isPlaying());
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.sound.isPlaying());
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.sound.isPlaying());
        Phone.press(new int[] {Phone.DOWN, Phone.FIRE});
        assertEquals(9, Phone.state(menu));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.state(menu));
        assertEquals(3, Phone.state(Phone.canvas));
        assertNull(Phone.get(Phone.canvas, "world"));
    }

    @Test
    public void aCompletedStageSavesTheScoreAndOpensTheNextStage() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        // Only stage 1 open and a score of 700 are set before stepping until state 6; 61 more
        // steps pass the 3000 ms wait.
        ProfileStore.slotOpenStages[0] = 1;
        ProfileStore.score = 700;
        for (int i = 0; i < 1000 && world.getState() == 0; i++) {
            Phone.update(world, 1);
        }
        assertEquals(6, world.getState());
        assertEquals(100, world.progress);
        Phone.update(world, 61);

        // Completion stores 700 for stage 0, opens stage 2, moves to stage 1 and shows stage
        // selection (menu 13) on index 1.
        assertEquals(700, ProfileStore.slotStageScores[0][0]);
        assertEquals(2, ProfileStore.slotOpenStages[0]);
        assertEquals(1, ProfileStore.currentStage);
        MenuScreen menu = (MenuScreen) Phone.get(Phone.canvas, "menu");
        assertEquals(13, Phone.state(menu));
        assertEquals(1, ((Integer) Phone.get(menu, "selectedIndex")).intValue());

        // Memory is reset and loadProfile reads the stored values back.
        ProfileStore.slotOpenStages[0] = 1;
        ProfileStore.slotStageScores[0][0] = 0;
        ProfileStore.loadProfile();
        assertEquals(2, ProfileStore.slotOpenStages[0]);
        assertEquals(700, ProfileStore.slotStageScores[0][0]);
    }

    @Test
    public void losingTheLastLifeEndsTheGameInTheMainMenu() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        Runner runner = (Runner) Phone.get(world, "runner");
        // Each round puts a vehicle on the runner in screen coordinates, since vehicles draw at
        // offset 0, 0; one step hides it and knocks the runner down, and the fall ends in state 5
        // with one life fewer.
        for (int life = 3; life > 0; life--) {
            // a vehicle in the runner's way
            Vehicle vehicle = ((Vehicle[]) Phone.get(world, "vehicles"))[0];
            vehicle.setX(runner.getX() - world.scrollX);
            vehicle.setY(runner.getY() - world.scrollY);
            vehicle.show();
            Phone.update(world, 1);
            assertFalse(vehicle.isVisible());
            for (int i = 0; i < 100 && world.getState() == 0; i++) {
                Phone.update(world, 1);
            }
            assertEquals(5, world.getState());
            assertEquals(life - 1, Animation.lives);
            assertEquals(" X " + (life - 1), world.livesText);
            // 41 steps are 2050 ms, past the 2000 ms fall wait: back on a carriage, or game over
            // with overlay 46 after the last life.
            Phone.update(world, 41);
            if (life > 1) {
                // back on a carriage
                assertEquals(0, world.getState());
                assertTrue(Runner.jumping);
                assertFalse(Runner.gameOver);
            }
        }
        assertEquals(4, world.getState());
        assertEquals(46, world.overlayMode);

        // The blank label set here is checked again after loadProfile, once 61 steps have passed
        // the 3000 ms wait and the main menu is shown.
        ProfileStore.slotLabels[0] = "";
        Phone.update(world, 61);
        MenuScreen menu = (MenuScreen) Phone.get(Phone.canvas, "menu");
        assertEquals(3, Phone.state(Phone.canvas));
        assertEquals(0, Phone.state(menu));
        ProfileStore.loadProfile();
        assertEquals("", ProfileStore.slotLabels[0]);
    }
}
