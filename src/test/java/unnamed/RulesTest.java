/*
 * Unit tests for the game's small building blocks: numbered text bundles, word wrapping,
 * fixed-point arithmetic, the linked ring of sprites, array growth and sprite frames, and bitmap
 * text drawing. Tests that draw or measure text first call Phone.start, which starts the game
 * canvas at 320 by 240.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
    /**
     * Loads a bundle named "test" from the string's bytes in the default charset, so each test can
     * state its bundle inline.
     */
    private static TextBundle bundle(String text) throws IOException {
        return TextBundle.load("test", new ByteArrayInputStream(text.getBytes()), "/");
    }

    @Test
    public void textBundleReadsNumberedLinesInOrderOnly() throws IOException {
        // The lines mix CRLF and LF endings, the value of key 1 loses its surrounding spaces, and
        // the backslash makes the leading @ of key 2 literal text.
        TextBundle texts = bundle("0=Play\r\n1= Help \n2=\\@home\n");
        assertEquals("Help", texts.getString(1));
        assertEquals("@home", texts.getString(2));
        // A key past the last line gives null rather than an exception.
        assertNull(texts.getString(3));
        // A final line with no line break is still read.
        assertEquals("Last", bundle("0=Play\n1=Last").getString(1));
        // An unescaped value starting with @ is replaced by the text of the resource at that path,
        // so the result is that file's raw text, which begins with its own first entry.
        assertTrue(bundle("0=@/locale/l10n/UIResources_en_US.properties").getString(0).startsWith("0=Train Runner"));
        try {
            // Keys must run 0, 1, 2 without gaps; skipping 1 fails, and the message names the key
            // that broke the order.
            bundle("0=Play\n2=Help\n");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().indexOf("2") > 0);
        }
    }

    @Test
    public void textWrapperBreaksAtBarsAndSpacesWithinTheWidth() throws Exception {
        Phone.start(320, 240);
        // The bar forces a break, while "one two" fits in 300 pixels and stays on one line.
        Vector lines = TextWrapper.wrap("one two|three", (byte) 3, 300);
        assertEquals(2, lines.size());
        assertEquals("one two", lines.elementAt(0));
        assertEquals("three", lines.elementAt(1));

        // At 100 pixels the sentence needs more than two lines, and each line, measured in the
        // same font, must fit.
        lines = TextWrapper.wrap("ride the fast trains and jump", (byte) 3, 100);
        assertTrue(lines.size() > 2);
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(BitmapFont.stringWidth((String) lines.elementAt(i), (byte) 3) <= 100);
        }
    }

    @Test
    public void fixedMathKeepsTwelveFractionBits() {
        // With 4096 as 1.0, divide(3, 2) gives 6144 (1.5), multiplying by fromInt(4) = 16384 gives
        // 24576, and toInt gives 6.
        assertEquals(6, FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(4), FixedMath.divide(3, 2))));
        assertEquals(2048, FixedMath.divide(1, 2));
        // -0.01 times 4096 is -40.96, which is rounded to the nearest whole unit, -41.
        assertEquals(-41, FixedMath.parseFixed("-0.01"));
        // 2.5 is 10240, and toInt rounds the half up to 3.
        assertEquals(3, FixedMath.toInt(FixedMath.parseFixed("2.5")));
        // Read as 4096ths of a radian, 6434 is about 1.571 and its sine is 1.0; this value must be
        // exact, while the later checks pass a tolerance of 20 units, about 0.005.
        assertEquals(4096, FixedMath.sinFixedDegrees(6434));
        assertEquals(2896, FixedMath.sinFixedDegrees(3217), 20);
        assertEquals(-4096, FixedMath.sinFixedDegrees(-6434), 20);
        assertEquals(4096, FixedMath.cosFixedDegrees(0), 20);
    }

    /**
     * A sprite at the origin that draws nothing, so the ring links can be checked without any
     * graphics.
     */
    private static final class Node extends Sprite {
        Node() {
            super(0, 0);
        }

        public void paint(Graphics g, int viewX, int viewY) {
        }
    }

    @Test
    public void nodeRingTurnsTheFirstNodeIntoTheLast() {
        Node[] nodes = {new Node(), new Node(), new Node()};
        // Building the ring links each node's parent to the node after it and its next to the node
        // before it, with nodes[0] as the head.
        NodeRing ring = new NodeRing(nodes);
        assertSame(nodes[0], ring.getHead());
        assertSame(nodes[1], nodes[0].getParent());
        assertSame(nodes[1], nodes[2].getNext());

        // Moving the head to the tail makes nodes[1] the head with no next node, and gives the
        // moved node no parent while the old tail points to it.
        Sprite first = ring.takeFirst();
        ring.addLast(first);
        assertSame(nodes[0], first);
        assertSame(nodes[1], ring.getHead());
        assertNull(nodes[1].getNext());
        assertSame(nodes[0], nodes[2].getParent());
        assertSame(nodes[2], nodes[0].getNext());
        assertNull(nodes[0].getParent());
        assertEquals(3, ring.size());
        assertSame(nodes[0], ring.getTail());

        // Indexes count from the head at 0, so index 2 is the tail; removing it clears the parent
        // of the new tail.
        assertSame(nodes[0], ring.removeAt(2));
        assertSame(nodes[2], ring.getTail());
        assertNull(nodes[2].getParent());
        assertEquals(2, ring.size());
    }

    @Test
    public void spritePartsKeepWhatTheyAreGiven() throws Exception {
        Phone.start(320, 240);
        // Each grow helper returns an array longer by the second argument: 2 + 3 = 5, 1 + 2 = 3, 1
        // + 4 = 5.
        assertEquals(5, GameUtil.growIntArray(new int[2], 3).length);
        assertEquals(3, GameUtil.growImageArray(new Image[1], 2).length);
        assertEquals(5, GameUtil.growIntRowArray(new int[1][], 4).length);

        SpriteSheet sheet = new SpriteSheet(1);
        // The second array supplies the frame widths, so frame 2 is 30 wide.
        sheet.addFrame(null, new int[] {50, 50, 50}, new int[] {10, 20, 30}, new int[] {5, 5, 5}, new int[] {0, 1, 2});
        Animator animator = new Animator(sheet, 0, 0);
        animator.setFrameId(2);
        assertEquals(30, animator.getFrameWidth());

        // The second constructor argument becomes the hazard's y.
        assertEquals(50, new Hazard(3, 50).getY());
    }

    @Test
    public void textIsDrawnWhereItIsAsked() throws Exception {
        Phone.start(320, 240);
        Image image = Image.createImage(200, 40);
        Graphics g = image.getGraphics();
        // Drawing an empty string must not throw.
        BitmapFont.drawString(g, "", 0, 0, 3);
        // drawChar takes no Graphics, yet the pixel is read from the same image, so the test
        // expects it to draw with the Graphics last passed to drawString.
        BitmapFont.drawChar('A', (byte) 6, 0, 20);
        assertEquals(0x66FF66, Phone.pixel(image, 1, 21));

        ScrollingText right = new ScrollingText("AB", (byte) 3, 100, 0, 100, 40);
        // Alignment 2 puts the text at the right end of its 100-pixel box starting at x = 100, so
        // x = 195 falls inside the last letter.
        right.align = 2;
        right.paint(g);
        assertEquals(0xFF8800, Phone.pixel(image, 195, 5));

        FloatingText popup = new FloatingText(null);
        // The popup's y is expected to be the given 120 moved down by 200.
        popup.show(image, "+10", 0, 120);
        assertEquals(120 + 200, popup.getY());
    }
}
