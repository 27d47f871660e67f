/*
 * Drives the player character: a state number picks both the behavior in update and the matching
 * animation sequence built in initLevel, so states and sequences share the numbers 0 to 11. update
 * turns elapsed milliseconds into whole-pixel moves through fixed-point accumulators. While the
 * static jumping flag is set, it keeps the runner on the current platform; otherwise it moves the
 * runner vertically in the air states. It also drains the score on a timer and detects a fall past
 * the bottom line. handleInput starts an upward move off a platform or a fast drop, and
 * setPlatform attaches the runner to a Hazard. initLevel resets the shared static flags and builds
 * the animator, so it must run before update, paint or the size getters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Runner extends Sprite {
    private static int scaledSpeed = (FixedMath.multiply(12868, FixedMath.fromInt(2)));
    /**
     * Fixed-point horizontal distance not yet applied; update moves x by its whole part and keeps
     * only the fraction, so slow speeds still add up across frames.
     */
    public int distance;
    /**
     * Same scheme for vertical motion: fed by scrollDelay times delta, its whole part becomes the
     * step count used by the air states 5 to 9.
     */
    private int distanceRemainder;
    /**
     * setPlatform shifts this into prevPlatform before storing the new one, so the pair holds the
     * latest platform and the one before, with matching lastPlatformIndex and prevPlatformIndex.
     */
    public Hazard lastPlatform;
    public Hazard prevPlatform;
    public static boolean gameOver = false;
    public int prevState;
    /**
     * Static and shared: while true, update snaps y to the top of platform and runs the platform
     * states 4, 2 and 0; handleInput sets it false when the runner leaves.
     */
    public static boolean jumping = false;
    /**
     * Frame height of the sequence shown before the last setState; handleInput uses the difference
     * from the new height to keep the frame bottom in place.
     */
    private int savedHeight;
    /**
     * Set by every setState; states 4 and 9 compare against it to move on after 30 ms.
     */
    private long stateStartTime;
    private long elapsedMs;
    /**
     * Sign of vertical motion in state 5: handleInput sets -1 so y decreases, and it is set back
     * to 1 at the apex; state 6 also multiplies by it.
     */
    private int speedFactor;
    private Animator animator;
    private Hazard platform;
    int state = 0;
    int lastPlatformIndex = 0;
    int prevPlatformIndex = 0;
    /**
     * Pixels per step while rising in state 5; setHighSpeed switches it between 2 and 1.
     */
    private int speedBase = 2;
    private int scrollDelay = ((FixedMath.divide(40, 1000)));
    /**
     * Start of the current score-drain interval, restarted after each deduction, on setState(4),
     * on death, in initLevel and by resetTimer.
     */
    private long lastTimeMs;

    public Runner(int id, int subtype) {
        super(id, 0);
        // Width and height 30 are provisional; initLevel replaces them with the size of one ground
        // frame.
        this.kind = 16;
        this.width = 30;
        this.height = 30;
        this.speedFactor = 1;
    }

    public final void initLevel() {
        jumping = false;
        gameOver = false;
        this.speedFactor = 1;
        byte imageGroup = 2;
        Image groundImage;
        Image airImage;
        Image deathImage;
        // Picks the strip images for the character in the current profile slot; values other than
        // 0, 1 and 2 fall back to set 0.
        switch (ProfileStore.slotCharacters[ProfileStore.currentSlot]) {
            case 0:
                groundImage = ImageLoader.getImage(ImageLoader.RUNNER_GROUND_0, imageGroup);
                airImage = ImageLoader.getImage(ImageLoader.RUNNER_AIR_0, imageGroup);
                deathImage = ImageLoader.getImage(ImageLoader.RUNNER_DEATH_0, imageGroup);
                break;
            case 1:
                groundImage = ImageLoader.getImage(ImageLoader.RUNNER_GROUND_1, imageGroup);
                airImage = ImageLoader.getImage(ImageLoader.RUNNER_AIR_1, imageGroup);
                deathImage = ImageLoader.getImage(ImageLoader.RUNNER_DEATH_1, imageGroup);
                break;
            case 2:
                groundImage = ImageLoader.getImage(ImageLoader.RUNNER_GROUND_2, imageGroup);
                airImage = ImageLoader.getImage(ImageLoader.RUNNER_AIR_2, imageGroup);
                deathImage = ImageLoader.getImage(ImageLoader.RUNNER_DEATH_2, imageGroup);
                break;
            default:
                groundImage = ImageLoader.getImage(ImageLoader.RUNNER_GROUND_0, imageGroup);
                airImage = ImageLoader.getImage(ImageLoader.RUNNER_AIR_0, imageGroup);
                deathImage = ImageLoader.getImage(ImageLoader.RUNNER_DEATH_0, imageGroup);
        }

        // The ground strip holds four equal frames side by side, so one frame is a quarter of the
        // image width.
        int groundWidth = groundImage.getWidth() / 4;
        int groundHeight = groundImage.getHeight();
        this.setWidth(groundWidth);
        this.setHeight(groundHeight);
        this.speed = GameConstants.speed100;
        // Each addFrame adds one sequence, and its position becomes the number setState passes to
        // the animator, so the order here must match the state numbers 0 to 11 used in update and
        // handleInput.
        SpriteSheet sheet;
        (sheet = new SpriteSheet(1)).addFrame(groundImage, new int[]{400, 400, 400, 400},
                new int[]{groundWidth, groundWidth, groundWidth, groundWidth},
                new int[]{groundHeight, groundHeight, groundHeight, groundHeight},
                new int[]{1});
        sheet.addFrame(groundImage, new int[]{400, 400, 400, 400},
                new int[]{groundWidth, groundWidth, groundWidth, groundWidth},
                new int[]{groundHeight, groundHeight, groundHeight, groundHeight},
                new int[]{1});
        // Sequences 2 and 3 cycle ground frames every 100 ms; sequence 2 plays 0,1,2,1 for a total
        // of 400 ms.
        sheet.addFrame(groundImage, new int[]{100, 100, 100, 100},
                new int[]{groundWidth, groundWidth, groundWidth, groundWidth},
                new int[]{groundHeight, groundHeight, groundHeight, groundHeight},
                new int[]{0, 1, 2, 1});
        sheet.addFrame(groundImage, new int[]{100, 100, 100, 100},
                new int[]{groundWidth, groundWidth, groundWidth, groundWidth},
                new int[]{groundHeight, groundHeight, groundHeight, groundHeight},
                new int[]{0, 1, 2, 0});
        sheet.addFrame(groundImage, new int[]{100, 100, 100, 100},
                new int[]{groundWidth, groundWidth, groundWidth, groundWidth},
                new int[]{groundHeight, groundHeight, groundHeight, groundHeight},
                new int[]{3});
        // The air strip has seven frames; sequences 5 to 9 use it.
        int airWidth = airImage.getWidth() / 7;
        int airHeight = airImage.getHeight();
        // Each step takes the ticks of the frame it names, so this sequence totals
        // 60+100+1000+100+60+60 = 1380 ms.
        sheet.addFrame(airImage, new int[]{1000, 100, 60, 60, 60, 60, 60},
                new int[]{airWidth, airWidth, airWidth, airWidth, airWidth, airWidth, airWidth},
                new int[]{airHeight, airHeight, airHeight, airHeight, airHeight, airHeight, airHeight},
                new int[]{2, 1, 0, 1, 2, 3});
        sheet.addFrame(airImage, new int[]{130, 130, 130, 130, 130, 130, 130},
                new int[]{airWidth, airWidth, airWidth, airWidth, airWidth, airWidth, airWidth},
                new int[]{airHeight, airHeight, airHeight, airHeight, airHeight, airHeight, airHeight},
                new int[]{4, 3, 2, 1, 0, 1, 2, 3});
        sheet.addFrame(airImage, new int[]{400, 400, 400, 400, 400, 400, 400},
                new int[]{airWidth, airWidth, airWidth, airWidth, airWidth, airWidth, airWidth},
                new int[]{airHeight, airHeight, airHeight, airHeight, airHeight, airHeight, airHeight},
                new int[]{5});
        sheet.addFrame(airImage, new int[]{400, 400, 400, 400, 400, 400, 400},
                new int[]{airWidth, airWidth, airWidth, airWidth, airWidth, airWidth, airWidth},
                new int[]{airHeight, airHeight, airHeight, airHeight, airHeight, airHeight, airHeight},
                new int[]{6});
        sheet.addFrame(airImage, new int[]{100, 100, 100, 100, 100, 60, 100},
                new int[]{airWidth, airWidth, airWidth, airWidth, airWidth, airWidth, airWidth},
                new int[]{airHeight, airHeight, airHeight, airHeight, airHeight, airHeight, airHeight},
                new int[]{5});
        // The death strip has four frames; sequence 10 plays frame 0 twice for 260 ms, and its end
        // moves update to state 11, which loops frames 1,2,3,2.
        int deathWidth = deathImage.getWidth() / 4;
        int deathHeight = deathImage.getHeight();
        sheet.addFrame(deathImage, new int[]{130, 130, 60, 60},
                new int[]{deathWidth, deathWidth, deathWidth, deathWidth},
                new int[]{deathHeight, deathHeight, deathHeight, deathHeight},
                new int[]{0, 0});
        sheet.addFrame(deathImage, new int[]{130, 130, 130, 130},
                new int[]{deathWidth, deathWidth, deathWidth, deathWidth},
                new int[]{deathHeight, deathHeight, deathHeight, deathHeight},
                new int[]{1, 2, 3, 2});
        this.animator = new Animator(sheet, 0, 0);
        // Must come after the animator exists, since setState reads its frame height; savedHeight
        // is then cleared.
        this.setState(0);
        this.savedHeight = 0;
        ImageLoader.releaseImage(ImageLoader.RUNNER_GROUND_0, imageGroup);
        this.lastTimeMs = System.currentTimeMillis();
    }

    public final void resetTimer() {
        this.lastTimeMs = System.currentTimeMillis();
    }

    public final void update(long delta) {
        int steps;
        int platformY;
        if (!gameOver) {
            // Fixed-point speed times elapsed ms; for example 0.3 px per ms over 16 ms adds 4.8,
            // moving 4 px now and keeping 0.8.
            this.distance += FixedMath.multiply(this.speed, FixedMath.fromInt((int) delta));
            if ((steps = FixedMath.toInt(this.distance)) > 0) {
                if (!jumping) {
                    this.setX(this.getX() + steps);
                } else {
                    this.setX(this.getX() + steps);
                    if (this.platform != null) {
                        platformY = this.platform.y;
                        // Puts the frame bottom at platform.y + roofY + 1, so the runner stands on
                        // the roof whatever the current frame height.
                        this.setY(platformY - this.animator.getFrameHeight() + this.platform.roofY + 1);
                    }

                    // State 4 lasts just over 30 ms before handing over to state 2.
                    if (this.state == 4) {
                        this.animator.update();
                        this.elapsedMs = System.currentTimeMillis() - this.stateStartTime;
                        if (this.elapsedMs > 30L) {
                            this.setState(2);
                        }
                    }

                    if (this.state == 2) {
                        this.animator.update();
                        // State 2 ends once the runner's x is at or behind the roof's left edge;
                        // the runner then takes the platform's speed and goes to state 0.
                        if (this.platform.x + this.platform.roofX >= super.x) {
                            this.animation.clearOverlay();
                            if (this.platform != null) {
                                this.speed = this.platform.speed;
                            }

                            if (this.platform.x + this.platform.roofX < super.x) {
                                this.setX(this.platform.x + this.platform.roofX);
                            }

                            this.setState(0);
                        }
                    }

                    // In state 0 x is locked to the roof's left edge, so the runner rides along
                    // with the platform.
                    if (this.state == 0) {
                        this.animator.update();
                        if (this.platform != null) {
                            this.setX(this.platform.x + this.platform.roofX);
                        }
                    }
                }

                // Keeps only the fraction for the next frame.
                this.distance = FixedMath.subtract(this.distance, FixedMath.fromInt(steps));
            }

            this.distanceRemainder += FixedMath.multiply(this.scrollDelay, FixedMath.fromInt((int) delta));
            if ((steps = FixedMath.toInt(this.distanceRemainder)) > 0) {
                this.distanceRemainder = FixedMath.subtract(this.distanceRemainder, FixedMath.fromInt(steps));
                // Air states move y (which grows downward) per whole step: 5 by
                // steps*speedBase*speedFactor, 6 by steps*speedFactor, 7 by 4 and 8 by 6 per step.
                switch (this.state) {
                    case 5:
                        this.animator.update();
                        // Example: rising from y 100 with speedBase 2 and speedFactor -1 loses 2
                        // px per step until y is below jumpTopY (34 by default), then speedFactor
                        // becomes 1 and state 6 falls 1 px per step.
                        if (this.getY() < this.animation.jumpTopY) {
                            this.speedFactor = 1;
                            this.setState(6);
                        }

                        this.setY(this.getY() + steps * this.speedBase * this.speedFactor);
                        break;
                    case 6:
                        this.animator.update();
                        this.setY(this.getY() + steps * this.speedFactor);
                        break;
                    case 7:
                        this.animator.update();
                        this.setY(this.getY() + (steps << 2));
                        break;
                    case 8:
                        this.animator.update();
                        this.setY(this.getY() + steps * 6);
                        break;
                    // State 9 waits just over 30 ms, like state 4, then starts the rise in state
                    // 5.
                    case 9:
                        this.animator.update();
                        this.elapsedMs = System.currentTimeMillis() - this.stateStartTime;
                        if (this.elapsedMs > 30L) {
                            this.setState(5);
                        }
                }
            }
        }

        // Death states run even when gameOver is set: 10 plays once, then 11 repeats.
        if (this.state == 10) {
            this.animator.update();
            if (this.animator.getLoopCount() > 0) {
                this.setState(11);
            }
        } else if (this.state == 11) {
            this.animator.update();
        }

        // Every levelIntervals[currentStage] ms, takes up to 100 off the score and shows the amount taken
        if (ProfileStore.score > 0 && (this.state == 4 || this.state == 0 || this.state == 2)
                && System.currentTimeMillis() - this.lastTimeMs > GameConstants.levelIntervals[ProfileStore.currentStage]) {
            // Example: score 250 becomes 150 with popup -100; score 40 shows -40 and drops to 0.
            // The popup is centered on x 160 at y 120.
            if (ProfileStore.score >= 100) {
                ProfileStore.score -= 100;
                this.animation.scoreText = "";
                StringBuffer scoreBuffer = new StringBuffer();
                this.animation.scoreText = scoreBuffer.append(this.animation.scoreText)
                        .append(ProfileStore.score).toString();
                String popup = new StringBuffer().append("-").append(100).toString();
                int textX = 160 - BitmapFont.stringWidth(popup, (byte) 4) / 2;
                this.animation.getFloatingText().show(null, popup, textX, 120);
            } else {
                String popup = new StringBuffer().append("-").append(ProfileStore.score).toString();
                int textX = 160 - BitmapFont.stringWidth(popup, (byte) 4) / 2;
                this.animation.getFloatingText().show(null, popup, textX, 120);
                ProfileStore.score = 0;
                this.animation.scoreText = "";
                StringBuffer scoreBuffer = new StringBuffer();
                this.animation.scoreText = scoreBuffer.append(this.animation.scoreText)
                        .append(ProfileStore.score).toString();
            }

            // Restarting the interval here means the next deduction waits a full interval.
            this.lastTimeMs = System.currentTimeMillis();
        }

        // Once progress reaches 74 while off a platform and alive, state 8, the 6 px per step
        // fall, is set on each update while the condition holds.
        if (!jumping && !gameOver && this.animation.progress >= 74) {
            this.setState(8);
        }

        // Scrolls the view so the runner is never more than 230 px right of its left edge; nothing
        // here moves the view back.
        if (this.animation.scrollX + 230 < this.getX()) {
            this.animation.setPosition(this.getX() - 230, this.animation.scrollY);
        }

        // Crossing y 231 with the frame bottom ends the run once, since gameOver blocks repeats
        // until initLevel: the runner is pulled back 40 px, its bottom set to 234, and one life is
        // taken with the lives text rebuilt.
        if (231 < this.getY() + this.animator.getFrameHeight() && !gameOver) {
            if (!gameOver) {
                GameUtil.vibrate(100);
            }

            gameOver = true;
            this.setState(10);
            this.setX(super.x - 40);
            if (this.animation.getState() != 7) {
                this.animation.setState(5);
            }

            this.setY(231 - this.animator.getFrameHeight() + 3);
            --Animation.lives;
            this.animation.livesText = " X ";
            StringBuffer livesBuffer = new StringBuffer();
            this.animation.livesText = livesBuffer.append(this.animation.livesText)
                    .append(Animation.lives).toString();
            this.lastTimeMs = System.currentTimeMillis();
        }

    }

    public final void paint(Graphics graphics, int viewX, int viewY) {
        // Draws at world position minus the view origin.
        this.animator.draw(graphics, this.getX() - viewX, this.getY() - viewY);
    }

    public final void handleInput() {
        // Keys 16 and 1024 act the same.
        if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
            if (jumping || this.getY() < 201 - (this.animator.getFrameHeight() + 3)
                    || this.state == 9) {
                // From any state other than 5, 6, 8 or 9 the runner leaves the platform and starts
                // moving up; from 5, 6 or 9 it switches to the fast drop of state 7.
                if (this.state != 5 && this.state != 6 && this.state != 9) {
                    if (this.state != 8) {
                        this.animation.clearOverlay();
                        if (this.platform != null) {
                            this.animation.overlayMode = 0;
                        }

                        this.setY(this.getY() - 4);
                        this.speedFactor = -1;
                        jumping = false;
                        this.speed = GameConstants.speed100;
                        this.platform = null;
                        this.setState(9);
                        // setState has saved the old frame height, so this shifts y by the change
                        // in height and keeps the frame bottom where it was.
                        this.setY(this.getY() - (this.animator.getFrameHeight() - this.savedHeight));
                    }
                } else {
                    this.setState(7);
                }
            }

            // Keys are cleared whenever one of the two is pressed, so a held key triggers once.
            GameCanvas.clearKeys();
        }

    }

    /**
     * Takes the Hazard now carrying the runner, records its index from animation.platformIndex and
     * returns to state 0, where update locks x to the roof.
     */
    public final void setPlatform(Hazard hazard) {
        this.prevPlatform = this.lastPlatform;
        this.prevPlatformIndex = this.lastPlatformIndex;
        this.platform = hazard;
        this.lastPlatform = this.platform;
        this.lastPlatformIndex = this.animation.platformIndex;
        this.setState(0);
    }

    /**
     * savedHeight must be read before setSequence so it holds the outgoing frame height.
     */
    public final void setState(int newState) {
        this.prevState = this.state;
        this.state = newState;
        this.stateStartTime = System.currentTimeMillis();
        // Entering state 4 restarts the score-drain interval.
        if (newState == 4) {
            this.lastTimeMs = System.currentTimeMillis();
        }

        this.savedHeight = this.animator.getFrameHeight();
        this.animator.setSequence(this.state, false);
    }

    /**
     * High speed halves the rise rate and raises jumpTopY to 60, so state 5 turns downward sooner,
     * at a larger y.
     */
    public final void setHighSpeed(boolean highSpeed) {
        if (highSpeed) {
            this.speedBase = 1;
            this.animation.jumpTopY = 60;
        } else {
            this.speedBase = 2;
            this.animation.jumpTopY = 34;
        }

    }

    /**
     * Reports the current animation frame size, which changes with state, rather than stored
     * fields.
     */
    public final int getHeight() {
        return this.animator.getFrameHeight();
    }

    public final int getWidth() {
        return this.animator.getFrameWidth();
    }

    /**
     * Tests a 10x6 box at the runner's feet, inset 6 px from the left and ending at the frame
     * bottom, against a box at the hazard's roof point sized bounds by margin.
     */
    public final boolean hitsAbove(Hazard hazard) {
        int left = this.getX();
        int top = this.getY();
        left += 6;
        top = top + this.animator.getFrameHeight() - 6;
        int hazardX = hazard.getX() + hazard.roofX;
        int hazardY = hazard.getY() + hazard.roofY;
        return GameUtil.boxesOverlap(left, top, 10, 6, hazardX, hazardY, hazard.bounds, hazard.margin);
    }

    /**
     * Tests the whole current frame against a box at x + bounds, y + margin + 15 sized spacing by
     * slack; here bounds and margin serve as offsets, unlike in hitsAbove.
     */
    public final boolean hitsPlatform(Hazard hazard) {
        int left = this.getX();
        int top = this.getY();
        int frameWidth = this.animator.getFrameWidth();
        int frameHeight = this.animator.getFrameHeight();
        int hazardX = hazard.getX() + hazard.bounds;
        int hazardY = hazard.getY() + hazard.margin + 15;
        int hazardWidth = hazard.spacing;
        int hazardHeight = hazard.slack;
        return GameUtil.boxesOverlap(left, top, frameWidth, frameHeight, hazardX, hazardY, hazardWidth, hazardHeight);
    }

}
