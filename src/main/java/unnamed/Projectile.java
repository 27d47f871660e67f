/*
 * A falling sprite: reset picks a random size, speed, colour and spawn edge for one of three
 * directions, update moves it diagonally by the whole pixels earned from speed times elapsed time,
 * and paint draws a coloured line or, for direction 2, an image frame. Setting mode to -1 marks it
 * as having left the 320 by 240 area, and reset sets it back to 0. reset must run before update or
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile extends Sprite {
    int mode;
    public Image[] frames;
    private int accumulator;
    private int direction;
    private int color;
    private int frameIndex;
    private byte[] sizes;
    private int[] speeds;
    private int[] lifetimes;
    private int[] colors;
    /**
     * Scratch values shared by every instance through the random picks in reset.
     */
    private static int randomValue;
    private static int index;

    public Projectile(Animation animation) {
        super(0, 0);
        this.sizes = new byte[]{3, 3, 5, 5, 7, 7};
        this.speeds = new int[]{FixedMath.divide(250, 1000), FixedMath.divide(350, 1000), FixedMath.divide(450, 1000)};
        this.lifetimes = new int[]{FixedMath.divide(50, 1000), FixedMath.divide(100, 1000), FixedMath.divide(150, 1000)};
        this.colors = new int[]{16777215, 10593444};
        this.animation = animation;
        this.frames = new Image[2];
    }

    public final void reset(int direction) {
        this.direction = direction;
        // Width comes from any entry but the last and height from the next one, so index 1 gives 3
        // wide by 5 tall.
        this.width = this.sizes[index = (randomValue = Math.abs(GameUtil.nextRandomInt())) % (this.sizes.length - 1)];
        this.height = this.sizes[index + 1];
        this.speed = this.speeds[index = (randomValue = Math.abs(GameUtil.nextRandomInt())) % this.speeds.length];
        this.color = this.colors[index = (randomValue = Math.abs(GameUtil.nextRandomInt())) % this.colors.length];
        this.mode = 0;

        try {
            // About half the time it spawns on the top edge; otherwise on the left edge for
            // direction 0 or the right edge for 1 and 2.
            if (Math.abs(GameUtil.nextRandomInt()) % 100 > 50) {
                if (direction == 0) {
                    // x is snapped down to a multiple of 10, so 257 becomes 250.
                    this.x = Math.abs(GameUtil.nextRandomInt()) % 320 / 10 * 10;
                    this.y = 0;
                } else if (direction == 1) {
                    this.x = Math.abs(GameUtil.nextRandomInt()) % 320 / 10 * 10;
                    this.y = 0;
                } else if (direction == 2) {
                    this.x = Math.abs(GameUtil.nextRandomInt()) % 320 / 10 * 10;
                    this.y = 0;
                }
            } else if (direction == 0) {
                this.x = 0;
                this.y = Math.abs(GameUtil.nextRandomInt()) % 240 / 10 * 10;
            } else if (direction == 1) {
                this.x = 319;
                this.y = Math.abs(GameUtil.nextRandomInt()) % 240 / 10 * 10;
            } else if (direction == 2) {
                this.x = 319;
                this.y = Math.abs(GameUtil.nextRandomInt()) % 240 / 10 * 10;
            }

            if (direction == 2) {
                // Direction 2 swaps in a speed from lifetimes and picks which of the two frames to
                // draw.
                this.speed = this.lifetimes[index = (randomValue = Math.abs(GameUtil.nextRandomInt())) % this.lifetimes.length];
                frameIndex = (randomValue = Math.abs(GameUtil.nextRandomInt())) % frames.length;
            }

            this.loadFrames();
        } catch (Exception e) {
            System.out.println("init: " + e);
        }

    }

    /**
     * Only direction 2 uses images; the other directions draw lines.
     */
    public final void loadFrames() {
        if (direction == 2) {
            frames[0] = ImageLoader.getImage(ImageLoader.projectile0, 2);
            frames[1] = ImageLoader.getImage(ImageLoader.projectile1, 2);
        }
    }

    public final void update(long delta) {
        // The accumulator keeps the fraction of a pixel that has not yet been moved, so slow
        // speeds still advance over several updates.
        accumulator += FixedMath.multiply(speed, FixedMath.fromInt((int) delta));
        int val;
        if ((val = FixedMath.toInt(accumulator)) > 0) {
            // Bounds are checked only when at least one pixel is due, and an out-of-bounds sprite
            // is flagged without moving.
            if (x + width < 0 || x > 320 || y < 0 || y - height > 240) {
                mode = -1;
                return;
            }

            accumulator = FixedMath.subtract(accumulator, FixedMath.fromInt(val));
            // Direction 0 drifts right and the others left, always moving down by the same step.
            if (direction == 0) {
                x += val;
            } else {
                x -= val;
            }

            y += val;
        }

    }

    public final void paint(Graphics graphics, int x, int y) {
        graphics.setColor(color);
        if (direction == 0) {
            graphics.drawLine(this.x, this.y, this.x + width, this.y + height);
        } else if (direction == 1) {
            graphics.drawLine(this.x, this.y, this.x - width, this.y + height);
        } else if (direction == 2 && frames[frameIndex] != null) {
            graphics.drawImage(frames[frameIndex], this.x, this.y, 0);
        }
    }
}
