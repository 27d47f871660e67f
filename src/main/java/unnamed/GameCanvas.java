/*
 * Runs a fixed 320x240 game screen as a state machine that moves through splash, intro, title,
 * menu and world. A thread started in showNotify loops while the thread field still names it. Each
 * pass reads the static key bitmasks that keyPressed and keyReleased fill in, then updates the
 * current state and calls repaint. paint draws everything into an off-screen image and copies it
 * to the display, turned 90 degrees when layoutNew is 1. Public methods such as startWorld,
 * pauseWorld, resumeWorld, retryStage and completeLevel move between the MenuScreen and Animation
 * objects, releasing and reloading their images, with a loading message shown around the slow
 * steps.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main game canvas that handles rendering, input, and the core application loop.
 * 
 * Controls states: splash screen, intro, title, menu screens, world.
 */
public final class GameCanvas
        extends Canvas
        implements Runnable, GameConstants {
    
    // Fixed 320x240 game resolution
    private final int width = 320, height = 240;
    
    // Frame timing
    private boolean paused;
    /**
     * Counts repaints and is reset to zero once more than 1000 ms have passed since lastFpsTime.
     */
    private int frameCount;
    /**
     * lastFrameTime is stamped after the frame's work but before the sleep, so the next
     * elapsedTime includes the sleep. frameTimeLeft holds the time this frame's work took, not the
     * time that remains.
     */
    private long lastFpsTime = 0, frameStart, frameTimeLeft, lastFrameTime;
    
    // Back buffer for double buffering
    private Image buffer;
    /**
     * All drawing goes through this Graphics. paint only copies the finished buffer to the real
     * screen.
     */
    private Graphics bufferGraphics;
    
    // Input state as bit flags
    private static int keysPressed, keysHeld, keysReleased;
    
    // Main application loop
    private Thread thread;
    /**
     * elapsedTime is the time in ms since the end of the previous pass. stateStartTime is stamped
     * when the splash ends and times the 3-second intro.
     */
    private long elapsedTime, stateStartTime = 0;
    
    // Game states
    private int state = 0;
    /**
     * The switches in run and paint use both these constants and the literals 0 to 4, which hold
     * the same values.
     */
    private final int   STATE_SPLASH = 0, STATE_INTRO = 1, STATE_TITLE = 2,
            STATE_MENU = 3, STATE_WORLD = 4;
    
    // Current frame of the intro animation
    private int introFrame = 0;
    
    /**
     * bgImg holds the intro frame sheet, menuBg holds the title background, and the two corners
     * are drawn on the splash. The title-to-menu step sets all four to null.
     */
    private Image bgImg, menuBg, cornerLeft, cornerRight;
    /**
     * While true, paint draws only the message text on black and skips the normal state drawing.
     */
    public static boolean showingMessage = false;
    /**
     * The font index passed to getGlyphHeight. It matches the (byte) 3 passed to stringWidth and
     * drawString.
     */
    private final int FONT = 3;
    
    // Menu sprite positions: start positions and current positions
    private int homePosX[], homePosY[], posX[], posY[], tmpX, tmpY;
    /**
     * velX and velY are fixed-point pixel offsets per 20 ms step, set once in the constructor from
     * spriteSpeed and spriteAngle.
     */
    private int velX;
    private int velY, spriteSpeed = 15, spriteAngle = 15;
    
    // Fixed point 2*PI and the degrees-per-radian factor derived from it
    private static int PI_X2 = FixedMath.multiply(12868, FixedMath.fromInt(2)),
            ANG_2PI = FixedMath.divide(FixedMath.fromInt(360), PI_X2);
    /**
     * introTimer carries the leftover ms between passes, so 200 ms intro steps are not lost when
     * frames are shorter than a step.
     */
    private int introSteps, introTimer;
    /**
     * These carry the leftover ms for the 20 ms sprite steps and the 500 ms prompt blink, in the
     * same way introTimer does.
     */
    private long moveTimer, blinkTimer;
    private boolean blink;
    private static String message = "";
    /**
     * Shown centred on black whenever the screen size is invalid.
     */
    private String title;
    private MenuScreen menu;
    private Animation world;
    public static boolean enableMusic, enableSound;
    public static boolean pointerSupported, cursorHidden, debugMode;
    static SoundPlayer sound;
    /**
     * 1 means the buffer is drawn rotated by TRANS_ROT90 and keys go through the rotated table in
     * mapKeyCode; 0 means no rotation. sizeChanged sets it from portrait.
     */
    public static int layoutNew;
    /**
     * Set by sizeChanged when the screen is neither 320x240 nor 240x320. While it is true, paint
     * shows only the title and key events are ignored.
     */
    private boolean invalidSize;
    private ScrollingText splashText;
    private UiText uiText;

    
    /**
     * Constructor - sets up the canvas and initial state
     */
    public GameCanvas() {
        // Full-screen mode is set first, so that getWidth and getHeight passed to sizeChanged
        // below report the full display.
        setFullScreenMode(true);
        pointerSupported = hasPointerEvents();
        
        // Forced to 1 so that the title below comes from string 55. sizeChanged and the end of the
        // constructor then set it from the real orientation.
        layoutNew = 1;
        
        // Load the string table
        uiText = UiText.getInstance();
        uiText.loadStrings();
        
        // Both branches clear paused; the only difference is which string becomes the title.
        if (layoutNew == 1) {
            paused = false;
            title = uiText.get(55);
        }
        else {
            paused = false;
            title = uiText.get(54);
        }
        
        // Sets portrait and invalidSize before anything is drawn.
        sizeChanged(getWidth(), getHeight());
        // The buffer is always 320x240. In the rotated layout it is drawn turned 90 degrees, which
        // makes it 240x320 on screen.
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        
        // Load the font
        BitmapFont.loadFont();
        
        sound = new SoundPlayer();
        // Centres the splash text inside the 320x240 buffer using the text's own measured size.
        splashText = new ScrollingText(uiText.get(37), (byte) 3, width);
        splashText.setPosition((width  - splashText.width) / 2,
                              (height - splashText.height) / 2);
        // A first Animation exists from the start. startWorld replaces it and releaseWorld sets it
        // to null.
        world = new Animation(this);
        
        // Load the first pair of image assets
        cornerLeft = ImageLoader.getImage(ImageLoader.cornerLeftIndex, 1);
        // These are group 1 images, which the title-to-menu step frees with releaseGroup(1).
        cornerRight = ImageLoader.getImage(ImageLoader.cornerRightIndex, 1);

        // Set up the menu sprites
        homePosX    = new int[3];
        homePosY    = new int[3];
        posX        = new int[3];
        posY        = new int[3];
        // Sprites start off the left edge. Sprite 0 (image 3) is placed so that its rightmost 30
        // px are visible, at y = 100.
        homePosX[0] = -ImageLoader.getImage(3, 0).getWidth() + 30;
        homePosY[0] = 100;
        
        posX[0] = homePosX[0];
        posY[0] = homePosY[0];
        
        // Sprite 1, drawn with image 5 in paint, starts further left by the widths of images 3 and
        // 5 plus 50 px. Its row is one image-3 height plus 40 px below sprite 0.
        homePosX[1] =
        -(ImageLoader.getImage(3, 0).getWidth() +
          ImageLoader.getImage(5, 0).getWidth() + 50);
        homePosY[1] = homePosY[0] + ImageLoader.getImage(3, 0).getHeight() + 40;
        
        posX[1] = homePosX[1];
        posY[1] = homePosY[1];
        
        // Sprite 2, drawn with image 4, starts further left again by image 4's width plus another
        // 50 px. So the three sprites enter the screen one after another on rows stepping down.
        homePosX[2] =
        -(ImageLoader.getImage(3, 0).getWidth() +
          ImageLoader.getImage(5, 0).getWidth() + 50 +
          ImageLoader.getImage(4, 0).getWidth() + 50);
        homePosY[2] = homePosY[1] + ImageLoader.getImage(3, 0).getHeight() + 40;
        posX[2] = homePosX[2];
        posY[2] = homePosY[2];
        
        // Determine sprite velocity components from the angle in degrees
        int angle = FixedMath.divide(FixedMath.fromInt(spriteAngle), ANG_2PI);
        // The angle is spriteAngle divided by the degrees-per-radian factor. velX is spriteSpeed
        // times its cosine and velY the negated sine, so with both trig results positive the
        // sprites move right and, because screen y grows downward, upward.
        velX = FixedMath.multiply(FixedMath.fromInt(spriteSpeed), FixedMath.cosFixedDegrees(angle));
        velY = FixedMath.multiply(FixedMath.fromInt(spriteSpeed), -FixedMath.sinFixedDegrees(angle));
        
        // Sets the final layout from the orientation sizeChanged found.
        if (portrait) {
            layoutNew = 1;
        }
        else {
            layoutNew = 0;
        }
    }

    
    /**
     * Main game loop - handles input, state updates, and rendering
     */
    public final void run() {
        // The loop ends as soon as the thread field no longer refers to this thread. showNotify
        // starts a new thread only while that field is null.
        for (Thread currentThread = Thread.currentThread(); currentThread
                == thread;) {
            try {
                // Record frame start time for timing calculation
                frameStart = System.currentTimeMillis();
                // Measured from the end of the previous pass, sleep included. The first pass
                // measures from the time showNotify stamped.
                elapsedTime = System.currentTimeMillis() - lastFrameTime;

                // A gap of 150 ms or more (a stall or a return from the background) skips input
                // and updates for that pass but still repaints and restamps lastFrameTime. The
                // long gap therefore never moves sprites or timers.
                if (elapsedTime < 150L) {
                    // Process input
                    try {
                        switch (state) {
                        case 0: // Splash screen input handling
                            
                            // Any of these three masks leaves the splash with music enabled, and
                            // 262144 leaves it with music disabled. Either way the intro sheet is
                            // loaded and the 3-second intro timer starts.
                            if (isKeyPressed(131072) ||
                                    isKeyPressed(16) ||
                                    isKeyPressed(1024)) {
                                enableMusic = true;
                                
                                bgImg          = ImageLoader.getImage(0, 0);
                                state          = STATE_INTRO;
                                stateStartTime = System.currentTimeMillis();
                                
                                // The splash text is dropped once the state is no longer 0, the
                                // only state whose paint uses it.
                                splashText = null;
                            }
                            else if (isKeyPressed(262144)) {
                                enableMusic = false;
                                
                                bgImg          = ImageLoader.getImage(0, 0);
                                state          = STATE_INTRO;
                                stateStartTime = System.currentTimeMillis();
                                
                                splashText = null;
                            }
                            
                            // Cleared every splash, intro and title pass, so a press counts once
                            // and no held bits carry into later states.
                            clearKeys();
                            break;
                        case 1: // Intro animation - input is ignored
                            clearKeys();
                            break;
                            
                        case 2: // Title input handling
                            // mapKeyCode sets bit 31 (Integer.MIN_VALUE) in every result, so this
                            // is true for any key press, even an unmapped code. The four negated
                            // tests exclude only the keys mapped from codes -36, -37, -43 and -44.
                            if (isKeyPressed(Integer.MIN_VALUE) && !isKeyPressed(2097152) &&
                                    !isKeyPressed(4194304) &&
                                    !isKeyPressed(8388608) && !isKeyPressed(16777216)) {
                                // Leaving the title stops and releases the player and frees the
                                // title and splash images, including groups 0 and 1, before the
                                // menu is built.
                                sound.stop();
                                sound.releasePlayer();
                                
                                bgImg      = null;
                                menuBg     = null;
                                cornerLeft = cornerRight = null;
                                
                                ImageLoader.releaseGroup(0);
                                ImageLoader.releaseGroup(1);
                                
                                loadMenu();
                                state = STATE_MENU;
                            }
                            
                            clearKeys();
                            break;
                            
                        // Here input is left entirely to the menu or world object, and no keys are
                        // cleared in this method.
                        case 3: // Menu screens - delegate to MenuScreen input handler
                            menu.handleInput();
                            break;
                        case 4: // World - delegate to Animation input handler
                            world.handleInput();
                            break;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // Update game state
                    try {
                        switch (state) {
                            case STATE_INTRO: // Advance the intro frame every 200 ms
                                // Accumulator timing. For example, elapsedTime 120 and introTimer
                                // 150 give introSteps = 270 / 200 = 1, and introTimer becomes 150
                                // + 120 - 200 = 70.
                                introSteps = (int) (elapsedTime + introTimer) / 200;
                                introTimer += (elapsedTime - introSteps * 200);

                                // At most one frame per pass, even when introSteps is above 1. The
                                // frame stops at 5.
                                if (introSteps > 0 && introFrame < 5)
                                    introFrame++;
                                
                                // After three seconds, switch to the menu
                                if (System.currentTimeMillis() - stateStartTime >
                                        3000L) {
                                    // After 3000 ms the intro sheet is freed, the title background
                                    // is loaded, and track 0 is started and looped.
                                    bgImg = null;

                                    ImageLoader.releaseImage(0, 0);
                                    menuBg = ImageLoader.getImage(1, 0);
                                    state = STATE_TITLE;
                                    sound.playTrack((byte) 0);
                                    sound.playLooped((byte) 0, -1);
                                }

                                break;
                            case STATE_TITLE: // Move the sprites in 20 ms steps using fixed point
                                // The same accumulator as the intro, with 20 ms steps. For
                                // example, 45 ms plus 0 carried gives 2 steps and carries 5 ms.
                                int moveSteps =
                                        (int) (elapsedTime + moveTimer) / 20;
                                moveTimer += (elapsedTime - moveSteps * 20);

                                if (moveSteps > 0) {
                                    // The step count is made fixed point so that velocity times
                                    // steps gives the offset. Positions are stored back as whole
                                    // pixels, so toInt drops each move's fractional part before
                                    // the next update.
                                    int steps = FixedMath.fromInt(moveSteps);
                                    
                                    for (int i = 0; i < posX.length; i++) {
                                        tmpX = FixedMath.fromInt(posX[i]);
                                        tmpY = FixedMath.fromInt(posY[i]);
                                        tmpX =
                                                FixedMath.add(tmpX,
                                                              FixedMath.multiply(velX,
                                                                                 steps));
                                        posX[i] = FixedMath.toInt(tmpX);
                                        tmpY =
                                                FixedMath.add(tmpY,
                                                              FixedMath.multiply(velY,
                                                                                 steps));
                                        posY[i] = FixedMath.toInt(tmpY);
                                    }
                                }

                                for (int i = 0; i < posX.length; i++) {
                                    // A sprite whose x passes 350, past the 320 px width, goes
                                    // back to its start position off the left edge, so the sprites
                                    // cycle across the title.
                                    if ((posX[i]) > 350) {
                                        posX[i] = homePosX[i];
                                        posY[i] = homePosY[i];
                                    }
                                }

                                // Toggle the prompt every 500 ms
                                int blinkSteps =
                                        (int) (elapsedTime + blinkTimer) / 500;
                                // The prompt toggles at most once per pass, however many 500 ms
                                // periods have passed.
                                blinkTimer += (elapsedTime - blinkSteps * 500);

                                if (blinkSteps > 0) {
                                    if (blink == true)
                                        blink = false;
                                    else
                                        blink = true;
                                }
                                
                                // Restarts the title music whenever music is enabled and the
                                // player has stopped.
                                if (enableMusic && sound != null)
                                    if (!sound.isPlaying()) {
                                        sound.playTrack((byte) 0);
                                        sound.playLooped((byte) 0, -1);
                                    }
                                break;

                            case STATE_MENU: // Menu screens
                                menu.update(elapsedTime);
                                break;
                            
                            case STATE_WORLD:
                                world.update(elapsedTime);
                                break;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Repaint runs every pass, including passes whose updates were skipped.
                repaint();
                
                // Track FPS
                if (System.currentTimeMillis() - lastFpsTime > 1000L) {
                    lastFpsTime = System.currentTimeMillis();
                    frameCount  = 0;
                }
                else {
                    frameCount++;
                }
                
                // The frame time cap is 20 ms per pass, about 50 passes a second. For example, 8
                // ms of work leaves a 12 ms sleep, and 20 ms or more of work means no sleep.
                lastFrameTime = System.currentTimeMillis();
                frameTimeLeft = System.currentTimeMillis() - frameStart;
                if (frameTimeLeft < 20L) {
                    Thread.sleep(20L - frameTimeLeft);
                }
            }
            catch (Exception e) {
                // Any exception, including an interrupted sleep, is printed and the loop goes on
                // with the next pass.
                e.printStackTrace();
            }
        }
    }

    
    // Render current frame
    public final void paint(Graphics g) {
        // Resets the clip to the whole screen before drawing.
        g.setClip(0, 0, getWidth(), getHeight());
        
        try {
            // The invalid-size screen centres the title in font 4 using the canvas size, then
            // copies the buffer out and returns.
            if (invalidSize == true) {
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
                BitmapFont.drawString(bufferGraphics, title,
                                (getWidth() -
                                 BitmapFont.stringWidth(title, (byte) 4)) / 2,
                                (getHeight() -
                                        BitmapFont.getGlyphHeight(4)) / 2,
                                4);

                // TRANS_ROT90 with anchor 0 at (0,0) turns the 320x240 buffer into a 240x320 image
                // on screen.
                if (layoutNew == 1)
                    g.drawRegion(buffer, 0, 0, buffer.getWidth(),
                                 buffer.getHeight(), Sprite.TRANS_ROT90, 0,
                                 0, 0);
                else
                    g.drawImage(buffer, 0, 0, 0);

                return;
            }
            // The loading message replaces the whole frame. loadMessage sets this flag and calls
            // repaint.
            if (showingMessage == true) {
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, 320, 240);
                BitmapFont.drawString(bufferGraphics, message,
                                width / 2 -
                                 BitmapFont.stringWidth(message, (byte) 3) /
                                2,
                                height / 2 -
                                        BitmapFont.getGlyphHeight(FONT) / 2,
                                3);

                if (layoutNew == 1)
                    g.drawRegion(buffer, 0, 0, buffer.getWidth(),
                                 buffer.getHeight(), Sprite.TRANS_ROT90, 0,
                                 0, 0);
                else
                    g.drawImage(buffer, 0, 0, 0);

                return;
            }
            Graphics g2 = bufferGraphics;
            g2.setColor(0);
            g2.fillRect(0, 0, width, height);

            try {
                switch (state) {
                    case 0: // Splash screen
                        splashText.paint(g2);

                        // Corner placement depends on the layout. In the rotated layout both
                        // corners sit at the right edge, one at the bottom and one at the top.
                        // Otherwise they sit at the bottom left and bottom right.
                        if (layoutNew == 1) {
                            g2.drawImage(cornerLeft,
                                         width - cornerLeft.getWidth() - 2,
                                         height - cornerLeft.getHeight() - 2,
                                         0);
                            g2.drawImage(cornerRight,
                                         width - cornerRight.getWidth() - 2,
                                         2, 0);
                        }
                        else {
                            g2.drawImage(cornerLeft, 2,
                                         height - cornerLeft.getHeight() - 2,
                                         0);
                            g2.drawImage(cornerRight,
                                         width - cornerRight.getWidth() - 2,
                                         height - cornerLeft.getHeight() - 2,
                                         0);
                        }
                        break;
                    case 1: // Game intro cutscene
                        // The intro sheet is a grid of 209x94 frames shown through a clip window
                        // at (56,73). The sheet is shifted so the chosen cell lands in the window.
                        // With 2 columns and 3 rows, frame 3 is column 1, row 1, so the sheet is
                        // drawn at (56-209, 73-94).
                        int x = 56, y = 73, width2 = 209, height2 = 94;
                        
                        // The area around the clip window is filled white.
                        g2.setColor(0x00FFFFFF);
                        g2.fillRect(0, 0, width, height);
                        
                        rows = bgImg.getHeight() / height2;
                        cols = bgImg.getWidth() / width2;
                        g2.setClip(x, y, width2, height2);
                        g2.drawImage(bgImg, x - (introFrame % cols) * width2,
                                     y - (introFrame / cols % rows) * height2, 0);
                        // Restores the full clip so later drawing in this buffer is not cut to the
                        // window.
                        g2.setClip(0, 0, width, height);
                        break;
                    case 2: // Title
                        // Draw order is the background, then sprites 0, 2 and 1, then image 2 at
                        // (10,-5) over them. The blinking prompt comes last.
                        g2.drawImage(menuBg, 0, 0, 0);
                        
                        g2.drawImage(ImageLoader.getImage(3, 0), posX[0],
                                     posY[0], 0);
                        g2.drawImage(ImageLoader.getImage(4, 0), posX[2],
                                     posY[2], 0);
                        g2.drawImage(ImageLoader.getImage(5, 0), posX[1],
                                     posY[1], 0);
                        g2.drawImage(ImageLoader.getImage(2, 0), 10, -5, 0);
                        
                        // String 1 is centred horizontally, with its baseline area 10 px above the
                        // bottom edge.
                        if (blink == true)
                            BitmapFont.drawString(g2, uiText.get(1),
                                            (width -
                                             BitmapFont.stringWidth(uiText.get(1),
                                                                    (byte) 3)) /
                                            2,
                                            (height -
                                                    BitmapFont.getGlyphHeight(FONT)) -
                                            10, 3);
                        break;
                    case STATE_MENU: // Menu screens
                        menu.paint(g2);
                        break;
                    
                    case STATE_WORLD:
                        world.render(g2);
                        break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Copies the finished buffer to the screen, rotated in the portrait layout.
            if (layoutNew == 1)
                g.drawRegion(buffer, 0, 0, buffer.getWidth(),
                             buffer.getHeight(), Sprite.TRANS_ROT90, 0,
                             0, 0);
            else
                g.drawImage(buffer, 0, 0, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Worked out from the intro sheet's size on each intro paint.
     */
    private int cols, rows;

    
    /**
     * Shows the loading message around building and initialising a new MenuScreen, then hides it
     * and enters the menu state even if building threw.
     */
    private void loadMenu() {
        try {
            loadMessage(true);
            System.gc();
            menu = new MenuScreen(this);
            menu.init();
        }
        catch (Exception ex) {
            loadMessage(false);
        }
        
        loadMessage(false);
        state = STATE_MENU;
    }

    
    /**
     * Frees only the menu's images and keeps the MenuScreen, so resetMenu can reload them.
     * Exceptions are ignored.
     */
    public final void releaseMenu() {
        try {
            if (menu != null)
                menu.unloadImages();

            System.gc();
        }
        catch (Exception ex) {
        }
    }

    
    /**
     * Reloads the menu images after releaseMenu or after the world has been freed, and switches to
     * the menu state.
     */
    public final void resetMenu() {
        try {
            System.gc();

            if (menu != null)
                menu.loadImages();
        }
        catch (Exception ex) {
        }
        state = STATE_MENU;
    }

    
    /**
     * Replaces the current Animation with a new initialised one behind the loading message. The
     * state becomes world even if initialisation threw.
     */
    public final void startWorld() {
        try {
            loadMessage(true);
            System.gc();
            world = new Animation(this);
            world.initialize();
        }
        catch (Exception ex) {
            loadMessage(false);
        }
        
        loadMessage(false);
        state = STATE_WORLD;
    }

    
    /**
     * Exceptions from release are printed, and world is null afterward. Later world calls
     * therefore need startWorld first.
     */
    public final void releaseWorld() {
        try {
            if (world != null) {
                try
                {
                    world.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            world = null;

            System.gc();
        }
        catch (Exception ex) {
        }
    }

    
    /**
     * In world states 4 and 6 a fresh MenuScreen is built. Otherwise the world is paused and
     * unloaded but kept for resumeWorld, and the existing menu is put in state 7. Either way the
     * canvas shows the menu.
     */
    public final void pauseWorld() {
        try {
            if (world.getState() == 4 || world.getState() == 6) {
                menu = new MenuScreen(this);
                menu.init();
            }
            else {
                if (world != null) {
                    world.pause();
                    world.unload();
                }

                System.gc();

                if (menu != null)
                    menu.setState(7);
            }
        }
        catch (Exception ex) {
        }
        
        state = STATE_MENU;
    }

    
    /**
     * Reloads the world's resources unloaded by pauseWorld before its animation resumes.
     */
    public final void resumeWorld() {
        try {
            System.gc();
            if (world != null) {
                world.reload();
                world.resumeAnimation();
            }
        }
        catch (Exception ex) {
        }
        state = STATE_WORLD;
    }

    
    /**
     * Stops music, resets the menu to state 0, saves the profile, and frees the world. It then
     * reloads the menu images, so the next stage starts from a new startWorld.
     */
    public final void retryStage() {
        clearKeys();
        
        if (enableMusic) {
            sound.stop();
            sound.pause();
        }

        menu.setState(0);
        ProfileStore.saveProfile();
        releaseWorld();
        resetMenu();
        state = STATE_MENU;
    }

    
    /**
     * Stores ProfileStore.score, not the score argument, for the current slot and stage. The
     * argument is only compared with the stage's levelValues threshold.
     */
    public final void completeLevel(int score) {
        clearKeys();
        
        if (enableMusic) {
            sound.stop();
            sound.pause();
        }

        try {
            ProfileStore.slotStageScores[ProfileStore.currentSlot][ProfileStore.currentStage] =
                    ProfileStore.score;
            ProfileStore.saveProfile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Stages run 0 to 7. Passing stage 7 wraps to stage 0 and unlocks nothing. For example,
        // with 3 open stages, passing stage 2 moves to stage 3, and since 3 <= 3 the open count
        // becomes 4.
        if (score >= levelValues[ProfileStore.currentStage]) {
            if (ProfileStore.currentStage < 7) {
                ProfileStore.currentStage++;
                // A passed stage unlocks the next one
                if (ProfileStore.slotOpenStages[ProfileStore.currentSlot] <= ProfileStore.currentStage) {
                    ProfileStore.slotOpenStages[ProfileStore.currentSlot] = ProfileStore.currentStage + 1;
                    ProfileStore.saveProfile();
                }
            }
            else
                ProfileStore.currentStage = 0;
        }

        releaseWorld();
        resetMenu();
        
        state = STATE_MENU;
        // State 13 is set after resetMenu, which itself puts the canvas in the menu state.
        menu.setState(13);
    }

    
    // Pause game activity when app is backgrounded
    protected final void hideNotify() {
        // When the app is backgrounded during play, the world is paused and the menu images are
        // reloaded, so the menu is shown on return.
        if (state == STATE_WORLD) {
            pauseWorld();
            resetMenu();
        }
        // Clears keys so that no key stays held across the hide.
        clearKeys();
        if (enableMusic || sound.isPlaying())
            if (sound != null)
                sound.pause();
    }

    
    /**
     * Starts the loop only when no thread exists. lastFrameTime is stamped so the first
     * elapsedTime is small, and lastFpsTime 0 makes the first FPS check reset the count.
     */
    protected final void showNotify() {
        clearKeys();
        if (thread == null) {
            thread = new Thread(this);
            lastFrameTime = System.currentTimeMillis();
            lastFpsTime   = 0;
            thread.start();
        }
        
        // Music is resumed here only on the title screen.
        if (state == STATE_TITLE)
        {
            if (enableMusic)
                if (sound != null) {
                    sound.resume();
                }
        }
    }
    
    
    private static boolean portrait;

    
    /**
     * Both branches do the same thing. Only 320x240 (landscape) and 240x320 (portrait) are
     * accepted, and any other size sets invalidSize and leaves portrait as it was. The layout then
     * follows portrait.
     */
    public final void sizeChanged(int width, int height) {
        if (layoutNew == 0) {
            if (width == 320 && height == 240) {
                portrait   = false;
                invalidSize = false;
            }
            else if (height == 320 && width == 240) {
                portrait   = true;
                invalidSize = false;
            }
            else
                invalidSize = true;
        }
        else {
            if (width == 320 && height == 240) {
                portrait   = false;
                invalidSize = false;
            }
            else if (height == 320 && width == 240) {
                portrait   = true;
                invalidSize = false;
            }
            else
                invalidSize = true;
        }
        if (portrait == true)
            layoutNew = 1;
        else
            layoutNew = 0;
    }
    
    /**
     * Handle key press events
     */
    public final void keyPressed(int keyCode) {
        // keysPressed keeps only the latest press, while keysHeld collects every key until it is
        // released or cleared.
        if (!invalidSize) {
            keysPressed = mapKeyCode(keyCode);
            keysHeld |= keysPressed;
        }
    }

    
    /**
     * Handle key release events
     */
    public final void keyReleased(int keyCode) {
        // Removes the released key's bits from the held set.
        if (!invalidSize) {
            keysReleased = mapKeyCode(keyCode);
            keysHeld &= ~keysReleased;
        }
    }
    
    /**
     * Map raw key codes to our input bitmask
     * Rotated and unrotated layouts map the direction and number keys differently
     */
    private static int mapKeyCode(int keyCode) {
        int mapped = 0;
        
        // The two tables differ only for codes -4 to -1 and for the digit keys 2, 4, 6 and 8
        // (codes 50, 52, 54, 56). Those get different masks in the rotated layout, and every other
        // code maps the same in both.
        if (layoutNew == 1) {
            switch (keyCode) {
            case -44:
                mapped = 8388608;
                break;
            case -43:
                mapped = 16777216;
                break;
            case -37:
                mapped = 4194304;
                break;
            case -36:
                mapped = 2097152;
                break;
            case -22:
                mapped = 524288;
                break;
            case -11:
                mapped = 1048576;
                break;
            case -7:
                mapped = 262144;
                break;
            case -6:
                mapped = 131072;
                break;
            case -5:
                mapped = 16;
                break;
            case -4:
                mapped = 1;
                break;
            case -3:
                mapped = 2;
                break;
            case -2:
                mapped = 4;
                break;
            case -1:
                mapped = 8;
                break;
            case 35:
                mapped = 65536;
                break;
            case 42:
                mapped = 32768;
                break;
            case 48:
                mapped = 32;
                break;
            case 49:
                mapped = 64;
                break;
            case 50:
                mapped = 512;
                break;
            case 51:
                mapped = 256;
                break;
            case 52:
                mapped = 8192;
                break;
            case 53:
                mapped = 1024;
                break;
            case 54:
                mapped = 128;
                break;
            case 55:
                mapped = 4096;
                break;
            case 56:
                mapped = 2048;
                break;
            case 57:
                mapped = 16384;
                break;
            }
        }
        else {
            switch (keyCode) {
            case -44:
                mapped = 8388608;
                break;
            case -43:
                mapped = 16777216;
                break;
            case -37:
                mapped = 4194304;
                break;
            case -36:
                mapped = 2097152;
                break;
            case -22:
                mapped = 524288;
                break;
            case -11:
                mapped = 1048576;
                break;
            case -7:
                mapped = 262144;
                break;
            case -6:
                mapped = 131072;
                break;
            case -5:
                mapped = 16;
                break;
            case -4:
                mapped = 4;
                break;
            case -3:
                mapped = 8;
                break;
            case -2:
                mapped = 2;
                break;
            case -1:
                mapped = 1;
                break;
            case 35:
                mapped = 65536;
                break;
            case 42:
                mapped = 32768;
                break;
            case 48:
                mapped = 32;
                break;
            case 49:
                mapped = 64;
                break;
            case 50:
                mapped = 128;
                break;
            case 51:
                mapped = 256;
                break;
            case 52:
                mapped = 512;
                break;
            case 53:
                mapped = 1024;
                break;
            case 54:
                mapped = 2048;
                break;
            case 55:
                mapped = 4096;
                break;
            case 56:
                mapped = 8192;
                break;
            case 57:
                mapped = 16384;
                break;
            }
            
        }
        // Bit 31 is added to every result, so an unmapped code returns exactly 0x80000000.
        return mapped | 0x80000000;
    }

    
    /**
     * Check if key is currently held down
     */
    public static boolean isKeyHeld(int mask) {
        // True if any bit of the mask is held, so a mask of several keys tests whether any of them
        // is held.
        if ((keysHeld & mask) != 0)
            return true;
        return false;
    }

    
    /**
     * Check if key was just pressed this frame
     */
    public static boolean isKeyPressed(int mask) {
        // True if any bit of the mask is in the latest press. Bits stay set until clearKeyPressed,
        // clearKeys or the next press.
        if ((keysPressed & mask) != 0)
            return true;
        return false;
    }

    
    /**
     * Clear key press state for specific key
     */
    public static void clearKeyPressed(int mask) {
        // Clears only the given bits of the latest press and leaves the held keys alone.
        keysPressed &= ~mask;
    }

    
    /**
     * Clear all key states
     */
    public static void clearKeys() {
        keysPressed = 0;
        keysHeld = 0;
        keysReleased = 0;
    }

    
    // Show or hide the loading message
    private void loadMessage(boolean show) {
        // The text comes from string 33 on every call. repaint only requests a paint, and each
        // call also starts a new GameLoop.
        showingMessage = show;
        message = UiText.getInstance().get(33);
        
        repaint();
        (new GameLoop(this)).start();
    }
}
