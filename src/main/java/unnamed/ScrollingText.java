/*
 * Wraps a string into lines that fit a box with 2 px side margins, then draws the visible lines
 * through BitmapFont, shifted vertically by a pixel offset. readKeys sets direction from held
 * keys, update moves scrollOffset by direction at a fixed-point rate and clamps or wraps it, and
 * paint clips to the box and draws the lines and arrows. readKeys must precede update for key
 * input to take effect. In autoScroll mode keys are ignored, and the text re-enters from below
 * after reaching its end.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingText {
    /**
     * Fixed-point rate. update multiplies it by delta to get whole pixels of scroll.
     */
    int speedConst;
    private int accumulator;
    /**
     * Set to -1, 0 or 1 by readKeys in manual mode. Each update changes scrollOffset by direction
     * times its whole pixels.
     */
    int direction;
    int width;
    int height;
    public int align;
    /**
     * Pixels of content scrolled past the box top. The -height value set in auto mode places the
     * text just below the box.
     */
    int scrollOffset;
    /**
     * Font used for lines that begin with '~'.
     */
    byte colorIndex;
    public boolean autoScroll;
    public boolean wrapped;
    private long lastTime;
    private int x;
    private int y;
    private byte fontIndex;
    private int lineSpacing;
    /**
     * Only the first two entries are read: the left and right insets used for wrapping and
     * alignment.
     */
    private int[] margins;
    private String text;
    private String[] lines;
    private int firstLine;
    private int lastLine;
    private int lineCount;
    private int contentHeight;
    private Image downArrow;
    private Image upArrow;


    /**
     * Full-width box at the origin whose height equals the content height, so nothing can scroll.
     * The wrap width is 320 - 4 = 316.
     */
    public ScrollingText(String text, byte fontIndex, int align) {
        this.speedConst = GameConstants.scaleSmall;
        this.lineSpacing = 2;
        this.margins = new int[]{2, 2, 2, 2};
        this.align = 1;
        this.autoScroll = false;
        this.wrapped = false;
        this.lastTime = 0L;
        this.loadArrows();
        this.width = 320;
        this.text = text;
        this.fontIndex = fontIndex;
        Vector vector;
        (vector = TextWrapper.wrap(this.text, fontIndex, this.width - (this.margins[0] + this.margins[1]))).copyInto(this.lines = new String[vector.size()]);
        this.lineCount = this.lines.length;
        // Line pitch is glyph height plus 2 px spacing. For example, 10 lines in a 12 px font give
        // 140.
        this.contentHeight = this.height = this.lines.length * (BitmapFont.getGlyphHeight(fontIndex) + this.lineSpacing);
    }

    /**
     * Fixed box. When contentHeight exceeds height, update lets scrollOffset run from 0 to
     * contentHeight - height.
     */
    public ScrollingText(String text, byte fontIndex, int x, int y, int width, int height) {
        this.speedConst = GameConstants.scaleSmall;
        this.lineSpacing = 2;
        this.margins = new int[]{2, 2, 2, 2};
        this.align = 1;
        this.autoScroll = false;
        this.wrapped = false;
        this.lastTime = 0L;
        this.loadArrows();
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontIndex = fontIndex;
        Vector vector;
        (vector = TextWrapper.wrap(this.text, fontIndex, this.width - (this.margins[0] + this.margins[1]))).copyInto(this.lines = new String[vector.size()]);
        this.lineCount = this.lines.length;
        this.contentHeight = this.lines.length * (BitmapFont.getGlyphHeight(fontIndex) + this.lineSpacing);
    }

    private void loadArrows() {
        this.autoScroll = false;
        this.downArrow = ImageLoader.getImage(ImageLoader.downArrow, 1);
        this.upArrow = ImageLoader.getImage(ImageLoader.upArrow, 1);
    }

    public final void paint(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(this.x, this.y, this.width, this.height);
        // Visible range with one extra line on each side. Example: pitch 14, offset 30 and height
        // 100 give first 30/14 - 1 = 1 and last 130/14 + 1 = 10, each then clamped to
        // 0..lineCount.
        this.firstLine = this.scrollOffset / (BitmapFont.getGlyphHeight(this.fontIndex) + this.lineSpacing) - 1;
        this.lastLine = (Math.abs(this.scrollOffset) + this.height) / (BitmapFont.getGlyphHeight(this.fontIndex) + this.lineSpacing) + 1;
        if (this.lastLine > this.lineCount) {
            this.lastLine = this.lineCount;
        }

        if (this.firstLine < 0) {
            this.firstLine = 0;
        }

        for (int line = this.firstLine; line < this.lastLine; ++line) {
            int x;
            // Align 0 draws flush at x with no margin, 1 centers between the margins, 2
            // right-aligns against the right margin, and any other value falls back to x.
            switch (this.align) {
                case 0: {
                    x = this.x;
                    break;
                }
                case 1: {
                    // lines starting with '~' are drawn without the marker in the alternate font
                    x = (this.lines[line].length() != 0 && this.lines[line].charAt(0) == 126) ? this.x + this.margins[0] + (this.width - (this.margins[0] + this.margins[1]) - BitmapFont.stringWidth(this.lines[line].substring(1), this.colorIndex)) / 2 : this.x + this.margins[0] + (this.width - (this.margins[0] + this.margins[1]) - BitmapFont.stringWidth(this.lines[line], this.fontIndex)) / 2;
                    break;
                }
                case 2: {
                    x = this.x + this.width - this.margins[1] - BitmapFont.stringWidth(this.lines[line], this.fontIndex);
                    break;
                }
                default: {
                    x = this.x;
                    break;
                }
            }

            // Each line moves up by scrollOffset; the clip set above hides whatever falls outside
            // the box.
            int lineY = this.y + line * (BitmapFont.getGlyphHeight(this.fontIndex) + this.lineSpacing) - this.scrollOffset;
            if (this.lines[line].length() != 0 && this.lines[line].charAt(0) == 126) {
                BitmapFont.drawString(graphics, this.lines[line].substring(1), x, lineY, this.colorIndex);
            } else {
                BitmapFont.drawString(graphics, this.lines[line], x, lineY, this.fontIndex);
            }
        }

        // The clip is restored before the arrows, which are drawn below the box.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Arrows appear only in manual mode: up once scrolled past the top, down while content
        // remains below. The down arrow sits beneath the up arrow's slot, 2 px lower unless align
        // is 0.
        if (!this.autoScroll) {
            if (this.scrollOffset > 0) {
                int alignment = this.align;
                graphics.drawImage(this.upArrow, this.x + (this.width - this.upArrow.getWidth()) / 2, this.y + this.height + 10, 0);
            }

            if (this.scrollOffset < this.contentHeight - this.height) {
                if (this.align == 0) {
                    graphics.drawImage(this.downArrow, this.x + (this.width - this.upArrow.getWidth()) / 2, this.y + this.height + this.upArrow.getHeight() + 11, 0);
                } else {
                    graphics.drawImage(this.downArrow, this.x + (this.width - this.upArrow.getWidth()) / 2, this.y + this.height + this.upArrow.getHeight() + 13, 0);
                }
            }
        }

    }

    /**
     * As in Hazard, whole pixels are taken out of the fixed-point accumulator and the fraction
     * carries over.
     */
    public final void update(long delta) {
        accumulator += FixedMath.multiply(speedConst, FixedMath.fromInt((int) delta));
        int val;
        if ((val = FixedMath.toInt(accumulator)) > 0) {
            accumulator = FixedMath.subtract(accumulator, FixedMath.fromInt(val));
            // Nothing in this class sets direction before the first wrap, so auto mode moves only
            // once direction is nonzero.
            if (this.autoScroll) {
                this.scrollOffset = this.scrollOffset + val * this.direction;
                // At the end, contentHeight minus one glyph height, the text restarts just below
                // the box at -height and the time is recorded.
                if (this.scrollOffset >= this.contentHeight - BitmapFont.getGlyphHeight(this.fontIndex) && !this.wrapped) {
                    this.direction = 1;
                    this.scrollOffset = -this.height;
                    this.wrapped = true;
                    this.lastTime = System.currentTimeMillis();
                }

                // Once the clock has moved past lastTime, the flag clears and the offset is set to
                // -height again, which re-arms the end check.
                if (this.wrapped && System.currentTimeMillis() - this.lastTime > 0L) {
                    this.direction = 1;
                    this.scrollOffset = -this.height;
                    this.wrapped = false;
                }
            } else {
                this.scrollOffset = this.scrollOffset + val * this.direction;
                // Manual mode clamps to 0..max(0, contentHeight - height) and stops at either end.
                // With content 140 and height 100 the range is 0 to 40; text shorter than the box
                // stays at 0.
                if (this.scrollOffset <= 0) {
                    this.direction = 0;
                    this.scrollOffset = 0;
                }

                if (this.scrollOffset >= this.contentHeight - this.height) {
                    this.direction = 0;
                    this.scrollOffset = Math.max(0, this.contentHeight - this.height);
                }
            }
        }

    }

    /**
     * Key codes 2 or 8192 scroll toward later lines, 1 or 128 toward earlier lines, and no key
     * stops scrolling. Nothing happens in auto mode.
     */
    public final void readKeys() {
        if (!this.autoScroll) {
            if (GameCanvas.isKeyHeld(2) || GameCanvas.isKeyHeld(8192)) {
                this.direction = 1;
                return;
            }

            if (GameCanvas.isKeyHeld(1) || GameCanvas.isKeyHeld(128)) {
                this.direction = -1;
                return;
            }

            this.direction = 0;
        }

    }

    /**
     * Moves the box only; the lines are not rewrapped.
     */
    public final void setPosition(int posX, int posY) {
        this.x = posX;
        this.y = posY;
    }
}
