package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.MutableImage;

import com.ralsano.midlet.GameMIDlet;

/**
 * Runs the game in MicroEmulator without a window (records kept in memory) and
 * plays it as a player does: keys in, the picture out.
 */
final class Phone {
    /**
     * Key codes as the canvas receives them; the soft keys are -6 and -7.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    // Starts the MIDlet once per test JVM, then gives each test a canvas of its own
    static GameCanvas start(int width, int height) throws Exception {
        // The emulator starts only once per JVM; later tests reuse the MIDlet.
        if (GameMIDlet.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height,
                    "--propertiesjad", "game.jad", "com.ralsano.midlet.GameMIDlet"});
            waitFor(new Condition() { public boolean holds() { return GameMIDlet.display.getCurrent() != null; } });
            canvas = (GameCanvas) GameMIDlet.display.getCurrent();
            watchDisplay();
        } else {
            set(canvas, "thread", null);
            Thread.sleep(60);
            GameCanvas.clearKeys();
            canvas = new GameCanvas();
            GameMIDlet.display.setCurrent(canvas);
            waitFor(new Condition() { public boolean holds() throws Exception { return get(canvas, "thread") != null; } });
            // Waits until the new canvas has been painted.
            screen();
        }
        return canvas;
    }

    // The splash's choice, then the intro's three seconds, to the title screen
    static void toTitle(int choiceKey) throws Exception {
        press(choiceKey);
        // State 2 is the title screen; 3 is the main menu and 4 a stage in play.
        waitFor(new Condition() { public boolean holds() throws Exception { return state(canvas) == 2; } });
    }

    static MenuScreen toMainMenu() throws Exception {
        toTitle(FIRE);
        return titleToMainMenu();
    }

    // Any key on the title screen, to the main menu
    static MenuScreen titleToMainMenu() throws Exception {
        press(FIRE);
        waitFor(new Condition() { public boolean holds() throws Exception { return state(canvas) == 3; } });
        Thread.sleep(100);
        return (MenuScreen) get(canvas, "menu");
    }

    // A saved profile in slot 0 with every stage open, into the given stage
    static Animation toStage(int stage) throws Exception {
        // setSlot's fourth argument is the number of open stages, here all eight.
        ProfileStore.setSlot(0, 1, "RUN", 8, 0);
        ProfileStore.currentSlot = 0;
        toMainMenu();
        // The stage selection opens on the last open stage, the eighth
        press(new int[] {FIRE, FIRE});
        // From the eighth stage, the first RIGHT wraps to stage 0, so stage + 1 presses reach the
        // given stage.
        for (int i = 0; i <= stage; i++) {
            press(RIGHT);
        }
        press(new int[] {FIRE, FIRE});
        waitFor(new Condition() { public boolean holds() throws Exception { return state(canvas) == 4; } });
        return (Animation) get(canvas, "world");
    }

    // From here on the test moves the world itself, step by step
    static void stopLoop() throws Exception {
        set(canvas, "thread", null);
        Thread.sleep(60);
    }

    // The stage moved by the test alone, with no vehicle in the sky
    static Animation playStage(int stage) throws Exception {
        Animation world = toStage(stage);
        stopLoop();
        Vehicle[] vehicles = (Vehicle[]) get(world, "vehicles");
        for (int i = 0; i < vehicles.length; i++) {
            vehicles[i].hide();
        }
        return world;
    }

    /**
     * Each step is 50 ms, so 20 steps are one second of play.
     */
    static void update(Animation world, int steps) {
        for (int i = 0; i < steps; i++) {
            world.update(50);
        }
    }

    // A key held for a tenth of a second, then time for the game to take it
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(100);
        canvas.keyReleased(keyCode);
        // Waits up to 200 ms more while that key bit is still set.
        for (int i = 0; i < 10 && GameCanvas.isKeyPressed(0x80000000); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(40);
    }

    static void press(int[] keyCodes) throws InterruptedException {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    private static int[] frame;
    private static int frameWidth, frameHeight, frames;

    // Keeps each picture the emulator's display shows
    private static void watchDisplay() throws Exception {
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        ((NoUiDisplayComponent) context.getDisplayComponent()).addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                // Copied under the class lock so screen() never reads a half-replaced frame.
                int[] rgb = new int[image.getWidth() * image.getHeight()];
                image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                synchronized (Phone.class) {
                    frame = rgb;
                    frameWidth = image.getWidth();
                    frameHeight = image.getHeight();
                    frames++;
                }
            }
        });
    }

    // The picture the player sees, two pictures after now
    static Image screen() throws Exception {
        // Waiting for two more frames rules out a picture that was already being drawn before the
        // call.
        final int seen = frames;
        waitFor(new Condition() { public boolean holds() { return frames > seen + 1; } });
        synchronized (Phone.class) {
            return Image.createRGBImage(frame, frameWidth, frameHeight, false);
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Gives up after 8 seconds.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    static int state(Object owner) throws Exception {
        return ((Integer) get(owner, "state")).intValue();
    }
}
