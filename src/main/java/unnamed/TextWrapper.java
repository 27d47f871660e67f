/*
 * Breaks a string into a Vector of line Strings for a bitmap font, taking each character's width
 * as the width BitmapFont.charWidth gives for 'w' in the chosen font. wrap works line by line: it
 * scans forward for the last space or '|' that fits, then searches backward, and finally cuts at a
 * fixed position; indexOfDelimiter lets an earlier '|' inside a chosen line win. Tabs and carriage
 * returns are rewritten as spaces in wrap's own char copy of the text.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {
    private static char wrapChar = 'w';

    /**
     * Searches only the window [start, start + length) and the array bounds, returning the first
     * '|' position or -1.
     */
    private static int indexOfDelimiter(char[] array, char delimiter, int start, int length) {
        for (int i = start; i < array.length && i < start + length; ++i) {
            if (array[i] == '|') {
                return i;
            }
        }

        return -1;
    }

    /**
     * Splits text into lines that fit the given width; '|' forces a line break.
     */
    public static Vector wrap(String str, byte fontIndex, int width) {
        String whitespace = "\t\r";
        String text = str;
        Vector lines = new Vector();
        char[] chars = text.toCharArray();
        int charWidth = BitmapFont.charWidth(wrapChar, fontIndex);
        int maxWidth = width;
        // Width 30 with a 6-pixel 'w' allows 5 characters; the floor of 1 covers widths narrower
        // than one character.
        int charsPerLine = Math.max(1, maxWidth / charWidth);
        int lineStart = 0;
        int length;

        // The first scan begins at most one line's worth of characters in, clamped to the last
        // index; each later pass resumes at lineStart.
        for (int scanStart = Math.max(Math.min((length = chars.length) - 1, 0 + charsPerLine), 0); scanStart < length; scanStart = lineStart) {
            if (scanStart > length) {
                scanStart = length;
            }

            int breakAt = -1;
            String line = "";
            int scanEnd = scanStart;
            int pos;

            // Scanning continues while the column fits the width, or while the whole text measures
            // narrower than the width.
            for (pos = scanStart; pos < length && ((pos - lineStart) * charWidth < maxWidth || BitmapFont.stringWidth(new String(chars), fontIndex) < maxWidth); ++pos) {
                char c = chars[pos];
                if (whitespace.indexOf(c) > -1) {
                    chars[pos] = ' ';
                    c = ' ';
                }

                if (c == ' ' || c == '|') {
                    breakAt = pos;
                    if (c == '|') {
                        break;
                    }
                }

                ++scanEnd;
            }

            // Ending at the text's end or on a separator makes that position the break, so the
            // separator is not copied into the line.
            if (pos == length || chars[pos] == ' ' || chars[pos] == '|') {
                breakAt = pos;
            }

            if (breakAt != -1) {
                int delimiter;
                if ((delimiter = indexOfDelimiter(chars, '|', lineStart, breakAt - lineStart)) > -1 && delimiter < breakAt) {
                    breakAt = delimiter;
                }

                line = new String(chars, lineStart, breakAt - lineStart);
                // Skipping one past the break drops the space or '|' from both lines.
                lineStart = breakAt + 1;
            } else {
                // No break found going forward: search backwards for one.
                for (int k = scanStart; breakAt == -1 && k >= lineStart; --k) {
                    char c;
                    if ((c = chars[k]) == ' ' || c == '|' || c == '\t') {
                        breakAt = k;
                        int delimiter = indexOfDelimiter(chars, '|', lineStart, k - lineStart);
                        if (delimiter > -1 && delimiter < breakAt) {
                            breakAt = delimiter;
                        }

                        line = new String(chars, lineStart, breakAt - lineStart);
                        lineStart = breakAt + 1;
                    }
                }

                if (breakAt == -1) {
                    // scanEnd is raised to at least 1 before the forced cut.
                    if (scanEnd <= 0) {
                        scanEnd = 1;
                    }

                    int end = scanEnd;
                    line = new String(chars, lineStart, end - lineStart);
                    lineStart = end;
                }
            }

            lines.addElement(line);
        }

        return lines;
    }
}
