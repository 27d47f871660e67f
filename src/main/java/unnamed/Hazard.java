/*
 * Moves an obstacle sprite rightward at a fixed-point speed and draws it with a per-kind image,
 * optional side images and animated markers. init chooses layout constants and images from kind
 * (cases 0 to 15) and must run before update or paint; releaseImages hands the images back. In
 * update, a two-state timer switches between speed390 and speed410 every second while
 * Runner.jumping is set. Distance checks against parent and next then pin one state and speed. A
 * fixed-point accumulator turns speed times delta into whole-pixel steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hazard extends Sprite {
    public static int minDelta = FixedMath.parseFixed("-0.01");
    public static int maxDelta = FixedMath.parseFixed("0.01");
    /**
     * state alternates between 0 and 1. startTime marks the last setState, and update measures
     * elapsed from it.
     */
    private long elapsed;
    private long startTime;
    private int state = 0;
    /**
     * The parity of phase decides which of the two speeds each state gets during the timed
     * switching.
     */
    public int phase;
    public boolean active = false;
    public int spacing;
    public int bounds;
    public int roofY;
    public int roofX;
    public int margin;
    public int slack;
    /**
     * Fixed-point movement not yet applied to x. Each update moves only the integer part and
     * carries the fraction to the next frame.
     */
    public int accumulator;

    private Image baseImage;
    private Image levelImage;
    private Image leftImage;
    private Image rightImage;
    /**
     * A single animator drawn at every marker position, so all markers show the same frame.
     */
    private Animator label;

    /**
     * Per-kind offsets, relative to the sprite's x and y, for the side images and for up to five
     * markers. Only kind 12 uses markers 3 to 5.
     */
    private int imageOffsetX;
    private int imageOffsetY;
    private int label1X;
    private int label1Y;
    private int label2X;
    private int label2Y;
    private int label3X;
    private int label3Y;
    private int label4X;
    private int label4Y;
    private int label5X;
    private int label5Y;
    /**
     * Per-kind value set in init and returned by getRange.
     */
    private int range;

    static {
        FixedMath.parseFixed("0.1");
    }

    /**
     * The speed of 10 is overwritten by init, which sets speed400.
     */
    private Hazard(int kind, int x, int y, int speed) {
        super(x, y);
        this.kind = kind;
        this.speed = speed;
    }

    /**
     * Starts at x 0. init must still run before update or paint, which read label and leftImage.
     */
    public Hazard(int kind, int y) {
        this(kind, 0, y, 10);
    }

    public final void init() {
        active = false;
        // Kinds 0 to 7 take the marker animation from hazardStrip; higher kinds use
        // hazardStripAlt.
        if (kind <= 7) {
            baseImage = ImageLoader.getImage(ImageLoader.hazardStrip, 2);
        } else {
            baseImage = ImageLoader.getImage(ImageLoader.hazardStripAlt, 2);
        }
        // The strip holds three equal frames side by side. The sequence 0, 1, 2, 1, 0 plays them
        // forward and back, with each frame given the value 50.
        int frameWidth = baseImage.getWidth() / 3;
        int frameHeight = baseImage.getHeight();
        SpriteSheet sheet = new SpriteSheet(1);
        int[] frameSequence = new int[]{0, 1, 2, 1, 0};
        sheet.addFrame(baseImage, new int[]{50, 50, 50}, new int[]{frameWidth, frameWidth, frameWidth}, new int[]{frameHeight, frameHeight, frameHeight}, frameSequence);
        // Created here, which is why update and paint depend on init having run.
        label = new Animator(sheet, 0, 0);

        // Each case sets the layout for one kind. slack reads getHeight() before
        // setWidth/setHeight below, so it uses the height the sprite had before this init.
        switch (kind) {
            case 0:
                range = 150;
                roofY = 0;
                roofX = 0;
                bounds = 84;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 117;
                imageOffsetY = 16;
                label1X = 25;
                label1Y = 41;
                label2X = 101;
                label2Y = 41;
                break;
            case 1:
                range = 300;
                roofY = 3;
                roofX = 31;
                bounds = 37;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 94;
                imageOffsetY = -2;
                label1X = 16;
                label1Y = 24;
                label2X = 77;
                label2Y = 24;
                break;
            case 2:
                range = 100;
                roofY = 0;
                roofX = 7;
                bounds = 140;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 34;
                label1Y = 77;
                label2X = 154;
                label2Y = 77;
                break;
            case 3:
                range = 400;
                roofY = 0;
                roofX = 7;
                bounds = 57;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 88;
                imageOffsetY = 0;
                label1X = 7;
                label1Y = 28;
                label2X = 73;
                label2Y = 28;
                break;
            case 4:
                range = 500;
                roofY = 0;
                roofX = 15;
                bounds = 43;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 78;
                imageOffsetY = -5;
                label1X = 5;
                label1Y = 21;
                label2X = 63;
                label2Y = 21;
                break;
            case 5:
                range = 150;
                roofY = 0;
                roofX = 3;
                bounds = 143;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 156;
                imageOffsetY = 21;
                label1X = 26;
                label1Y = 44;
                label2X = 113;
                label2Y = 44;
                break;
            // Same values as kind 4.
            case 6:
                range = 500;
                roofY = 0;
                roofX = 15;
                bounds = 43;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 78;
                imageOffsetY = -5;
                label1X = 5;
                label1Y = 21;
                label2X = 63;
                label2Y = 21;
                break;
            // Same values as kind 5.
            case 7:
                range = 150;
                roofY = 0;
                roofX = 3;
                bounds = 143;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 156;
                imageOffsetY = 21;
                label1X = 26;
                label1Y = 44;
                label2X = 113;
                label2Y = 44;
                break;
            case 8:
                range = 150;
                roofY = 0;
                roofX = 12;
                bounds = 53;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 13;
                label1Y = 26;
                label2X = 86;
                label2Y = 26;
                break;
            case 9:
                range = 500;
                roofY = 0;
                roofX = 12;
                bounds = 45;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 16;
                label1Y = 24;
                label2X = 76;
                label2Y = 24;
                break;
            case 10:
                range = 400;
                roofY = 3;
                roofX = 11;
                bounds = 73;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 7;
                label1Y = 30;
                label2X = 94;
                label2Y = 30;
                break;
            // Same values as kind 9, as is kind 14.
            case 11:
                range = 500;
                roofY = 0;
                roofX = 12;
                bounds = 45;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 16;
                label1Y = 24;
                label2X = 76;
                label2Y = 24;
                break;
            // The only kind with five markers; paint draws label3 to label5 only for kind 12.
            case 12:
                range = 150;
                roofY = 0;
                roofX = 0;
                bounds = 161;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 17;
                label1Y = 69;
                label2X = 45;
                label2Y = 69;
                label3X = 97;
                label3Y = 69;
                label4X = 124;
                label4Y = 69;
                label5X = 192;
                label5Y = 69;
                break;
            case 13:
                range = 150;
                roofY = 0;
                roofX = 10;
                bounds = 104;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 27;
                label1Y = 69;
                label2X = 147;
                label2Y = 69;
                break;
            // Same values as kind 9.
            case 14:
                range = 500;
                roofY = 0;
                roofX = 12;
                bounds = 45;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 16;
                label1Y = 24;
                label2X = 76;
                label2Y = 24;
                break;
            // Same values as kind 10.
            case 15:
                range = 400;
                roofY = 3;
                roofX = 11;
                bounds = 73;
                margin = 6;
                spacing = 10;
                slack = getHeight() - margin;
                imageOffsetX = 167;
                imageOffsetY = 44;
                label1X = 7;
                label1Y = 30;
                label2X = 94;
                label2Y = 30;
                break;
            // Any other kind keeps whatever layout values the fields already hold, which is 0 on a
            // first init, so getRange returns 0.
            default:
                break;
        }
        // Images are loaded after the switch. Size defaults to 50 by 25 and is replaced by the
        // level image's size when the kind has one.
        this.loadImages();
        this.setWidth(50);
        this.setHeight(25);
        if (levelImage != null) {
            this.setWidth(levelImage.getWidth());
            this.setHeight(levelImage.getHeight());
        }
        // The speed starts at speed400, and the one-second switch timer is restarted here.
        this.speed = GameConstants.speed400;
        this.setState(0);
    }

    /**
     * Loads the level image for the kind. Kinds outside 0 to 15 leave levelImage unchanged (null
     * on a fresh object), and paint then fills a rectangle instead.
     */
    public final void loadImages() {
        switch (kind) {
            case 0:
                levelImage = ImageLoader.getImage(ImageLoader.hazard0, 2);
                break;
            case 1:
                levelImage = ImageLoader.getImage(ImageLoader.hazard1, 2);
                break;
            case 2:
                levelImage = ImageLoader.getImage(ImageLoader.hazard2, 2);
                break;
            case 3:
                levelImage = ImageLoader.getImage(ImageLoader.hazard3, 2);
                break;
            case 4:
                levelImage = ImageLoader.getImage(ImageLoader.hazard4, 2);
                break;
            case 5:
                levelImage = ImageLoader.getImage(ImageLoader.hazard5, 2);
                break;
            case 6:
                levelImage = ImageLoader.getImage(ImageLoader.hazard6, 2);
                break;
            case 7:
                levelImage = ImageLoader.getImage(ImageLoader.hazard7, 2);
                break;
            case 8:
                levelImage = ImageLoader.getImage(ImageLoader.hazard8, 2);
                break;
            case 9:
                levelImage = ImageLoader.getImage(ImageLoader.hazard9, 2);
                break;
            case 10:
                levelImage = ImageLoader.getImage(ImageLoader.hazard10, 2);
                break;
            case 11:
                levelImage = ImageLoader.getImage(ImageLoader.hazard11, 2);
                break;
            case 12:
                levelImage = ImageLoader.getImage(ImageLoader.hazard12, 2);
                break;
            case 13:
                levelImage = ImageLoader.getImage(ImageLoader.hazard13, 2);
                break;
            case 14:
                levelImage = ImageLoader.getImage(ImageLoader.hazard14, 2);
                break;
            case 15:
                levelImage = ImageLoader.getImage(ImageLoader.hazard15, 2);
                break;
        }

        leftImage = ImageLoader.getImage(ImageLoader.hazardLeft, 2);
        rightImage = ImageLoader.getImage(ImageLoader.hazardRight, 2);
        // baseImage is set to hazardStrip for every kind, which is the strip releaseImages
        // releases.
        baseImage = ImageLoader.getImage(ImageLoader.hazardStrip, 2);
    }


    /**
     * delta is multiplied by speed in fixed point to give the pixels moved this call.
     */
    public final void update(long delta) {
        // While Runner.jumping is set, the state flips after each 1000 ms of wall-clock time. On
        // entering state 1, an even phase gets speed390 and an odd phase speed410; entering state
        // 0 swaps them.
        if (Runner.jumping) {
            if (state == 0) {
                elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 1000L) {
                    setState(1);
                    if (phase % 2 == 0) {
                        speed = GameConstants.speed390;
                    } else {
                        this.speed = GameConstants.speed410;
                    }
                }
            } else if (state == 1) {
                elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 1000L) {
                    setState(0);
                    if (phase % 2 != 0) {
                        speed = GameConstants.speed390;
                    } else {
                        speed = GameConstants.speed410;
                    }
                }
            }
        }

        // The spacing checks run after the timed flip and override it. Being less than 10 px past
        // parent's right edge forces state 0 at speed410. Each setState restarts the timer, so the
        // flip cannot fire while either condition persists.
        if (parent != null && this.x < parent.x + parent.getWidth() + 10) {
            setState(0);
            speed = GameConstants.speed410;
        }

        // Runs last, so it wins when both conditions hold. Example: x 100, width 40 and next.x 145
        // give 150 > 145, holding the sprite in state 1 at speed390.
        if (this.next != null && x + this.getWidth() + 10 > next.x) {
            setState(1);
            speed = GameConstants.speed390;
        }
        // Example: if speed times delta adds 6.4, x moves 6 and 0.4 stays in the accumulator. Only
        // a positive integer part moves the sprite.
        accumulator += FixedMath.multiply(speed, FixedMath.fromInt((int) delta));
        int val;
        if ((val = FixedMath.toInt(accumulator)) > 0) {
            setX(x + val);
            // The marker animation advances only on frames where the sprite actually moves.
            label.update();
            accumulator = FixedMath.subtract(accumulator, FixedMath.fromInt(val));
            // Once x is more than 320 plus its own width past animation.scrollX, the sprite
            // records itself as lastPassedHazard. This repeats on every later frame in which it
            // moves.
            if (x > animation.scrollX + 320 + getWidth()) {
                animation.lastPassedHazard = this;
            }
        }
    }

    /**
     * x and y are the view origin, and everything is drawn relative to it.
     */
    public final void paint(Graphics graphics, int x, int y) {
        // Skips drawing when the sprite, widened by both side images, lies wholly left of the
        // view, or when it starts more than 330 px to the right.
        if (this.x - x < -(this.getWidth() + leftImage.getWidth() + rightImage.getWidth())) {
            return;
        }
        if (this.x - x > 330) {
            return;
        }

        // Side images are drawn only on stages 1 and 2. The right one uses a fixed screen y of 181
        // instead of the sprite's y.
        if (ProfileStore.currentStage == 1 || ProfileStore.currentStage == 2) {
            graphics.drawImage(leftImage, this.x - x + imageOffsetX, this.y - y + imageOffsetY, 0);
            graphics.drawImage(rightImage, this.x - x + imageOffsetX + 25, 181, 0);
        }

        if (levelImage != null) {
            graphics.drawImage(levelImage, this.x - x, this.y - y, 0);
        } else {
            // Without a level image, a rectangle the size of the sprite is filled in the Graphics'
            // current color.
            graphics.fillRect(this.x - x, this.y - y, this.width, this.height);
        }

        // Markers 1 and 2 are drawn for every kind; a kind without a layout case has them at
        // offset 0.
        label.draw(graphics, this.x - x + label1X, this.y - y + label1Y);
        label.draw(graphics, this.x - x + label2X, this.y - y + label2Y);

        if (kind == 12) {
            label.draw(graphics, this.x - x + label3X, this.y - y + label3Y);
            label.draw(graphics, this.x - x + label4X, this.y - y + label4Y);
            label.draw(graphics, this.x - x + label5X, this.y - y + label5Y);
        }
    }

    /**
     * Every state change restarts the one-second timer that update checks.
     */
    private void setState(int newState) {
        state = newState;
        startTime = System.currentTimeMillis();
    }

    /**
     * Releases the images loadImages acquired and clears the fields. paint reads leftImage's
     * width, so it must not run again until loadImages or init reloads them.
     */
    public final void releaseImages() {
        switch (kind) {
            case 0:
                ImageLoader.releaseImage(ImageLoader.hazard0, 2);
                break;
            case 1:
                ImageLoader.releaseImage(ImageLoader.hazard1, 2);
                break;
            case 2:
                ImageLoader.releaseImage(ImageLoader.hazard2, 2);
                break;
            case 3:
                ImageLoader.releaseImage(ImageLoader.hazard3, 2);
                break;
            case 4:
                ImageLoader.releaseImage(ImageLoader.hazard4, 2);
                break;
            case 5:
                ImageLoader.releaseImage(ImageLoader.hazard5, 2);
                break;
            case 6:
                ImageLoader.releaseImage(ImageLoader.hazard6, 2);
                break;
            case 7:
                ImageLoader.releaseImage(ImageLoader.hazard7, 2);
                break;
            case 8:
                ImageLoader.releaseImage(ImageLoader.hazard8, 2);
                break;
            case 9:
                ImageLoader.releaseImage(ImageLoader.hazard9, 2);
                break;
            case 10:
                ImageLoader.releaseImage(ImageLoader.hazard10, 2);
                break;
            case 11:
                ImageLoader.releaseImage(ImageLoader.hazard11, 2);
                break;
            case 12:
                ImageLoader.releaseImage(ImageLoader.hazard12, 2);
                break;
            case 13:
                ImageLoader.releaseImage(ImageLoader.hazard13, 2);
                break;
            case 14:
                ImageLoader.releaseImage(ImageLoader.hazard14, 2);
                break;
            case 15:
                ImageLoader.releaseImage(ImageLoader.hazard15, 2);
                break;
        }

        this.levelImage = null;
        this.leftImage = null;
        ImageLoader.releaseImage(ImageLoader.hazardLeft, 2);
        this.rightImage = null;
        ImageLoader.releaseImage(ImageLoader.hazardRight, 2);
        this.baseImage = null;
        ImageLoader.releaseImage(ImageLoader.hazardStrip, 2);
    }

    public final int getRange() {
        return this.range;
    }
}
