/*
 * Stores animation sequences, each a horizontal strip image with per-frame durations, sizes and a
 * play order of frame indices. addFrame appends one sequence and precomputes each frame's x offset
 * inside the strip and the sequence's total duration, and the getters read these back by sequence
 * number and frame or step index. draw clips to one frame's rectangle and draws the whole strip
 * shifted so only that frame shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private Image[] images;
    /**
     * Parallel arrays indexed by sequence number; each starts with one slot and grows by one per
     * extra sequence in addFrame.
     */
    private int[][] frameTicks = new int[1][];
    private int[][] widths = new int[1][];
    private int[][] heights = new int[1][];
    private int[][] offsetX = new int[1][];
    private int[][] offsetY = new int[1][];
    private int[] totalTicks;
    /**
     * Number of sequences added; the next addFrame uses it as the new index.
     */
    private int count;
    private int[][] frameIndices;

    public SpriteSheet(int capacity) {
        this.images = new Image[1];
        this.totalTicks = new int[1];
        this.frameIndices = new int[1][];
    }

    public final void addFrame(Image image, int[] frameTicks, int[] frameWidths, int[] frameHeights, int[] sequence) {
        int index = this.count++;
        // Grows every parallel array together so they stay the same length.
        if (index >= this.images.length) {
            this.frameTicks = GameUtil.growIntRowArray(this.frameTicks, 1);
            this.widths = GameUtil.growIntRowArray(this.widths, 1);
            this.heights = GameUtil.growIntRowArray(this.heights, 1);
            this.images = GameUtil.growImageArray(this.images, 1);
            this.offsetX = GameUtil.growIntRowArray(this.offsetX, 1);
            this.offsetY = GameUtil.growIntRowArray(this.offsetY, 1);
            this.totalTicks = GameUtil.growIntArray(this.totalTicks, 1);
            this.frameIndices = GameUtil.growIntRowArray(this.frameIndices, 1);
        }

        // offsetY is never filled, so every frame's y offset stays 0.
        this.offsetX[index] = new int[frameTicks.length];
        this.offsetY[index] = new int[frameTicks.length];
        int ticks = 0;

        // Total duration sums the ticks of the frame named at each step, so repeated frames count
        // again: {0,1,2,1} at 100 each totals 400. Every sequence value must be a valid index into
        // frameTicks.
        for (int step = 0; step < sequence.length; ++step) {
            ticks += frameTicks[sequence[step]];
        }

        int x = 0;

        // Frames sit left to right, so each offset is the sum of earlier widths: widths 40,40,40
        // give 0,40,80.
        for (int frame = 0; frame < frameTicks.length; ++frame) {
            this.offsetX[index][frame] = x;
            x += frameWidths[frame];
        }

        this.totalTicks[index] = ticks;
        // The caller's arrays are stored by reference, not copied.
        this.frameTicks[index] = frameTicks;
        this.widths[index] = frameWidths;
        this.heights[index] = frameHeights;
        this.images[index] = image;
        this.frameIndices[index] = sequence;
    }

    public final int getFrameCount(int sequence) {
        return this.frameIndices[sequence].length;
    }

    public final int getTotalTicks(int sequence) {
        return this.totalTicks[sequence];
    }

    public final int getFrameIndex(int sequence, int step) {
        return this.frameIndices[sequence][step];
    }

    public final int getFrameTicks(int sequence, int frame) {
        return this.frameTicks[sequence][frame];
    }

    /**
     * frame is a frame index, not a step; a step is mapped with getFrameIndex first.
     */
    public final void draw(Graphics graphics, int sequence, int frame, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the frame, draws the strip anchored top-left (20 is TOP|LEFT) shifted left by
        // the frame's offset, then restores the caller's clip.
        graphics.setClip(x, y, this.widths[sequence][frame], this.heights[sequence][frame]);
        if (this.images[sequence] != null) {
            graphics.drawImage(this.images[sequence]
                    , x - this.offsetX[sequence][frame], y - this.offsetY[sequence][frame], 20);
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int getFrameWidth(int sequence, int frame) {
        return this.widths[sequence][frame];
    }

    public final int getFrameHeight(int sequence, int frame) {
        return this.heights[sequence][frame];
    }
}
