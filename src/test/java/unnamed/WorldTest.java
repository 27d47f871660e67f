/*
 * Tests of the running world on stages 0 and 1: landing on carriages, being knocked down, the
 * score draining while riding, carriage spacing, recycling carriages, weather drops and stage
 * completion. Each test starts the canvas, opens a stage through Phone.playStage and advances it
 * through Phone.update or world.update. Private fields are read and written by name through Phone,
 * and the tests rely on static state such as Runner.jumping and ProfileStore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest {
    /**
     * Returns the first carriage that is not active; the loop has no bound, so if every carriage
     * is active it runs off the end of the array.
     */
    private static Hazard carriageNotLandedOn(Animation world) throws Exception {
        Hazard[] carriages = (Hazard[]) Phone.get(world, "hazards");
        for (int i = 0; ; i++) {
            if (!carriages[i].active) {
                return carriages[i];
            }
        }
    }

    // The runner coming down in the air, its feet at the given height
    private static Runner fallingAt(Animation world, int x, int feetY) throws Exception {
        Runner runner = (Runner) Phone.get(world, "runner");
        // Clears the static jumping flag and puts the runner in state 6, with its top placed so
        // that its feet land at feetY.
        Runner.jumping = false;
        runner.setState(6);
        runner.setX(x);
        runner.setY(feetY - runner.getHeight());
        return runner;
    }

    @Test
    public void aCarriageScoresOnlyTheFirstLanding() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        Hazard carriage = carriageNotLandedOn(world);
        // The roof in world coordinates: the carriage's y plus the roof's offset within it.
        int roofY = carriage.getY() + carriage.roofY;
        // Feet 20 pixels in from the roof's left end and 2 pixels below its top, so the next
        // update counts a landing.
        fallingAt(world, carriage.getX() + carriage.roofX + 20, roofY + 2);
        Phone.update(world, 1);
        assertTrue(Runner.jumping);
        // A first landing records the carriage's phase as the current platform and adds 500
        // points.
        assertEquals(carriage.phase, world.platformIndex);
        assertEquals(500, ProfileStore.score);

        // Landing on the same carriage again still counts as standing on it, but scores nothing.
        fallingAt(world, carriage.getX() + carriage.roofX + 20, roofY + 2);
        Phone.update(world, 1);
        assertTrue(Runner.jumping);
        assertEquals(500, ProfileStore.score);
    }

    @Test
    public void theFrontOfACarriageKnocksTheRunnerDown() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        Hazard carriage = carriageNotLandedOn(world);
        // Five pixels inside the carriage's front edge and 50 below its top hits the side, not the
        // roof, so the runner goes to state 8 and stops jumping.
        Runner runner = fallingAt(world, carriage.getX() + carriage.bounds - 5, carriage.getY() + 50);
        Phone.update(world, 1);
        assertEquals(8, runner.state);
        assertFalse(Runner.jumping);
    }

    @Test
    public void ridingDrainsTheScoreAHundredAtATime() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        Runner runner = (Runner) Phone.get(world, "runner");
        ProfileStore.score = 150;
        // Setting the last time to 0 makes enough time seem to have passed for one drain of 100:
        // 150 becomes 50, and the next drain stops at 0.
        Phone.set(runner, "lastTimeMs", Long.valueOf(0));
        Phone.update(world, 1);
        assertEquals(50, ProfileStore.score);
        assertEquals("50", world.scoreText);
        assertTrue(world.getFloatingText().isVisible());
        Phone.set(runner, "lastTimeMs", Long.valueOf(0));
        Phone.update(world, 1);
        assertEquals(0, ProfileStore.score);
    }

    @Test
    public void carriagesKeepTheirDistance() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        // From the head, each getParent steps one carriage back along the train.
        Hazard ahead = (Hazard) ((NodeRing) Phone.get(world, "train")).getHead();
        Hazard carriage = (Hazard) ahead.getParent();
        Hazard behind = (Hazard) carriage.getParent();
        // Five pixels behind the carriage ahead, the carriage takes speed390; five pixels ahead of
        // the one behind, it takes speed410.
        carriage.setX(ahead.getX() - carriage.getWidth() - 5);
        world.update(1);
        assertEquals(GameConstants.speed390, carriage.speed);

        carriage.setX(behind.getX() + behind.getWidth() + 5);
        world.update(1);
        assertEquals(GameConstants.speed410, carriage.speed);
    }

    @Test
    public void aCarriagePastTheRightEdgeJoinsTheBackOfTheTrain() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        NodeRing train = (NodeRing) Phone.get(world, "train");
        Hazard front = (Hazard) train.getHead();
        Sprite back = front;
        while (back.getParent() != null) {
            back = back.getParent();
        }
        int phase = ((Integer) Phone.get(world, "nextPhase")).intValue();
        front.active = true;
        // Puts the front carriage's left edge 10 pixels past the right edge of the 320-pixel
        // screen, plus its own width.
        front.setX(world.scrollX + 330 + front.getWidth());
        Phone.update(world, 1);

        assertSame(front.getParent(), null);
        assertTrue(train.getHead() != front);
        assertSame(back, front.getNext());
        assertSame(front, back.getParent());
        // The recycled carriage becomes the tail, placed 40 pixels behind the old tail within 2
        // pixels, inactive again, and with the phase the world had queued before the update.
        assertEquals(back.getX() - front.getWidth() - 40, front.getX(), 2);
        assertFalse(front.active);
        assertEquals(phase, front.phase);
    }

    @Test
    public void pastThreeQuartersAnAirborneRunnerDrops() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(0);
        // An x of 9000 is three quarters of 12000; two updates later the airborne runner is in
        // state 8.
        Runner runner = fallingAt(world, 12000 * 3 / 4, 100);
        Phone.update(world, 2);
        assertEquals(8, runner.state);
    }

    @Test
    public void weatherDropsThatLeaveTheScreenFallAgain() throws Exception {
        Phone.start(320, 240);
        Animation world = Phone.playStage(1);
        // Stage 1 has 20 weather drops, and moving one to x = 400, off the screen, makes the next
        // update reset it to mode 0 and back on screen.
        Projectile[] drops = (Projectile[]) Phone.get(world, "drops");
        assertEquals(20, drops.length);
        drops[0].setX(400);
        Phone.update(world, 1);
        assertEquals(0, drops[0].mode);
        assertTrue(drops[0].getX() < 320);
    }

    @Test
    public void onlyAScoreAtTheMarkOpensTheNextStage() throws Exception {
        Phone.start(320, 240);
        Phone.playStage(0);
        ProfileStore.slotOpenStages[0] = 1;
        ProfileStore.score = 40;
        // Finishing stage 0 with 40 leaves the stage at 0 and one stage open, and records 40 as
        // the slot's stage-0 score.
        Phone.canvas.completeLevel(40);
        assertEquals(0, ProfileStore.currentStage);
        assertEquals(1, ProfileStore.slotOpenStages[0]);
        assertEquals(40, ProfileStore.slotStageScores[0][0]);

        ProfileStore.currentStage = 7;
        ProfileStore.slotOpenStages[0] = 8;
        // Finishing stage 7 at its own value sends the current stage back to 0 and leaves the open
        // count at 8.
        Phone.canvas.completeLevel(GameConstants.levelValues[7]);
        assertEquals(0, ProfileStore.currentStage);
        assertEquals(8, ProfileStore.slotOpenStages[0]);
    }
}
