/*
 * Loads PNG images from the application's resources on first request and caches them in a static
 * table of three groups by 95 slots, so later lookups reuse the same Image. getImage fills a slot
 * on demand, while releaseImage and releaseGroup clear slots so the next request loads the image
 * again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image cache kept per group: 0 = intro and title, 1 = menus, 2 = the stage being played.
 * Image n is the resource /img/n.png; indices 0-5 are the intro strip, the title
 * background, the logo and the three flying sprites of group 0.
 */
public final class ImageLoader
{
    /**
     * These and the following constants are the aIndex values for getImage, running without gaps
     * from 6 to 94 to fit the 95 slots of each group.
     */
    public static final int cornerLeftIndex = 6, cornerRightIndex = 7, pending = 8, upArrow = 9, downArrow = 10;

    public static final int TITLE_ANIM = 11, CURSOR = 12, LEFT_ARROWS = 13, RIGHT_ARROWS = 14,
            MENU_BACKGROUND = 15, SCREEN_BACKGROUND = 16, STAGE_BACKGROUND = 17,
            NAME_MARKER_TOP = 18, NAME_MARKER_BOTTOM = 19,
            SOFTKEY_0 = 20, SOFTKEY_1 = 21, SOFTKEY_2 = 22, SOFTKEY_4 = 23, BAR_EMPTY = 24, BAR_FULL = 25,
            STAGE_ICON_1 = 26, STAGE_ICON_2 = 27, STAGE_ICON_3 = 28, STAGE_ICON_4 = 29,
            STAGE_ICON_5 = 30, STAGE_ICON_6 = 31, STAGE_ICON_7 = 32, STAGE_ICON_8 = 33,
            STAGE_LOCKED_2 = 34, STAGE_LOCKED_3 = 35, STAGE_LOCKED_4 = 36, STAGE_LOCKED_5 = 37,
            STAGE_LOCKED_6 = 38, STAGE_LOCKED_7 = 39, STAGE_LOCKED_8 = 40, STAGE_CURSOR = 41, BADGE = 42,
            SLOT_LEFT_ARROW = 43, SLOT_RIGHT_ARROW = 44, SLOT_ANIM_1 = 45, SLOT_ANIM_2 = 46, SLOT_ANIM_3 = 47,
            SLOT_PREVIEW_1 = 48, SLOT_PREVIEW_2 = 49, SLOT_PREVIEW_3 = 50;

    public static final int RUNNER_GROUND_0 = 51, RUNNER_GROUND_1 = 52, RUNNER_GROUND_2 = 53,
            RUNNER_AIR_0 = 54, RUNNER_AIR_1 = 55, RUNNER_AIR_2 = 56,
            RUNNER_DEATH_0 = 57, RUNNER_DEATH_1 = 58, RUNNER_DEATH_2 = 59,
            hazardStrip = 60, hazardStripAlt = 61,
            hazard0 = 62, hazard1 = 63, hazard2 = 64, hazard3 = 65, hazard4 = 66, hazard5 = 67,
            hazard6 = 68, hazard7 = 69, hazard8 = 70, hazard9 = 71, hazard10 = 72, hazard11 = 73,
            hazard12 = 74, hazard13 = 75, hazard14 = 76, hazard15 = 77, hazardLeft = 78, hazardRight = 79,
            vehicleImage17 = 80, vehicleImage18 = 81, vehicleImage19 = 82, projectile0 = 83, projectile1 = 84,
            TILESET_0 = 85, TILESET_1 = 86, TILESET_2 = 87, TILESET_3 = 88,
            TILESET_4 = 89, TILESET_5 = 90, TILESET_6 = 91, TILESET_7 = 92,
            COLUMN_DECOR_0 = 93, COLUMN_DECOR_1 = 94;

    /**
     * Rows are groups and columns image indices, so a group outside 0-2 or an index above 94
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final Image[][] cache = new Image[3][95];

    /**
     * The same index requested in two groups is loaded and held twice, once per group slot.
     */
    public static final Image getImage(int aIndex, int aGroup)
    {
        if (cache[aGroup][aIndex] == null)
        {
            try
            {
                // Index 12, for example, loads "/img/12.png".
                cache[aGroup][aIndex] = Image.createImage("/img/" + aIndex + ".png");
            } catch (IOException e)
            {
                // On failure the slot stays null, so this call returns null and the next call
                // tries to load again.
                e.printStackTrace();
            }
        }
        return cache[aGroup][aIndex];
    }

    /**
     * Dropping the reference lets the image be garbage collected once nothing else holds it; a
     * later getImage reloads it.
     */
    public static final void releaseImage(int aIndex, int aGroup)
    {
        cache[aGroup][aIndex] = null;
    }

    public static final void releaseGroup(int aGroup)
    {
        // Clears every slot of this group and leaves the other groups untouched.
        for (int i = 0; i < cache[aGroup].length; i++)
            cache[aGroup][i] = null;
    }
}
