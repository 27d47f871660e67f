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

import org.junit.Test;

public class RulesTest {
    private static TextBundle bundle(String text) throws IOException {
        return TextBundle.load("test", new ByteArrayInputStream(text.getBytes()), "/");
    }

    @Test
    public void textBundleReadsNumberedLinesInOrderOnly() throws IOException {
        TextBundle texts = bundle("0=Play\r\n1= Help \n2=\\@home\n");
        assertEquals("Help", texts.getString(1));
        assertEquals("@home", texts.getString(2));
        assertNull(texts.getString(3));
        try {
            bundle("0=Play\n2=Help\n");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().indexOf("2") > 0);
        }
    }

    @Test
    public void textWrapperBreaksAtBarsAndSpacesWithinTheWidth() throws Exception {
        Phone.start(320, 240);
        Vector lines = TextWrapper.wrap("one two|three", (byte) 3, 300);
        assertEquals(2, lines.size());
        assertEquals("one two", lines.elementAt(0));
        assertEquals("three", lines.elementAt(1));

        lines = TextWrapper.wrap("ride the fast trains and jump", (byte) 3, 100);
        assertTrue(lines.size() > 2);
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(BitmapFont.stringWidth((String) lines.elementAt(i), (byte) 3) <= 100);
        }
    }

    @Test
    public void fixedMathKeepsTwelveFractionBits() {
        assertEquals(6, FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(4), FixedMath.divide(3, 2))));
        assertEquals(2048, FixedMath.divide(1, 2));
        assertEquals(-41, FixedMath.parseFixed("-0.01"));
        assertEquals(3, FixedMath.toInt(FixedMath.parseFixed("2.5")));
        assertEquals(4096, FixedMath.sinFixedDegrees(6434));
        assertEquals(2896, FixedMath.sinFixedDegrees(3217), 20);
        assertEquals(-4096, FixedMath.sinFixedDegrees(-6434), 20);
        assertEquals(4096, FixedMath.cosFixedDegrees(0), 20);
    }

    private static final class Node extends Sprite {
        Node() {
            super(0, 0);
        }

        public void paint(Graphics g, int origin, int mirror) {
        }
    }

    @Test
    public void nodeRingTurnsTheFirstNodeIntoTheLast() {
        Node[] nodes = {new Node(), new Node(), new Node()};
        NodeRing ring = new NodeRing(nodes);
        assertSame(nodes[0], ring.getHead());
        assertSame(nodes[1], nodes[0].getParent());
        assertSame(nodes[1], nodes[2].getNext());

        Sprite first = ring.takeFirst();
        ring.addLast(first);
        assertSame(nodes[0], first);
        assertSame(nodes[1], ring.getHead());
        assertNull(nodes[1].getNext());
        assertSame(nodes[0], nodes[2].getParent());
        assertSame(nodes[2], nodes[0].getNext());
        assertNull(nodes[0].getParent());
        assertEquals(3, ring.size());
    }
}
