/*
 * Runs the game's menus as one state machine on a 320 by 240 screen: main menu, options, pause,
 * text pages, profile slots, name entry, slot art choice, stage selection and confirmation
 * prompts. The integer field state picks the branch in update, handleInput and paint, and setState
 * is the only place that changes it, preparing list mode, box, selection and corner icons for the
 * new screen. init must run once before any other call, since it builds the item arrays and title
 * animation, loads images and enters state 0. Every list screen shares selectedIndex, itemCount,
 * scrollOffset, windowEnd and maxVisible: layoutItems and updateScroll keep the visible window and
 * drawItems renders it. Choices go to ProfileStore and to the sound and music flags on GameCanvas,
 * and leaving the menus goes through gameCanvas calls such as startWorld or resumeWorld, or the
 * application quit.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screens are numbered states: 0 main menu, 1 and 4 scrolling text pages, 3 options, 6 exit
 * prompt, 7 pause, 8 a dialog screen whose back key returns to options, 9 quit-to-menu prompt, 10
 * name entry, 11 a message, 12 credits, 13 stage selection, 14 stage description, 15 profile list,
 * 16 slot art choice and 17 delete prompt.
 */
public final class MenuScreen {
// Menu modes
private static final int MENU_MODE_VERTICAL_LIST       = 1000;
private static final int MENU_MODE_GRID                = 1001;
private static final int MENU_MODE_HORIZONTAL_SELECTOR = 1003;
private static final int MENU_MODE_SLOT_STATUS_HORIZONTAL = 1002;

// -----------------------------------------------------------------------------
// Member fields
private GameCanvas gameCanvas;
/* ── menu item arrays ──────────────────────────────────────────────────────── */
private String[] mainMenuItems = null;
private String[] optionItems = null;
private String[] pauseItems = null;    // Pause menu items
private String[] stageLabels = null;        // Stage labels
private String[] profileLabels = null;    // Profile slot labels

/* ── background / decorative images ──────────────────────────────────────── */
private Image background = null;
private Image stageBackground = null;
private Image cursorImage = null;

// Markers above and below the selected letter in name entry
private Image downArrow;
private Image upArrow;

// Horizontal selector arrows (sprite sheets with 5 frames)
private Image leftArrow;
private Image rightArrow;

private Animator titleAnimation;

// Corner icons
private Image cornerIcon0;
private Image cornerIcon1;
private Image cornerIcon2;
private Image cornerIcon4;

/* ── stage icon images ───────────────────────────────────────────────────── */
private Image[] slotImagesActive;   // Unlocked stage icons
private Image[] slotImagesLocked;   // Locked stage icons

/**
 * Static, so the current sound and music captions are shared beyond this instance; setState and
 * the quit branch copy them into optionItems and pauseItems so both menus show the same toggle
 * state.
 */
private static String soundToggleLabel;
private static String musicToggleLabel;

/* ── UI state variables ────────────────────────────────────────────────────── */
private String statusText = "";           // Title text displayed at the top
private String stageNumberText;
private int leftCornerIconIndex;
private int rightCornerIconIndex;

private ScrollingText dialog;

/* ── localization ─────────────────────────────────────────────────────────── */
private UiText strings;          // Localized strings
/**
 * Starts at -1, which matches no branch in update, handleInput or paint, until init calls
 * setState(0).
 */
private int state = -1;
private int itemSpacing = 6;
/**
 * selectedIndex is the highlighted row in vertical and stage lists, modeIndex the main menu
 * choice, and scrollOffset through windowEnd the first and last visible rows. maxVisible is the
 * last row index that fits the box, so a window holds maxVisible + 1 rows.
 */
private int selectedIndex = 0;
private int modeIndex     = 0;
private int stageNumber    = 0;
private int slotNumber     = 0;
private int itemCount;
private int windowEnd;
private int menuMode      = MENU_MODE_VERTICAL_LIST;
private int drawY;
private int maxVisible;
private int scrollOffset  = 0;
private Rect boxRect;     // Current menu box dimensions (x, y, w, h)

// Left/right arrows of the slot selection screen
private Image slotLeftArrow;
private Image slotRightArrow;

/* ── Level-score bar ───────────────────────────────────────────────────────── */
private Image barBackground;
private Image barFill;

/**
 * Time of the last accepted sound toggle, shared by the options and pause menus; a press within
 * 200 ms of it is ignored.
 */
private long lastTapTime;
private long tapElapsed;

/**
 * String ids of the stage descriptions shown in state 14, indexed by ProfileStore.currentStage;
 * stage 0 uses 61 and stages 1 to 7 use 71 to 77.
 */
private int[] stageLabelIds = { 61, 71, 72, 73, 74, 75, 76, 77 };
private int   segmentWidth;

// array of per-slot animations (used when rendering slot sprites)
private Animator[] slotAnimations;

// Slot preview art
private Image[] slotPreviews;

private Image screenBackground;

private int prevIndex = 0;
private int nextIndex = 0;
private int textOffsetX = 0;

/**
 * Name entry keeps six cells: nameBuffer holds the shown characters, charIndices the position of
 * each cell in charset, and cursorIndex the edited cell from 0 to 5. Charset index 0 is the
 * underscore that marks an empty cell, followed by A to Z, 27 entries in all.
 */
private StringBuffer nameBuffer;  // Player name input
private int cursorIndex;
private StringBuffer charset = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
private int[] charIndices = new int[6];
private ScrollingText titleDialog;
private ScrollingText footerDialog;
private int nameBoxX;
private int nameBoxY;

/**
 * Only stores the canvas and fetches label strings; the menu arrays, images and title animation
 * are built later by init.
 */
public MenuScreen(GameCanvas gameCanvas) {
    this.gameCanvas = gameCanvas;
    strings = UiText.getInstance();
    soundToggleLabel = strings.get(40);
    musicToggleLabel = strings.get(41);
}

/**
 * Builds every menu item array from localized string ids, loads saved profiles for the slot
 * labels, builds the title animation, allocates the stage icon arrays and loads images, then
 * enters state 0. The order matters: loadImages fills slotImagesActive and slotImagesLocked, so
 * both arrays must exist first, and setState(0) needs mainMenuItems for layoutItems.
 */
public final void init() {
    // Text items for menus
    mainMenuItems = new String[5];
    mainMenuItems[0] = strings.get(9);
    mainMenuItems[1] = strings.get(10);
    mainMenuItems[2] = strings.get(12);
    mainMenuItems[3] = strings.get(14);
    mainMenuItems[4] = strings.get(15);

    optionItems = new String[2];
    // The sound caption is string 40 when enabled and 41 when disabled; music uses 42 and 43. The
    // same pairs are used when toggling in handleInput.
    if (GameCanvas.enableSound) soundToggleLabel = strings.get(40);
    else soundToggleLabel = strings.get(41);
    if (GameCanvas.enableMusic) musicToggleLabel = strings.get(42);
    else musicToggleLabel = strings.get(43);

    optionItems[0] = soundToggleLabel;
    optionItems[1] = musicToggleLabel;

    // Pause menu items with sound/music toggle labels
    pauseItems = new String[4];
    pauseItems[0] = strings.get(19);
    pauseItems[1] = soundToggleLabel;
    pauseItems[2] = musicToggleLabel;
    pauseItems[3] = strings.get(20);

    // Stage labels for stage selection
    stageLabels = new String[8];
    for (int i = 0; i < stageLabels.length; i++) {
        // Each label is string 63 followed by the 1-based number, so index 0 reads as that label
        // plus 1 and index 7 as that label plus 8.
        stageLabels[i] = strings.get(63) + (i + 1);
    }
    ProfileStore.loadProfile();
    // profileLabels refers to the array held by ProfileStore; setState(15) reloads and reads it
    // again so the list shows slots saved or cleared since.
    profileLabels = ProfileStore.slotLabels;

    boxRect = GameConstants.mainMenuRect;

    // Title animation from a two-frame sprite sheet
    Image heroImage = ImageLoader.getImage(ImageLoader.TITLE_ANIM, 1);

    // The sheet holds two frames side by side, so each frame is half the image width; a
    // 200-pixel-wide image gives 100-pixel frames.
    int animFrameWidth  = heroImage.getWidth() / 2;
    int animFrameHeight = heroImage.getHeight();

    SpriteSheet heroSheet = new SpriteSheet(1);

    // Sequence 0: idle
    heroSheet.addFrame(heroImage,
        new int[] {100, 100},
        new int[] {animFrameWidth, animFrameWidth},
        new int[] {animFrameHeight, animFrameHeight},
        new int[] {1});

    // Sequence 1: played while scrolling
    heroSheet.addFrame(heroImage,
        new int[] {100, 100},
        new int[] {animFrameWidth, animFrameWidth},
        new int[] {animFrameHeight, animFrameHeight},
        new int[] {1, 0, 1});

    titleAnimation = new Animator(heroSheet, 0, 0);

    // Sequence 0 is the single idle frame 1; handleInput switches to sequence 1 on each selector
    // step and update switches back after it loops once.
    titleAnimation.setSequence(0, true);

    slotImagesActive = new Image[8];
    slotImagesLocked = new Image[8];

    // Force garbage collection before loading graphics
    System.gc();
    loadImages();
    setState(0);
}

public final void loadImages() {
    cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);

    // Left/right arrows for horizontal selection mode
    leftArrow = ImageLoader.getImage(ImageLoader.LEFT_ARROWS, 1);
    rightArrow = ImageLoader.getImage(ImageLoader.RIGHT_ARROWS, 1);
    // The main menu background is requested here but not stored; paint in state 0 asks ImageLoader
    // for it on each call.
    ImageLoader.getImage(ImageLoader.MENU_BACKGROUND, 1);
    background = ImageLoader.getImage(ImageLoader.SCREEN_BACKGROUND, 1);
    stageBackground = ImageLoader.getImage(ImageLoader.STAGE_BACKGROUND, 1);

    // Name entry markers
    upArrow = ImageLoader.getImage(ImageLoader.NAME_MARKER_TOP, 1);
    downArrow = ImageLoader.getImage(ImageLoader.NAME_MARKER_BOTTOM, 1);

    // Corner icons
    cornerIcon0 = ImageLoader.getImage(ImageLoader.SOFTKEY_0, 1);
    cornerIcon1 = ImageLoader.getImage(ImageLoader.SOFTKEY_1, 1);
    cornerIcon2 = ImageLoader.getImage(ImageLoader.SOFTKEY_2, 1);
    cornerIcon4 = ImageLoader.getImage(ImageLoader.SOFTKEY_4, 1);

    // Progress bar segments (empty, filled)
    barBackground = ImageLoader.getImage(ImageLoader.BAR_EMPTY, 1);
    barFill = ImageLoader.getImage(ImageLoader.BAR_FULL, 1);

    // Unlocked stage icons
    slotImagesActive[0] = ImageLoader.getImage(ImageLoader.STAGE_ICON_1, 1);
    slotImagesActive[1] = ImageLoader.getImage(ImageLoader.STAGE_ICON_2, 1);
    slotImagesActive[2] = ImageLoader.getImage(ImageLoader.STAGE_ICON_3, 1);
    slotImagesActive[3] = ImageLoader.getImage(ImageLoader.STAGE_ICON_4, 1);
    slotImagesActive[4] = ImageLoader.getImage(ImageLoader.STAGE_ICON_5, 1);
    slotImagesActive[5] = ImageLoader.getImage(ImageLoader.STAGE_ICON_6, 1);
    slotImagesActive[6] = ImageLoader.getImage(ImageLoader.STAGE_ICON_7, 1);
    slotImagesActive[7] = ImageLoader.getImage(ImageLoader.STAGE_ICON_8, 1);

    // Locked stage icons (the first stage is never locked)
    slotImagesLocked[0] = null;
    // Stage 0 has no locked icon; drawItems checks for null before drawing one, and stage 0 takes
    // the locked branch only when the profile has no open stage.
    slotImagesLocked[1] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_2, 1);
    slotImagesLocked[2] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_3, 1);
    slotImagesLocked[3] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_4, 1);
    slotImagesLocked[4] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_5, 1);
    slotImagesLocked[5] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_6, 1);
    slotImagesLocked[6] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_7, 1);
    slotImagesLocked[7] = ImageLoader.getImage(ImageLoader.STAGE_LOCKED_8, 1);
    ImageLoader.getImage(ImageLoader.STAGE_CURSOR, 1);
}

/**
 * Advances only what the current screen animates: the title animation on the main menu, the text
 * scroller on text pages, stage description and credits, and the highlighted slot animation in
 * state 16. Other states change only on key presses.
 */
public final void update(long updateTime) {
    switch (state) {
        case 0: {
            // Return the title animation to its idle sequence once it has played
            titleAnimation.update();
            // Once getLoopCount reports a completed loop, sequence 0 is set again, so the scroll
            // sequence started by handleInput plays through once before drawItems shows the
            // selector arrows again.
            if (titleAnimation.getLoopCount() > 0) {
                titleAnimation.setSequence(0, true);
            }
            return;
        }
        case 1:
        case 4:
        case 14: {
            if (dialog != null) {
                dialog.update(updateTime);
            }
            return;
        }
        case 3:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
            return;
        case 12: {
            // The credits scroller is created in handleInput just before setState(12), so dialog
            // is set on entry to this state.
            dialog.update(updateTime);
            return;
        }
        case 16: {
            // Only the highlighted slot animates; the other two keep their current frame while
            // drawn.
            slotAnimations[selectedIndex].update();
            break;
        }
        default:
            break;
    }
}

/**
 * Reads key flags from GameCanvas for the current state and reacts once per call; most branches
 * end with GameCanvas.clearKeys so a press is handled a single time. The text scroller states 1,
 * 4, 12 and 14 pass keys to dialog.readKeys first and do not clear every flag on each call.
 */
public final void handleInput() {
    switch (state) {
        case 0: {
            // Main menu: horizontal selector
            if (menuMode == MENU_MODE_HORIZONTAL_SELECTOR) {
                // Key 8 or 512 steps back and 4 or 2048 steps forward, both wrapping: with five
                // items, stepping back from 0 selects 4 and forward from 4 selects 0. Each step
                // also restarts title sequence 1, which hides the arrows until it finishes.
                if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(512)) {
                    titleAnimation.setSequence(1, true);
                    if (modeIndex > 0) {
                        modeIndex--;
                        updateScroll();
                    } else {
                        // Wrap to last option
                        modeIndex = itemCount - 1;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(2048)) {
                    titleAnimation.setSequence(1, true);
                    if (modeIndex < itemCount - 1) {
                        modeIndex++;
                        updateScroll();
                    } else {
                        // Wrap back to first option
                        modeIndex = 0;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024)) {
                    // modeIndex picks the action: 0 opens the profile list, 1 and 3 open text
                    // pages in textRect, 2 the options menu and 4 the exit prompt. States 1, 4 and
                    // 6 have no setState branch, so the box, dialog, title and corner icons are
                    // set here after the call.
                    switch (modeIndex) {
                        case 0: {
                            openProfileList();
                            break;
                        }
                        case 1: {
                            setState(1);
                            boxRect = GameConstants.textRect;
                            this.dialog = new ScrollingText(strings.get(31), (byte) 2, boxRect.x, boxRect.y, boxRect.width, boxRect.height);
                            statusText = strings.get(10);
                            rightCornerIconIndex = 2;
                            leftCornerIconIndex = -1;
                            break;
                        }
                        case 2: {
                            setState(3);
                            break;
                        }
                        case 3: {
                            setState(4);
                            boxRect = GameConstants.textRect;
                            String string = "" + strings.get(0);
                            // The page text is string 0, a separator, the letter v with the
                            // MIDlet-Version application property, then string 32.
                            String version = GameMIDlet.instance.getAppProperty("MIDlet-Version");
                            string = string + " |" + "v" + version + strings.get(32);
                            dialog = new ScrollingText(string, (byte) 2, boxRect.x, boxRect.y, boxRect.width, boxRect.height);
                            dialog.align = 0;
                            statusText = strings.get(14);
                            leftCornerIconIndex = -1;
                            rightCornerIconIndex = 2;
                            break;
                        }
                        case 4: {
                            setState(6);
                            this.dialog = new ScrollingText(strings.get(38), (byte) 3, 320);
                            // The prompt is centred on the 320 by 240 screen from its measured
                            // size; a dialog 200 wide and 60 high lands at 60, 90.
                            dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);
                            leftCornerIconIndex = 0;
                            rightCornerIconIndex = 1;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

            // Clears every key flag, including ones not handled above, so the same press is not
            // read again by the next call.
            GameCanvas.clearKeys();
            return;
        }
        case 1: {
            if (dialog != null) {
                dialog.readKeys();
            }
            if (GameCanvas.isKeyPressed(262144)) {
                setState(0);
                dialog = null;
                GameCanvas.clearKeyPressed(262144);
            }
            return;
        }
        case 3: {
            // Options menu
            if (GameCanvas.isKeyPressed(262144)) {
                setState(0);
            } else if (menuMode == MENU_MODE_VERTICAL_LIST) {
                if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(128)) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        updateScroll();
                    } else {
                        selectedIndex = itemCount - 1;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8192)) {
                    if (selectedIndex < itemCount - 1) {
                        selectedIndex++;
                        updateScroll();
                    } else {
                        selectedIndex = 0;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024)) {
                    switch (selectedIndex) {
                        case 0: { // Toggle sound, ignoring repeats within 200 ms
                            // Sound toggles only if more than 200 ms passed since the last
                            // accepted toggle, so two presses 150 ms apart change it once. Turning
                            // sound on also calls gameCanvas.sound.playLooped with sound 1.
                            tapElapsed = System.currentTimeMillis() - lastTapTime;
                            if (tapElapsed > 200L) {
                                if (GameCanvas.enableSound) {
                                    GameCanvas.enableSound = false;
                                    soundToggleLabel = strings.get(41);
                                    optionItems[0] = soundToggleLabel;
                                    lastTapTime = System.currentTimeMillis();
                                    break;
                                }
                                GameCanvas.enableSound = true;
                                soundToggleLabel = strings.get(40);
                                optionItems[0] = soundToggleLabel;
                                gameCanvas.sound.playLooped((byte) 1, 1);
                                lastTapTime = System.currentTimeMillis();
                            }
                            break;
                        }
                        case 1: { // Toggle music
                            // Music toggles on each press with no time check: turning it off stops
                            // gameCanvas.sound, turning it on calls GameUtil.playMusic(100).
                            if (GameCanvas.enableMusic) {
                                GameCanvas.enableMusic = false;
                                musicToggleLabel = strings.get(43);
                                optionItems[1] = musicToggleLabel;
                                gameCanvas.sound.stop();
                                break;
                            }
                            GameCanvas.enableMusic = true;
                            musicToggleLabel = strings.get(42);
                            optionItems[1] = musicToggleLabel;
                            GameUtil.playMusic(100);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            GameCanvas.clearKeys();
            return;
        }
        case 4: {
            if (dialog != null) {
                dialog.readKeys();
            }
            if (GameCanvas.isKeyPressed(262144)) {
                setState(0);
                dialog = null;
            }
            return;
        }
        case 6: {
            // Exit confirmation: show the credits scroller
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
                // Confirming the exit prompt loads the credits background into screenBackground
                // and builds the credits text from string 51, the version property and string 52.
                screenBackground = ImageLoader.getImage(ImageLoader.MENU_BACKGROUND, 1);

                String credits = strings.get(51);
                credits += "|v";
                credits += GameMIDlet.instance.getAppProperty("MIDlet-Version");
                credits += strings.get(52);

                dialog = new ScrollingText(credits, (byte) 1, 0, 20, 320, 200);

                dialog.autoScroll = true;
                dialog.colorIndex = GameConstants.creditsFont;
                dialog.direction = 1;
                dialog.scrollOffset = -dialog.height;
                dialog.wrapped = false;
                leftCornerIconIndex = 0;
                rightCornerIconIndex = -1;

                // setState clears the key flags, so the check for 262144 below sees nothing and
                // the new credits state is not undone in the same call. Confirming in state 12
                // then quits the application.
                setState(12);
            }
            if (GameCanvas.isKeyPressed(262144)) {
                setState(0);
            }
            GameCanvas.clearKeys();
            return;
        }
        case 7: {
            // Pause menu
            if (!GameCanvas.isKeyPressed(262144) && menuMode == MENU_MODE_VERTICAL_LIST) {
                // Pause navigation wraps like the options list; while 262144 is set the whole list
                // step is skipped, and no branch here leaves the pause menu on that key.
                if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(128)) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        updateScroll();
                    } else {
                        // Wrap to last item
                        selectedIndex = itemCount - 1;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8192)) {
                    if (selectedIndex < itemCount - 1) {
                        selectedIndex++;
                        updateScroll();
                    } else {
                        // Wrap to first item
                        selectedIndex = 0;
                        updateScroll();
                    }
                } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024)) {
                    switch (selectedIndex) {
                        case 0: // Resume game
                            gameCanvas.releaseMenu();
                            gameCanvas.resumeWorld();
                            break;
                        case 1: // Toggle sound
                            tapElapsed = System.currentTimeMillis() - lastTapTime;
                            if (tapElapsed > 200L) {
                                if (GameCanvas.enableSound) {
                                    GameCanvas.enableSound = false;
                                    soundToggleLabel = strings.get(41);
                                    pauseItems[1] = soundToggleLabel;
                                    lastTapTime = System.currentTimeMillis();
                                    break;
                                }
                                GameCanvas.enableSound = true;
                                soundToggleLabel = strings.get(40);
                                pauseItems[1] = soundToggleLabel;
                                gameCanvas.sound.playLooped((byte) 1, 1);
                                lastTapTime = System.currentTimeMillis();
                            }
                            break;
                        case 2: // Toggle music
                            if (GameCanvas.enableMusic) {
                                GameCanvas.enableMusic = false;
                                musicToggleLabel = strings.get(43);
                                pauseItems[2] = musicToggleLabel;
                                gameCanvas.sound.stop();
                                break;
                            }
                            GameCanvas.enableMusic = true;
                            musicToggleLabel = strings.get(42);
                            pauseItems[2] = musicToggleLabel;
                            GameUtil.playMusic(100);
                            break;
                        case 3: // Quit confirmation
                            // Choosing quit opens a centred prompt and moves to state 9, whose
                            // confirm returns to the main menu and whose 262144 key returns here.
                            dialog = new ScrollingText(strings.get(49), (byte) 3, 320);
                            dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);
                            leftCornerIconIndex = 0;
                            rightCornerIconIndex = 1;
                            setState(9);
                            break;
                        default:
                            break;
                    }
                }
            }
            GameCanvas.clearKeys();
            return;
        }
        case 8: {
            if (GameCanvas.isKeyPressed(262144)) {
                setState(3);
                leftCornerIconIndex = 0;
                rightCornerIconIndex = 2;
            }
            GameCanvas.clearKeys();
            return;
        }
        case 9: {
            // Quit to main menu
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
                // The options list gets the current captions before the menu resets; setState(0)
                // runs before the world is released and the menu reset on the canvas, and its key
                // clear makes the 262144 check below find nothing.
                optionItems[0] = soundToggleLabel;
                optionItems[1] = musicToggleLabel;
                setState(0);
                gameCanvas.releaseWorld();
                gameCanvas.resetMenu();
            }
            if (GameCanvas.isKeyPressed(262144)) {
                setState(7);
            }
            GameCanvas.clearKeys();
            return;
        }
        case 10:
            handleNameInput();
            GameCanvas.clearKeys();
            return;
        case 11:
            GameCanvas.clearKeys();
            return;
        case 12: {
            if (dialog != null) {
                dialog.readKeys();
            }
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
                GameMIDlet.instance.quit();
            }
            return;
        }
        case 13: {
            // Stage selection
            if (GameCanvas.isKeyPressed(262144)) {
                setState(0);
            } else if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(128) || GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(512)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    updateScroll();
                } else {
                    selectedIndex = itemCount - 1;
                    updateScroll();
                }
                // stageNumber follows the selection so paint shows the badge and number for any
                // highlighted stage, locked ones included; only confirming is restricted.
                stageNumber = selectedIndex;
            } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(2048)) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                    updateScroll();
                } else {
                    selectedIndex = 0;
                    updateScroll();
                }
                stageNumber = selectedIndex;
            } else if ((GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024))
                    && selectedIndex < ProfileStore.slotOpenStages[ProfileStore.currentSlot]) {
                // Only unlocked stages can be chosen
                ProfileStore.currentStage = selectedIndex;
                // With slotOpenStages at 3 for the current slot, stages 0, 1 and 2 can be
                // confirmed and a press on stage 3 or above does nothing. The choice is stored in
                // ProfileStore.currentStage before state 14 builds its description from it.
                setState(14);
            }
            GameCanvas.clearKeys();
            return;
        }
        case 14: {
            if (dialog != null) {
                dialog.readKeys();
            }
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
                dialog = null;
                gameCanvas.releaseMenu();
                // Confirming the description drops the dialog, releases the menu and starts the
                // world; the menu itself stays in state 14.
                gameCanvas.startWorld();
                GameCanvas.clearKeys();
            }
            return;
        }
        case 15: {
            // Profile slot list
            if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(128)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    updateScroll();
                } else {
                    selectedIndex = itemCount - 1;
                    updateScroll();
                }
                slotNumber = selectedIndex;
            } else if (GameCanvas.isKeyPressed(2) || GameCanvas.isKeyPressed(8192)) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                    updateScroll();
                } else {
                    selectedIndex = 0;
                    updateScroll();
                }
                slotNumber = selectedIndex;
            } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024)) {
                try {
                    // Store which slot we're working with
                    ProfileStore.currentSlot = selectedIndex;
                    // The stage selection opens on the profile's last open stage
                    if (ProfileStore.slotOpenStages[ProfileStore.currentSlot] - 1 < 8) {
                        // The stage list opens on the last open stage: an open count of 3 gives
                        // stage 2, while a count whose stage index would be 8 or more, such as 9,
                        // falls back to stage 0.
                        ProfileStore.currentStage = ProfileStore.slotOpenStages[ProfileStore.currentSlot] - 1;
                    } else {
                        ProfileStore.currentStage = 0;
                    }
                    // Slot state 1 means a saved profile and goes to stage selection; any other
                    // state starts a new profile through name entry, then slot art choice, which
                    // saves it.
                    if (ProfileStore.getSlotState(ProfileStore.currentSlot) == 1) {
                        // Existing profile: go to stage selection
                        setState(13);
                        GameState.howToPlayCount = 3;
                        cursorImage = ImageLoader.getImage(ImageLoader.STAGE_CURSOR, 1);
                    } else {
                        // New profile: enter a name
                        setState(10);
                    }
                } catch (Exception e) {
                    // A failure while reading the slot is only printed, and the profile list stays
                    // on screen.
                    e.printStackTrace();
                }
            } else if (GameCanvas.isKeyPressed(262144)) {
                // Key 262144 makes the highlighted slot current and opens the delete prompt; state
                // 17 clears that slot on confirm.
                ProfileStore.currentSlot = selectedIndex;
                setState(17);
            }
            GameCanvas.clearKeys();
            return;
        }
        case 16: {
            // Slot selection for a new profile
            if (GameCanvas.isKeyPressed(8) || GameCanvas.isKeyPressed(512)) {
                // No updateScroll here: the three slot art entries are not a scrolling list, and
                // the selection wraps between 0 and 2.
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = itemCount - 1;
                }
            } else if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(2048)) {
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
            } else if (GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(1024)) {
                // Release this screen's images, then save the new profile
                slotLeftArrow = null;
                // On confirm each image and animation loaded for this screen is dropped and
                // released from ImageLoader before saving; re-entering state 16 rebuilds them in
                // setState, which update and drawSlotSelect rely on.
                ImageLoader.releaseImage(ImageLoader.SLOT_LEFT_ARROW, 1);
                slotRightArrow = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_RIGHT_ARROW, 1);
                slotAnimations[0] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_ANIM_1, 1);
                slotAnimations[1] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_ANIM_2, 1);
                slotAnimations[2] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_ANIM_3, 1);
                slotAnimations = null;
                slotPreviews[0] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_PREVIEW_1, 1);
                slotPreviews[1] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_PREVIEW_2, 1);
                slotPreviews[2] = null;
                ImageLoader.releaseImage(ImageLoader.SLOT_PREVIEW_3, 1);
                System.gc();
                // The chosen index is saved as the slot's art together with state 1, the name from
                // name entry and the slot's current open stage count; setState(15) then reloads
                // the list so the new label appears.
                ProfileStore.slotCharacters[ProfileStore.currentSlot] = selectedIndex;
                ProfileStore.setSlot(ProfileStore.currentSlot, 1, ProfileStore.playerName,
                        ProfileStore.slotOpenStages[ProfileStore.currentSlot], selectedIndex);
                setState(15);
            }
            GameCanvas.clearKeys();
            return;
        }
        case 17: {
            // Delete profile confirmation
            if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024)) {
                // Both keys return to the profile list; confirm also clears the current slot.
                setState(15);
                ProfileStore.clearSlot(ProfileStore.currentSlot);
            } else if (GameCanvas.isKeyPressed(262144)) {
                setState(15);
            }
            GameCanvas.clearKeys();
            break;
        }
        default:
            break;
    }
}

// Opens the profile slot list from the main menu
private void openProfileList() {
    // Entered from the main menu's first choice; the profile list is set up entirely in
    // setState(15).
    setState(15);
}

/**
 * Clears the screen to black, then draws the current state's background, content and corner icons.
 * Titles are centred with font 1 at y 10: a title 100 pixels wide starts at x 110. States with no
 * branch, such as the initial -1, show only the black screen.
 */
public final void paint(Graphics dialogue) {

    // Clear screen
    dialogue.setColor(0x000000);
    dialogue.fillRect(0, 0, 320, 240);

    switch (state) {
        case 0: {
            dialogue.drawImage(ImageLoader.getImage(ImageLoader.MENU_BACKGROUND, 1), 0, 0, 0);

            // Title animation centred at the top
            titleAnimation.draw(dialogue, 160 - titleAnimation.getFrameWidth() / 2, 0);

            // setState(0) set the horizontal selector mode, so only modeIndex's item and the
            // arrows appear in mainMenuRect.
            drawItems(dialogue, mainMenuItems, menuMode, 2, boxRect);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 1: {
            dialogue.drawImage(background, 0, 0, 0);

            dialog.paint(dialogue);

            // Title text
            BitmapFont.drawString(dialogue, statusText,
                (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 3: {
            dialogue.drawImage(background, 0, 0, 0);

            BitmapFont.drawString(dialogue, statusText,
                (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);
            drawItems(dialogue, optionItems, menuMode, 2, boxRect);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 4: {
            dialogue.drawImage(background, 0, 0, 0);

            try {
                dialog.paint(dialogue);
            } catch (Exception dialogException) {
                dialogException.printStackTrace();
            }

            BitmapFont.drawString(dialogue, statusText,
                (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 6:
        case 8:
        case 9:
        case 11:
        case 17: {
            dialogue.setColor(0x000000);
            dialogue.fillRect(0, 0, 320, 240);

            dialogue.drawImage(background, 0, 0, 0);

            // These states draw the shared dialog over the background, so dialog must be set
            // before any of them is painted.
            dialog.paint(dialogue);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 7: {
            dialogue.drawImage(background, 0, 0, 0);

            BitmapFont.drawString(dialogue, statusText,
                (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);
            drawItems(dialogue, pauseItems, menuMode, 2, boxRect);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 10: {
            // Name entry: six letter boxes with markers above and below the cursor
            dialogue.drawImage(background, 0, 0, 0);
            titleDialog.paint(dialogue);
            // Six cells as wide as the marker image are centred: a 24-pixel marker puts the row at
            // x 88 and makes it 144 wide. The markers sit above and below the white strip at y
            // 120, shifted by the cursor cell.
            nameBoxX = (320 - upArrow.getWidth() * 6) / 2;
            nameBoxY = 120 - upArrow.getHeight();
            dialogue.drawImage(upArrow, nameBoxX + cursorIndex * upArrow.getWidth(), nameBoxY - 3, 0);
            dialogue.drawImage(downArrow, nameBoxX + cursorIndex * downArrow.getWidth(),
                    120 + BitmapFont.getGlyphHeight(3) + 3, 0);
            dialogue.setColor(0xFFFFFF);
            dialogue.fillRect(nameBoxX, 120, upArrow.getWidth() * 6, BitmapFont.getGlyphHeight(3));
            for (int i = 0; i < nameBuffer.length(); i++) {
                // Each character is centred in its cell: in 24-pixel cells a 10-pixel glyph in
                // cell 2 draws at nameBoxX + 7 + 48.
                BitmapFont.drawChar(nameBuffer.charAt(i), (byte) 3,
                        nameBoxX + (upArrow.getWidth() - BitmapFont.charWidth(nameBuffer.charAt(i), (byte) 3)) / 2
                                + i * upArrow.getWidth(),
                        120);
            }
            footerDialog.paint(dialogue);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 12: {
            dialogue.setColor(0x000000);
            dialogue.fillRect(0, 0, 320, 240);

            dialogue.drawImage(screenBackground, 0, 0, 0);

            // screenBackground is loaded only when the exit prompt is confirmed, which is the one
            // call that enters this state.
            dialog.paint(dialogue);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 13: {
            dialogue.drawImage(stageBackground, 0, 0, 0);

            // The badge frame is chosen by stageNumber and the number shown is one more, so
            // highlighting stage 0 shows 1; the number is centred in badgeRect with font 8.
            GameUtil.drawFrame(dialogue, ImageLoader.getImage(ImageLoader.BADGE, 1),
                stageNumber,
                GameConstants.badgeRect.x, GameConstants.badgeRect.y, GameConstants.badgeRect.width, GameConstants.badgeRect.height);
            this.stageNumberText = "";
            this.stageNumberText = this.stageNumberText + (stageNumber + 1);
            BitmapFont.drawString(dialogue, stageNumberText,
                GameConstants.badgeRect.x + (GameConstants.badgeRect.width - BitmapFont.stringWidth(stageNumberText, (byte) 8)) / 2,
                GameConstants.badgeRect.y + (GameConstants.badgeRect.height - BitmapFont.getGlyphHeight(8)) / 2,
                8);

            drawItems(dialogue, stageLabels, menuMode, 2, boxRect);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 14: {
            dialogue.drawImage(background, 0, 0, 0);

            dialog.paint(dialogue);

            BitmapFont.drawString(dialogue, statusText,
                    (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 15: {
            dialogue.drawImage(background, 0, 0, 0);

            BitmapFont.drawString(dialogue, statusText,
                    (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);

            drawItems(dialogue, profileLabels, menuMode, 2, boxRect);

            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        }
        case 16:
            drawSlotSelect(dialogue);
            drawLeftSoftKey(dialogue);
            drawRightSoftKey(dialogue);
            return;
        default:
            break;
    }
}

/**
 * Draws state 16: the title, the three slot animations at fixed positions, the preview of the
 * highlighted slot and two arrows inset 3 pixels from the box edges and centred vertically. It
 * relies on setState(16) having built slotAnimations, slotPreviews and both arrows.
 */
private void drawSlotSelect(Graphics g) {
    g.drawImage(background, 0, 0, 0);
    BitmapFont.drawString(g, statusText,
                     (320 - BitmapFont.stringWidth(statusText, (byte) 1)) / 2, 10, 1);

    // Animated slot sprites
    for (int i = 0; i < slotAnimations.length; i++) {
        slotAnimations[i].draw(g, GameConstants.slotAnimX[i], GameConstants.slotAnimY[i]);
    }

    // Show the currently selected slot's image if available
    if (slotPreviews[selectedIndex] != null) {
        g.drawImage(slotPreviews[selectedIndex],
        GameConstants.slotPreviewX[selectedIndex],
        GameConstants.slotPreviewY[selectedIndex], 0);
    }

    // Left and right arrows, vertically centred in the box
    g.drawImage(slotLeftArrow,
             boxRect.x + 3,
             boxRect.y + (boxRect.height - slotLeftArrow.getHeight()) / 2,
             0);
    g.drawImage(slotRightArrow,
             boxRect.x + boxRect.width - (slotRightArrow.getWidth() + 3),
             boxRect.y + (boxRect.height - slotRightArrow.getHeight()) / 2,
             0);
}

// Keeps the selected item inside the visible window of a scrolling list
private void updateScroll() {
    // Moves the window after selectedIndex changed. Stepping down past windowEnd shifts both ends
    // by one and stepping up above scrollOffset shifts them back: with 5 items and maxVisible 2,
    // window 0 to 2 becomes 1 to 3 at index 3. Wrapping to 0 shows rows 0 to maxVisible; wrapping
    // up to the last shows the last maxVisible + 1 rows, so 0 up to 4 gives 2 to 4. It reads the
    // caller's key flags, so it must run before clearKeys.
    if (windowEnd < itemCount - 1 && (GameCanvas.isKeyPressed(2)
                                    || GameCanvas.isKeyPressed(8192))) {
        if (selectedIndex == windowEnd + 1) {
            scrollOffset++;
            windowEnd++;
        }
    } else if (scrollOffset > 0 && (GameCanvas.isKeyPressed(1)
                                    || GameCanvas.isKeyPressed(128))) {
        if (selectedIndex == scrollOffset - 1) {
            scrollOffset--;
            windowEnd--;
        }
    }

    // Wrapped around: jump to the top or bottom of the list
    if (selectedIndex == 0 && (GameCanvas.isKeyPressed(2)
                               || GameCanvas.isKeyPressed(8192))) {
        scrollOffset = 0;
        windowEnd = maxVisible;
    } else if (selectedIndex == itemCount - 1 && (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(128))) {
        windowEnd = itemCount - 1;
        scrollOffset = windowEnd - maxVisible;
    }
}

/**
 * Draws a list in the given layout mode from rect.y, with row gaps taken from itemSpacing. An
 * exception while drawing is printed and the rest of the list is skipped, while paint still draws
 * the corner icons.
 */
private void drawItems(Graphics g, String[] items, int mode, int spacing,
                                                Rect rect) {
    try {
        // Set menu list start position
        drawY = rect.y;

        if (mode == MENU_MODE_VERTICAL_LIST) {
            for (int i = scrollOffset; i <= scrollOffset + maxVisible;
                        i++) {
                textOffsetX = 0;
                // Each row is centred in rect: a 200-wide box and an 80-wide string give an offset
                // of 60.
                textOffsetX = rect.width - BitmapFont.stringWidth(items[i], (byte) 3);
                textOffsetX = textOffsetX / 2;

                if (cursorImage != null) {
                    drawY += Math.max(cursorImage.getHeight(),
                                    BitmapFont.getGlyphHeight(3)) + itemSpacing;
                    int xPos = rect.x + textOffsetX;
                    // With a cursor each row is as tall as the larger of cursor and glyph plus
                    // itemSpacing, and text goes at the row top before the advance; rows of 20
                    // plus 6 sit at y, y + 26 and y + 52. Without a cursor the text goes at the
                    // advanced drawY instead.
                    int yPos = drawY - (Math.max(cursorImage.getHeight(),
                                    BitmapFont.getGlyphHeight(3)) + itemSpacing);
                    BitmapFont.drawString(g, items[i], xPos, yPos, 3);

                    // The cursor sits 5 pixels left of the text, centred on the glyph height, and
                    // is hidden while GameCanvas.cursorHidden is set.
                    if (i == selectedIndex && cursorImage != null && !GameCanvas.cursorHidden) {
                        g.drawImage(cursorImage, xPos - cursorImage.getWidth() - 5,
                            yPos + (BitmapFont.getGlyphHeight(3) - cursorImage.getHeight()) / 2, 0);
                    }
                } else {
                    drawY += BitmapFont.getGlyphHeight(3) + itemSpacing;
                    int xPos = rect.x + textOffsetX;
                    int yPos = drawY;
                    BitmapFont.drawString(g, items[i], xPos, yPos, 3);
                }
            }
        } else if (mode == MENU_MODE_HORIZONTAL_SELECTOR) {
            // The wrapped neighbours of modeIndex: with five items and modeIndex 0 they are 4 and
            // 1.
            prevIndex = modeIndex - 1;
            nextIndex = modeIndex + 1;
            if (prevIndex < 0) {
                prevIndex = items.length - 1;
            }
            if (nextIndex > items.length - 1) {
                nextIndex = 0;
            }

            // Selected item centred at the bottom of the box
            int textX = rect.x + (rect.width / 2 - BitmapFont.stringWidth(items[modeIndex], (byte) 3) / 2);
            // The selected item is centred horizontally with its glyph bottom on the box bottom.
            int textY = rect.y + (rect.height - BitmapFont.getGlyphHeight(3));

            BitmapFont.drawString(g, items[modeIndex], textX, textY, 3);

            // Arrows are shown only while the title animation is idle
            if (titleAnimation.getSequence() == 0) {
                // The arrow sheets hold five frames across, so a frame is a fifth of the image
                // width; modeIndex picks the frame, giving each main menu choice its own arrow
                // frame.
                drawSpriteFrame(g, leftArrow, modeIndex, rect.x, rect.y,
                        leftArrow.getWidth() / 5, leftArrow.getHeight());
                drawSpriteFrame(g, rightArrow, modeIndex, rect.x + (rect.width - rightArrow.getWidth() / 5), rect.y,
                        rightArrow.getWidth() / 5, rightArrow.getHeight());
            }
        } else if (mode == MENU_MODE_SLOT_STATUS_HORIZONTAL) {
            // Unlocked stages use the active icons
            for (int n = 0; n < slotImagesActive.length; n++) {

                // Stages at or above the slot's open count use the locked icon: with 3 open,
                // stages 3 to 7 are locked. The cursor image is drawn over the selected icon at
                // the same point.
                if (n > ProfileStore.slotOpenStages[ProfileStore.currentSlot] - 1) {
                    if (slotImagesLocked[n] != null) {
                        g.drawImage(slotImagesLocked[n],
                            GameConstants.circlePointsX[n],
                            GameConstants.circlePointsY[n], 0);
                    }
                } else {
                    if (slotImagesActive[n] != null) {
                        g.drawImage(slotImagesActive[n],
                            GameConstants.circlePointsX[n],
                            GameConstants.circlePointsY[n], 0);
                    }
                }

                if (n == selectedIndex && cursorImage != null) {
                    g.drawImage(cursorImage,
                        GameConstants.circlePointsX[n],
                        GameConstants.circlePointsY[n], 0);
                }

                // Calculate level progress (0-100)
                int levelPercent = (ProfileStore.slotStageScores[ProfileStore.currentSlot][n] * 100) /
                             GameConstants.levelTargets[n];

                // The four-segment bar is centred under the icon and raised by two segment
                // heights: a 40-wide icon with 8-wide segments starts the bar 4 pixels in.
                int offsetX = GameConstants.circlePointsX[n] + (slotImagesActive[n].getWidth() - 4 * barBackground.getWidth()) / 2;
                int offsetY = GameConstants.circlePointsY[n] + slotImagesActive[n].getHeight() - 2 * barBackground.getHeight();

                int i = n;
                int barY = offsetY;
                int startX = offsetX;
                // Progress is the stage score as a whole percentage of its target: score 750 with
                // target 1000 gives 75, and scores above target give more than 100.
                int percentage = levelPercent;

                // Draw 4-segment progress bar (empty segments)
                segmentWidth = barBackground.getWidth();
                // All four empty segments are drawn first and the filled ones are drawn over them
                // from the left.
                g.drawImage(barBackground, startX, barY, 0);
                g.drawImage(barBackground, startX + segmentWidth, barY, 0);
                g.drawImage(barBackground, startX + 2*segmentWidth, barY, 0);
                g.drawImage(barBackground, startX + 3*segmentWidth, barY, 0);

                // Filled segments by progress threshold
                if (percentage >= GameConstants.levelLowThresholds[i] && percentage <= GameConstants.levelMidThresholds[i]) {
                    // With ascending thresholds the checks run from the lowest range and the first
                    // match wins, so a value equal to the mid threshold fills one segment and one
                    // equal to the max fills three; anything below the low threshold fills none.
                    g.drawImage(barFill, startX, barY, 0);
                } else if (percentage >= GameConstants.levelMidThresholds[i] && percentage <= GameConstants.levelHighThresholds[i]) {
                    g.drawImage(barFill, startX, barY, 0);
                    g.drawImage(barFill, startX + segmentWidth, barY, 0);
                } else if (percentage >= GameConstants.levelHighThresholds[i] && percentage <= GameConstants.levelMaxThresholds[i]) {
                    g.drawImage(barFill, startX, barY, 0);
                    g.drawImage(barFill, startX + segmentWidth, barY, 0);
                    g.drawImage(barFill, startX + 2*segmentWidth, barY, 0);
                } else if (percentage >= GameConstants.levelMaxThresholds[i]) {
                    g.drawImage(barFill, startX, barY, 0);
                    g.drawImage(barFill, startX + segmentWidth, barY, 0);
                    g.drawImage(barFill, startX + 2*segmentWidth, barY, 0);
                    g.drawImage(barFill, startX + 3*segmentWidth, barY, 0);
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

// Finds how many items fit into the box height
private void layoutItems(String[] items, Rect rect) {
    // Resets the window to the top and finds the last index whose total row height fits
    // rect.height, storing it as both windowEnd and maxVisible. With rows of 20 plus 6 in a
    // 100-high box, totals run 26, 52, 78, 104, so index 2 is last and three rows show. If not
    // even one row fits, both fields keep their previous values.
    int yOffset = 0;

    scrollOffset = 0;
    for (int i = 0; i < items.length; i++) {
        if (cursorImage != null) {
            yOffset += Math.max(cursorImage.getHeight(),
                                BitmapFont.getGlyphHeight(3)) + itemSpacing;
        } else {
            yOffset += BitmapFont.getGlyphHeight(3) + itemSpacing;
        }

        if (yOffset <= rect.height) {
            windowEnd = i;
            maxVisible = i;
        }
    }
}

/**
 * Switches screens: sets state, clears every key flag so the triggering press is not read by the
 * new screen, then prepares that screen's layout. Screens with no branch here, such as 1, 4, 6, 9
 * and 12, keep the previous box, mode, icons and dialog, so callers set what they need around the
 * call.
 */
public final void setState(int next) {
    state = next;
    GameCanvas.clearKeys();
    switch (state) {
        case 0: {
            // Main menu
            menuMode = MENU_MODE_HORIZONTAL_SELECTOR;

            boxRect = GameConstants.mainMenuRect;
            // modeIndex is not reset, so the main menu reopens on the last chosen entry;
            // statusText is emptied because state 0 draws no title.
            layoutItems(mainMenuItems, boxRect);

            itemCount = mainMenuItems.length;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = -1;
            statusText = "";
            return;
        }
        case 3: {
            // Options menu
            cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
            menuMode = MENU_MODE_VERTICAL_LIST;

            boxRect = GameConstants.optionsRect;

            // Captions are copied in so the options list reflects toggles made in the pause menu.
            optionItems[0] = soundToggleLabel;
            optionItems[1] = musicToggleLabel;
            layoutItems(optionItems, boxRect);
            selectedIndex = 0;
            itemCount = optionItems.length;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = 2;
            statusText = strings.get(12);
            return;
        }
        case 7: {
            // Pause menu
            cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);
            menuMode = MENU_MODE_VERTICAL_LIST;

            boxRect = GameConstants.listRect;

            layoutItems(pauseItems, boxRect);
            // The pause list is laid out before its captions are refreshed; layoutItems only
            // counts rows, so the order does not change the result.
            pauseItems[1] = soundToggleLabel;
            pauseItems[2] = musicToggleLabel;

            selectedIndex = 0;
            itemCount = pauseItems.length;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = -1;
            statusText = "";
            return;
        }
        case 10: {
            // Name entry
            charset = new StringBuffer("_ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            // Each visit starts a fresh name: six underscores, every charset index at 0 and the
            // cursor on the first cell.
            charIndices = new int[6];  // Player name with 6 characters
            titleDialog = new ScrollingText(strings.get(44), (byte) 3, 320);
            this.titleDialog.setPosition(160 - titleDialog.width / 2, 10);

            footerDialog = new ScrollingText(strings.get(45), (byte) 3, 320);
            this.footerDialog.setPosition(160 - footerDialog.width / 2, 160);
            nameBuffer = new StringBuffer(6);
            nameBuffer.append("______");  // Filled with underscores initially
            cursorIndex = 0;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = -1;
            return;
        }
        case 11: {
            dialog = new ScrollingText(strings.get(58), (byte) 3, 320);
            dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);
            leftCornerIconIndex = 0;
            rightCornerIconIndex = -1;
            return;
        }
        case 13: {
            // Stage selection
            cursorImage = ImageLoader.getImage(ImageLoader.STAGE_CURSOR, 1);
            menuMode = MENU_MODE_SLOT_STATUS_HORIZONTAL;

            boxRect = GameConstants.stageSelectRect;

            layoutItems(stageLabels, boxRect);
            // The stage list opens on ProfileStore.currentStage, set when the profile was chosen,
            // so the badge and cursor start there.
            stageNumber = ProfileStore.currentStage;
            selectedIndex = stageNumber;
            itemCount = stageLabels.length;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = 2;
            statusText = strings.get(8);
            return;
        }
        case 14: {
            // Stage description
            boxRect = GameConstants.missionRect;

            // The description text is looked up through stageLabelIds by the confirmed stage and
            // placed 30 and 20 pixels inside missionRect.
            dialog = new ScrollingText(strings.get(stageLabelIds[ProfileStore.currentStage]),
                (byte) 2,
                boxRect.x + 30,
                boxRect.y + 20,
                boxRect.width,
                boxRect.height
            );
            dialog.align = 0;
            statusText = strings.get(62);

            rightCornerIconIndex = -1;
            leftCornerIconIndex = 0;
            return;
        }
        case 15: {
            // Profile slot list
            cursorImage = ImageLoader.getImage(ImageLoader.CURSOR, 1);

            // Reloading on each entry keeps the labels in step with saves from state 16 and clears
            // from state 17. The list length is fixed at five slots, and it reopens on the last
            // slot moved to.
            ProfileStore.loadProfile();
            profileLabels = ProfileStore.slotLabels;

            menuMode = MENU_MODE_VERTICAL_LIST;
            boxRect = GameConstants.listRect;

            layoutItems(profileLabels, boxRect);
            selectedIndex = slotNumber;
            itemCount = 5;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = 4; // Delete button
            statusText = strings.get(66);
            return;
        }
        case 16: {
            // Slot selection for a new profile
            slotLeftArrow = ImageLoader.getImage(ImageLoader.SLOT_LEFT_ARROW, 1);
            slotRightArrow = ImageLoader.getImage(ImageLoader.SLOT_RIGHT_ARROW, 1);
            slotAnimations = new Animator[3];

            Image slot1Image = ImageLoader.getImage(ImageLoader.SLOT_ANIM_1, 1);
            // Each art sheet holds three frames across, cut at a third of the width, with timing
            // value 400 each and shown in the order 0, 1, 2, 1.
            int slot1FrameWidth = slot1Image.getWidth() / 3;
            int slot1FrameHeight = slot1Image.getHeight();
            SpriteSheet slot1Sheet = new SpriteSheet(1);

            int[] slot1FrameTicks = new int[] {400, 400, 400};
            int[] slot1FrameWidths = new int[] {slot1FrameWidth, slot1FrameWidth, slot1FrameWidth};
            int[] slot1FrameHeights = new int[] {slot1FrameHeight, slot1FrameHeight, slot1FrameHeight};
            int[] slot1FrameIndices = new int[] {0, 1, 2, 1};  // Animation sequence
            slot1Sheet.addFrame(slot1Image,
                slot1FrameTicks,
                slot1FrameWidths,
                slot1FrameHeights,
                slot1FrameIndices);

            slotAnimations[0] = new Animator(slot1Sheet, 0, 0);

            Image slot2Image = ImageLoader.getImage(ImageLoader.SLOT_ANIM_2, 1);
            int slot2FrameWidth = slot2Image.getWidth() / 3;
            int slot2FrameHeight = slot2Image.getHeight();
            SpriteSheet slot2Sheet = new SpriteSheet(1);

            int[] slot2FrameTicks = new int[] {400, 400, 400};
            int[] slot2FrameWidths = new int[] {slot2FrameWidth, slot2FrameWidth, slot2FrameWidth};
            int[] slot2FrameHeights = new int[] {slot2FrameHeight, slot2FrameHeight, slot2FrameHeight};
            int[] slot2FrameIndices = new int[] {0, 1, 2, 1};
            slot2Sheet.addFrame(slot2Image,
                slot2FrameTicks,
                slot2FrameWidths,
                slot2FrameHeights,
                slot2FrameIndices);

            slotAnimations[1] = new Animator(slot2Sheet, 0, 0);

            Image slot3Image = ImageLoader.getImage(ImageLoader.SLOT_ANIM_3, 1);
            int slot3FrameWidth = slot3Image.getWidth() / 3;
            int slot3FrameHeight = slot3Image.getHeight();
            SpriteSheet slot3Sheet = new SpriteSheet(1);

            int[] slot3FrameTicks = new int[] {400, 400, 400};
            int[] slot3FrameWidths = new int[] {slot3FrameWidth, slot3FrameWidth, slot3FrameWidth};
            int[] slot3FrameHeights = new int[] {slot3FrameHeight, slot3FrameHeight, slot3FrameHeight};
            int[] slot3FrameIndices = new int[] {0, 1, 2, 1};
            slot3Sheet.addFrame(slot3Image,
                slot3FrameTicks,
                slot3FrameWidths,
                slot3FrameHeights,
                slot3FrameIndices);

            slotAnimations[2] = new Animator(slot3Sheet, 0, 0);

            slotPreviews = new Image[3];
            slotPreviews[0] = ImageLoader.getImage(ImageLoader.SLOT_PREVIEW_1, 1);
            slotPreviews[1] = ImageLoader.getImage(ImageLoader.SLOT_PREVIEW_2, 1);
            slotPreviews[2] = ImageLoader.getImage(ImageLoader.SLOT_PREVIEW_3, 1);

            // GRID only marks this screen; paint draws it through drawSlotSelect rather than
            // drawItems.
            menuMode = MENU_MODE_GRID;

            boxRect = GameConstants.screenRect;

            selectedIndex = 0;
            itemCount = 3;
            leftCornerIconIndex = 0;
            rightCornerIconIndex = -1;
            statusText = strings.get(8);
            return;
        }
        case 17: {
            // Delete profile confirmation
            dialog = new ScrollingText(strings.get(65), (byte) 3, 0, 30, 320, 60);
            // The dialog is created at a fixed box, then recentred on the screen from its measured
            // size.
            this.dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);
            leftCornerIconIndex = 0;
            rightCornerIconIndex = 1;
            break;
        }
        default:
            break;
    }
}

/**
 * Draws the icon chosen by leftCornerIconIndex: 0, 1, 2 and 4 select an icon, while -1 or any
 * other value draws nothing. When GameCanvas.layoutNew is 1 it goes to the bottom-right corner,
 * otherwise the bottom-left, 2 pixels from the edges; a missing image is skipped.
 */
private void drawLeftSoftKey(Graphics g) {
    if (GameCanvas.layoutNew == 1) {
        // Bottom-right corner
        switch (leftCornerIconIndex) {
            case -1:
                return;
            case 0:
                if (cornerIcon0 != null) {
                    g.drawImage(cornerIcon0,
                            320 - cornerIcon0.getWidth() - 2,
                            240 - cornerIcon0.getHeight() - 2,
                            0);
                }
                break;
            case 1:
                if (cornerIcon1 != null) {
                    g.drawImage(cornerIcon1,
                            320 - cornerIcon1.getWidth() - 2,
                            240 - cornerIcon1.getHeight() - 2,
                            0);
                }
                break;
            case 2:
                if (cornerIcon2 != null) {
                    g.drawImage(cornerIcon2,
                            320 - cornerIcon2.getWidth() - 2,
                            240 - cornerIcon2.getHeight() - 2,
                            0);
                }
                break;
            case 4:
                if (cornerIcon4 != null) {
                    g.drawImage(cornerIcon4,
                            320 - cornerIcon4.getWidth() - 2,
                            240 - cornerIcon4.getHeight() - 2,
                            0);
                }
                break;
            default:
                break;
        }
    } else {
        // Bottom-left corner
        switch (leftCornerIconIndex) {
            case -1:
                return;
            case 0:
                if (cornerIcon0 != null) {
                    g.drawImage(cornerIcon0,
                            2,
                            240 - cornerIcon0.getHeight() - 2,
                            0);
                }
                break;
            case 1:
                if (cornerIcon1 != null) {
                    g.drawImage(cornerIcon1,
                            2,
                            240 - cornerIcon1.getHeight() - 2,
                            0);
                }
                break;
            case 2:
                if (cornerIcon2 != null) {
                    g.drawImage(cornerIcon2,
                            2,
                            240 - cornerIcon2.getHeight() - 2,
                            0);
                }
                break;
            case 4:
                if (cornerIcon4 != null) {
                    g.drawImage(cornerIcon4,
                            2,
                            240 - cornerIcon4.getHeight() - 2,
                            0);
                }
                break;
            default:
                break;
        }
    }
}

/**
 * Same icon choice for rightCornerIconIndex, placed top-right when layoutNew is 1 and bottom-right
 * otherwise. The chosen image must be loaded, since it is drawn without a null check.
 */
private void drawRightSoftKey(Graphics g) {
    if (GameCanvas.layoutNew == 1) {
        // Top-right corner
        switch (rightCornerIconIndex) {
            case -1:
                return;
            case 0:
                g.drawImage(cornerIcon0,
                        320 - cornerIcon0.getWidth() - 2,
                        2,
                        0);
                break;
            case 1:
                g.drawImage(cornerIcon1,
                        320 - cornerIcon1.getWidth() - 2,
                        2,
                        0);
                break;
            case 2:
                g.drawImage(cornerIcon2,
                        320 - cornerIcon2.getWidth() - 2,
                        2,
                        0);
                break;
            case 4:
                g.drawImage(cornerIcon4,
                        320 - cornerIcon4.getWidth() - 2,
                        2,
                        0);
                break;
            default:
                break;
        }
    } else {
        // Bottom-right corner
        switch (rightCornerIconIndex) {
            case -1:
                return;
            case 0:
                g.drawImage(cornerIcon0,
                        320 - cornerIcon0.getWidth() - 2,
                        240 - cornerIcon0.getHeight() - 2,
                        0);
                break;
            case 1:
                g.drawImage(cornerIcon1,
                        320 - cornerIcon1.getWidth() - 2,
                        240 - cornerIcon1.getHeight() - 2,
                        0);
                break;
            case 2:
                g.drawImage(cornerIcon2,
                        320 - cornerIcon2.getWidth() - 2,
                        240 - cornerIcon2.getHeight() - 2,
                        0);
                break;
            case 4:
                g.drawImage(cornerIcon4,
                        320 - cornerIcon4.getWidth() - 2,
                        240 - cornerIcon4.getHeight() - 2,
                        0);
                break;
            default:
                break;
        }
    }
}

/**
 * Edits the six-cell name one key at a time; only the first matching key branch runs per call.
 * Letter changes read held keys through isKeyHeld, while cursor moves, clearing and confirming
 * read single presses.
 */
private void handleNameInput() {

    if (GameCanvas.isKeyHeld(129)) {
        // Previous character
        if (nameBuffer.charAt(cursorIndex) == ' ') {
            // A space cell steps to the last charset entry; otherwise the cell's index moves back
            // and wraps, so stepping back from the underscore at 0 gives Z at 26.
            charIndices[cursorIndex] = charset.length()-1;
            nameBuffer.setCharAt(cursorIndex, charset.charAt(charIndices[cursorIndex]));
        }

        else {
            charIndices[cursorIndex]--;
            if (charIndices[cursorIndex] < 0) {
                charIndices[cursorIndex] = charset.length()-1;
            }
            nameBuffer.setCharAt(cursorIndex, charset.charAt(charIndices[cursorIndex]));
        }
    }

    else if (GameCanvas.isKeyHeld(8194)) {
        // Next character
        if (nameBuffer.charAt(cursorIndex) == ' ') {
            // Stepping forward from a space gives the underscore; otherwise the index wraps from Z
            // at 26 back to 0.
            charIndices[cursorIndex] = 0;
            nameBuffer.setCharAt(cursorIndex, charset.charAt(charIndices[cursorIndex]));
        }

        else {
            charIndices[cursorIndex]++;
            if (charIndices[cursorIndex] >= charset.length()) {
                charIndices[cursorIndex] = 0;
            }
            nameBuffer.setCharAt(cursorIndex, charset.charAt(charIndices[cursorIndex]));
        }
    }

    else if (GameCanvas.isKeyPressed(520)) {

        // Move cursor left
        cursorIndex--;
        // The cursor stops at the first cell instead of wrapping.
        if (cursorIndex < 0) {
            cursorIndex = 0;
        }

    }

    else if (GameCanvas.isKeyPressed(2052)) {

        // Move cursor right
        if (nameBuffer.charAt(cursorIndex) != '_') {
            // The cursor advances only past a filled cell and stops at the last one, so an empty
            // cell cannot be skipped over.
            cursorIndex++;
            if (cursorIndex >= 6) {
                cursorIndex = 5;
            }
        }

    }

    else if (GameCanvas.isKeyPressed(32768)) {

        // Clear the character and move back
        nameBuffer.setCharAt(cursorIndex, '_');

        // Clearing writes an underscore but leaves charIndices as it was, so the next letter step
        // continues from the letter that was in the cell.
        cursorIndex--;

        if (cursorIndex < 0) {
            cursorIndex = 0;
        }

    }

    else if (!GameCanvas.isKeyPressed(262144) && (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(16) || GameCanvas.isKeyPressed(1024))) {

        // Confirm: underscores become spaces, then the name is trimmed
        if (nameBuffer != null && nameBuffer.capacity() > 0) {

            // Each underscore is swapped for a space in place, keeping six characters, and the
            // result is trimmed: A_B___ becomes A B. A name with no letters trims to an empty
            // string and is replaced by ANONYMOUS below.
            for (int loop = 0; loop < 6; loop++) {

                if (nameBuffer.charAt(loop) == '_') {

                    nameBuffer.deleteCharAt(loop);
                    nameBuffer.insert(loop, ' ');

                }

            }

            ProfileStore.playerName = nameBuffer.toString().trim();

        }

        if (ProfileStore.playerName == null || ProfileStore.playerName.equals("") || ProfileStore.playerName.equals(" ")) {
            ProfileStore.playerName = "ANONYMOUS";
        }

        // The name waits in ProfileStore.playerName until state 16 saves it with the chosen art.
        setState(16);
    }

    GameCanvas.clearKeys();
}

/**
 * Drops each image reference kept by this screen and releases ImageLoader groups 0 to 2. The icon
 * arrays stay allocated, so loadImages can refill them without init.
 */
public final void unloadImages() {
    cursorImage = null;
    leftArrow = null;
    rightArrow = null;
    background = null;
    stageBackground = null;
    upArrow = null;
    downArrow = null;

    cornerIcon0 = null;
    cornerIcon1 = null;
    cornerIcon2 = null;
    cornerIcon4 = null;
    barBackground = null;
    barFill = null;

    for (int i = 0; i < slotImagesActive.length; i++) {
        slotImagesActive[i] = null;
        slotImagesLocked[i] = null;
    }

    ImageLoader.releaseGroup(0);
    ImageLoader.releaseGroup(1);
    ImageLoader.releaseGroup(2);
}

// Draws one frame of a sprite sheet laid out in a grid
private static void drawSpriteFrame(Graphics g, Image spriteSheet, int frameIndex,
                            int x, int y, int frameWidth, int frameHeight) {
    // Frames are laid out in a grid: rows is the number of frames across and frameCount the number
    // down, and frameIndex picks column frameIndex % rows and row (frameIndex / rows) %
    // frameCount. For a 100 by 20 sheet with 20 by 20 frames, frame 3 is drawn shifted 60 pixels
    // left so only that frame falls inside the clip.
    int frameCount = spriteSheet.getHeight() / frameHeight;
    int rows = spriteSheet.getWidth() / frameWidth;

    int clipWidth = frameWidth * 1;
    int clipHeight = frameHeight * 1;

    g.setClip(x, y, clipWidth, clipHeight);
    g.drawImage(spriteSheet,
            x - (frameIndex % rows) * frameWidth,
            y - ((frameIndex / rows) % frameCount) * frameHeight,
            0);
    // Restores the full 320 by 240 clip so later drawing is not cut to the frame.
    g.setClip(0, 0, 320, 240);
}
}
