/*
 * At 240 by 320 the canvas turns its picture: layoutNew is 1, the screen stays 240 wide and the
 * splash corner icons appear near the bottom corners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PortraitTest {
    @Test
    public void at240x320ThePictureTurnsAndTheKeysFollow() throws Exception {
        GameCanvas canvas = Phone.start(240, 320);
        assertEquals(1, GameCanvas.layoutNew);
        Image screen = Phone.screen();
        assertEquals(240, screen.getWidth());
        // the splash's corner icons, turned to the bottom corners
        assertEquals(0x33AA33, Phone.pixel(screen, 13, 306));
        assertEquals(0xAA3333, Phone.pixel(screen, 225, 306));

        MenuScreen menu = Phone.toMainMenu();
        assertEquals(3, Phone.state(canvas));
        // In the main menu DOWN and UP move modeIndex by one each, so the keys follow the turned
        // picture.
        Phone.press(Phone.DOWN);
        assertEquals(1, ((Integer) Phone.get(menu, "modeIndex")).intValue());
        Phone.press(Phone.UP);
        assertEquals(0, ((Integer) Phone.get(menu, "modeIndex")).intValue());
    }
}
