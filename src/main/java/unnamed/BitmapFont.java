/*
 * Renders text with nine bitmap fonts. Each font is a horizontal PNG strip plus a character list
 * and a table of glyph x offsets, all read by loadFont, which must run before any drawing or
 * measuring. drawString and drawChar pass each character to drawGlyph. drawGlyph finds the
 * character's column in the strip, clips to it, draws, and advances a shared static pen position.
 * stringWidth and charWidth add up the same advances without drawing. The Graphics, pen position
 * and font index are static state shared by every caller.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * One strip image per font index 0 to 8. Each glyph is a column of the strip, and the strip's
     * height is the glyph height.
     */
    private static final Image[] glyphImages = new Image[9];
    /**
     * Per font, the left-edge x of each glyph in the strip, with one slot more than there are
     * characters, so glyph i spans glyphX[i] up to glyphX[i+1].
     */
    private static final short[][] glyphX = new short[9][];
    /**
     * Per font, the characters in strip order. A character's position here is its index into
     * glyphX.
     */
    private static final char[][] glyphChars = new char[9][];
    private static Rect clip = new Rect(0, 0, 0, 0);
    /**
     * Pen state shared by drawString, drawChar and drawGlyph. drawChar reuses the Graphics stored
     * by the last drawString.
     */
    private static Graphics graphics;
    private static int drawX;
    private static int drawY;
    private static int colorIndex;

    public static final void loadFont() {
        ByteArrayOutputStream bos = null;
        InputStream is = null;

        try {
            bos = new ByteArrayOutputStream();

            // All nine images load before font.bin is read. If one image fails, the exception
            // skips the table parsing entirely, and the glyph tables stay as they were.
            for (int i = 0; i < 9; ++i) {
                glyphImages[i] = Image.createImage("/font/font_" + i + ".png");
            }

            is = GameMIDlet.instance.getClass().getResourceAsStream("/font/font.bin");
            // even lines hold a font's characters, odd lines its glyph offsets
            int lineIndex = 0;
            int ch;

            while ((ch = is.read()) != -1) {
                // Bytes are buffered until a newline byte (10), so a final line with no trailing
                // newline is never parsed. bos.toString decodes with the platform default
                // encoding.
                if (ch == 10) {
                    String line = bos.toString();
                    if (lineIndex % 2 == 0) {
                        glyphChars[lineIndex / 2] = line.toCharArray();
                    } else {
                        // An odd line depends on the even line read just before it, because that
                        // line's length sizes the offset array.
                        glyphX[lineIndex / 2] = parseWidths(line, glyphChars[lineIndex / 2].length);
                    }

                    ++lineIndex;
                    bos.reset();
                } else {
                    bos.write(ch);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception ioe) {
            }

        }

    }

    /**
     * Splits comma-separated integers into length+1 slots. The last field stops one character
     * short of the line end, so "0,6,12" followed by one more character yields {0, 6, 12}. More
     * than length+1 fields would overrun the array and throw, which loadFont catches.
     */
    private static short[] parseWidths(String line, int length) {
        short[] widths = new short[length + 1];
        int currentIndex = 0;
        int nextIndex = 0;

        // i counts fields. In practice the loop ends at the break on the last field, not at
        // line.length().
        for (int i = 0; i < line.length(); ++i) {
            nextIndex = line.indexOf(",", currentIndex);
            if (nextIndex == -1) {
                widths[i] = (short) Integer.parseInt(line.substring(currentIndex, line.length() - 1));
                break;
            }

            widths[i] = (short) Integer.parseInt(line.substring(currentIndex, nextIndex));
            currentIndex = nextIndex + 1;
        }

        return widths;
    }

    /**
     * colorIndex picks which of the nine fonts draws the text. A null text draws nothing but still
     * stores the Graphics and pen position.
     */
    public static final void drawString(Graphics graphics, String text, int x, int y, int colorIndex) {
        BitmapFont.graphics = graphics;
        drawX = x;
        drawY = y;
        BitmapFont.colorIndex = colorIndex;
        int index = 0;
        if (text != null) {
            int len = text.length();

            while (len > index) {
                drawGlyph(text.charAt(index++), (byte) colorIndex);
            }

        }
    }

    /**
     * Draws one character at (x, y) through the Graphics left by the last drawString, so
     * drawString must have run first. The return value is always 0.
     */
    public static final int drawChar(char c, byte color, int x, int y) {
        drawX = x;
        drawY = y;
        drawGlyph(c, color);
        return 0;
    }

    /**
     * Linear search for c. The font must hold at least one character, because index 0 is read
     * before the bounds check.
     */
    private static final int drawGlyph(char c, byte font) {
        boolean found = true;
        int index = 0;

        int glyphWidth;
        while (c != glyphChars[font][index]) {
            ++index;
            if (index >= glyphChars[font].length) {
                found = false;
                break;
            }
        }

        if (found) {
            int offsetY = 0;
            // Example: with offsets {0, 6, 12} and c at index 1, the width is 6. The strip is
            // drawn at drawX - 6, so its columns 6 to 11 land exactly in the clip at drawX.
            glyphWidth = glyphX[font][index + 1] - glyphX[font][index];
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            clip.x = clipX;
            clip.y = clipY;
            clip.width = clipWidth;
            clip.height = clipHeight;
            // The clip is replaced, not intersected. It narrows to the glyph's column at the pen
            // while keeping the caller's vertical range, and it is restored right after the draw.
            graphics.setClip(drawX, clipY, glyphWidth, clipHeight);
            graphics.drawImage(glyphImages[font], drawX - glyphX[font][index], drawY, 0);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            drawX += glyphWidth;
            return 0;
        } else {
            // An unknown character draws nothing but advances the pen 5 px. stringWidth adds the
            // same 5, so measured and drawn widths agree.
            drawX += 5;
            return 1;
        }
    }

    /**
     * Sums the same per-glyph advances drawGlyph uses, so the result matches the drawn width for
     * the same font index. A null text measures 0.
     */
    public static final int stringWidth(String text, byte colorIndex) {
        int textWidth = 0;
        if (text == null) {
            return 0;
        } else {
            int len = text.length();

            for (int i = 0; len > i; ++i) {
                boolean found = true;
                int glyph = 0;
                char c = text.charAt(i);

                while (c != glyphChars[colorIndex][glyph]) {
                    ++glyph;
                    if (glyph >= glyphChars[colorIndex].length) {
                        textWidth += 5;
                        found = false;
                        break;
                    }
                }

                if (found) {
                    textWidth += glyphX[colorIndex][glyph + 1] - glyphX[colorIndex][glyph];
                }
            }

            return textWidth;
        }
    }

    /**
     * Unlike stringWidth, an unknown character gives 0 here rather than 5.
     */
    public static final int charWidth(char c, byte colorIndex) {
        int width = 0;
        boolean found = false;
        int glyph = 0;
        if (c == glyphChars[colorIndex][0]) {
            found = true;
        }

        while (c != glyphChars[colorIndex][glyph]) {
            ++glyph;
            found = true;
            if (glyph >= glyphChars[colorIndex].length) {
                found = false;
                break;
            }
        }

        if (found) {
            width = glyphX[colorIndex][glyph + 1] - glyphX[colorIndex][glyph];
        }

        return width;
    }

    /**
     * Height of a font's whole strip. ScrollingText adds its line spacing to this for its line
     * pitch.
     */
    public static final int getGlyphHeight(int colorIndex) {
        return glyphImages[colorIndex].getHeight();
    }
}
