/*
 * A moving sprite of kind 17, 18 or 19 that a per-kind timer places left of the view, that travels
 * rightward past a 320-pixel-wide area and that drifts up and down as it goes. setup must run
 * first, because it creates the animator that the other methods read. An Animation must also be
 * set, since its baseY and offsets bound the drift and shift the hit box. checkTimeout places the
 * vehicle and sets finished, while update moves it and, far past the right edge, clears finished
 * and restarts the timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Vehicle extends Sprite {
    private Image image;
    private Animator animator;
    /**
     * Fixed-point sub-pixel distance carried between updates, so small speeds still add up to
     * whole-pixel steps.
     */
    private int moveRemainder;
    public boolean finished = false;
    public boolean exploded = false;
    private int direction = 1;
    private int speedFactor = 1;
    private long startTime;
    private long elapsed;
    /**
     * Milliseconds during which Runner.jumping was true; checkTimeout subtracts them so those
     * periods do not count toward the timeout.
     */
    public long pausedTime;
    /**
     * Leftover milliseconds below one 600 ms period; ticks holds the number of whole periods found
     * in the last update.
     */
    private long timeRemainder;
    private long ticks;

    private Vehicle(int kind, int unusedX, int unusedY, int speed) {
        super(0, 0);
        this.kind = kind;
        this.speed = speed;
    }

    public Vehicle(int kind) {
        this(kind, 0, 0, GameConstants.speed180);
    }

    /**
     * Each kind loads its own strip image and cuts it into equal-width frames, three for kinds 17
     * and 18 and six for kind 19, looping sequence 0; any other kind leaves the animator null.
     */
    public final void setup() {
        this.setWidth(20);
        this.setHeight(20);
        SpriteSheet sheet;
        switch (super.kind) {
            case 17:
                this.image = ImageLoader.getImage(ImageLoader.vehicleImage17, 2);
                (sheet = new SpriteSheet(1)).addFrame(this.image, new int[]{300, 300, 300}, new int[]{this.image.getWidth() / 3, this.image.getWidth() / 3, this.image.getWidth() / 3}, new int[]{this.image.getHeight(), this.image.getHeight(), this.image.getHeight()}, new int[]{0, 1, 2});
                this.animator = new Animator(sheet, 0, 0);
                this.animator.setSequence(0, true);
                super.speed = GameConstants.speed180;
                this.setWidth(this.animator.getFrameWidth());
                this.setHeight(this.animator.getFrameHeight());
                break;
            case 18:
                this.image = ImageLoader.getImage(ImageLoader.vehicleImage18, 2);
                (sheet = new SpriteSheet(1)).addFrame(this.image, new int[]{300, 300, 300}, new int[]{this.image.getWidth() / 3, this.image.getWidth() / 3, this.image.getWidth() / 3}, new int[]{this.image.getHeight(), this.image.getHeight(), this.image.getHeight()}, new int[]{0, 1, 2});
                this.animator = new Animator(sheet, 0, 0);
                this.animator.setSequence(0, true);
                super.speed = GameConstants.speed130;
                this.setWidth(this.animator.getFrameWidth() - 6);
                this.setHeight(this.animator.getFrameHeight() - 6);
                break;
            case 19:
                this.image = ImageLoader.getImage(ImageLoader.vehicleImage19, 2);
                (sheet = new SpriteSheet(1)).addFrame(this.image, new int[]{300, 300, 300, 300, 300, 300}, new int[]{this.image.getWidth() / 6, this.image.getWidth() / 6, this.image.getWidth() / 6, this.image.getWidth() / 6, this.image.getWidth() / 6, this.image.getWidth() / 6}, new int[]{this.image.getHeight(), this.image.getHeight(), this.image.getHeight(), this.image.getHeight(), this.image.getHeight(), this.image.getHeight()}, new int[]{0, 1, 2, 3, 4, 5});
                this.animator = new Animator(sheet, 0, 0);
                this.animator.setSequence(0, true);
                super.speed = GameConstants.speed130;
                this.setWidth(this.animator.getFrameWidth() - 9);
                this.setHeight(this.animator.getFrameHeight() - 9);
        }

    }

    public final void update(long deltaTime) {
        // The vertical drift direction flips every 600 ms.
        this.timeRemainder += deltaTime - (this.ticks = (int) (deltaTime + this.timeRemainder) / 600) * 600L;
        if (this.ticks > 0L) {
            this.direction = -this.direction;
        }

        // Drift happens only while y is strictly between baseY and 112 minus the frame height, so
        // a vehicle that reaches either bound stays at that height until checkTimeout sets a new
        // y.
        if (super.y > super.animation.baseY && super.y < 112 - this.animator.getFrameHeight()) {
            super.setY(super.y + this.direction * this.speedFactor);
        }

        // Only the whole-pixel part of speed times deltaTime moves the sprite and the fraction
        // stays in moveRemainder, so the animation advances only on updates that move at least one
        // pixel.
        this.moveRemainder += FixedMath.multiply(super.speed, FixedMath.fromInt((int) deltaTime));
        int step;
        if ((step = FixedMath.toInt(this.moveRemainder)) > 0) {
            super.setX(super.x + step);
            this.animator.update();
            if (super.x < -(4 * this.animator.getFrameWidth())) {
                super.x = -(4 * this.animator.getFrameWidth());
            }

            this.moveRemainder = FixedMath.subtract(this.moveRemainder, FixedMath.fromInt(step));
        }

        // Beyond four frame widths past the 320-pixel edge, the timer restarts from now and paused
        // time clears; this repeats on every update while the vehicle stays there.
        if (super.x > 320 + 4 * this.animator.getFrameWidth()) {
            this.finished = false;
            this.startTime = System.currentTimeMillis();
            this.pausedTime = 0L;
        }

    }

    public final void paint(Graphics g, int viewX, int viewY) {
        // Drawn only while visible and while x lies between minus (frame width + 5) and 325.
        if (super.x >= -(this.animator.getFrameWidth() + 5) && super.x <= 325 && this.isVisible()) {
            switch (super.kind) {
                case 17:
                    this.animator.draw(g, super.x, super.y);
                    return;
                case 18:
                    this.animator.draw(g, super.x, super.y);
                    return;
                case 19:
                    this.animator.draw(g, super.x, super.y);
            }
        }

    }

    public final void checkTimeout(long timeMillis) {
        if (Runner.jumping) {
            this.pausedTime += timeMillis;
        }

        // startTime begins at 0, so the first call sees a huge elapsed time and places the vehicle
        // at once; timeouts are 26000, 7500 and 18000 ms, and only update resets startTime.
        switch (super.kind) {
            case 17:
                this.elapsed = System.currentTimeMillis() - (this.startTime + this.pausedTime);
                if (this.elapsed > 26000L) {
                    this.exploded = false;
                    this.setVisible(true);
                    // Kind 17 starts ten frame widths left rather than four, so it takes longer to
                    // come into view.
                    this.setX(-10 * this.animator.getFrameWidth());
                    this.setY(GameUtil.randomInt(super.animation.baseY, 112 - this.animator.getFrameHeight()));
                    this.finished = true;
                    return;
                }
                break;
            case 18:
                this.elapsed = System.currentTimeMillis() - (this.startTime + this.pausedTime);
                if (this.elapsed > 7500L) {
                    this.exploded = false;
                    this.setVisible(true);
                    this.setX(-4 * this.animator.getFrameWidth());
                    this.setY(GameUtil.randomInt(super.animation.baseY, 112 - this.animator.getFrameHeight()));
                    this.finished = true;
                    return;
                }
                break;
            case 19:
                this.elapsed = System.currentTimeMillis() - (this.startTime + this.pausedTime);
                if (this.elapsed > 18000L) {
                    this.exploded = false;
                    this.setVisible(true);
                    this.setX(-4 * this.animator.getFrameWidth());
                    this.setY(GameUtil.randomInt(super.animation.baseY, 112 - this.animator.getFrameHeight()));
                    this.finished = true;
                }
        }

    }

    public final int getWidth() {
        return this.animator.getFrameWidth();
    }

    public final int getHeight() {
        return this.animator.getFrameHeight();
    }

    /**
     * This box starts 3 pixels in and is 3 narrower and shorter, while the other is moved by 10
     * and 5 less this vehicle's animation offsets and shrunk by the same amounts; for example,
     * another sprite at (100, 50), 40 by 30, with offsets 0, gives a box at (110, 55), 30 by 25.
     */
    public final boolean collidesWith(Sprite sprite) {
        int left = this.getX() + 3;
        int top = this.getY() + 3;
        int width = this.animator.getFrameWidth() - 3;
        int height = this.animator.getFrameHeight() - 3;
        int otherLeft = sprite.getX() + 10 - super.animation.offsetX;
        int otherTop = sprite.getY() + 5 - super.animation.offsetY;
        int otherWidth = sprite.getWidth() - 10;
        int otherHeight = sprite.getHeight() - 5;
        return GameUtil.boxesOverlap(left, top, width, height, otherLeft, otherTop, otherWidth, otherHeight);
    }
}
