/*
 * Shared tuning values: fixed-point speed and scale factors, screen-area rectangles, eight-entry
 * per-level tables indexed 0 to 7, and parallel coordinate arrays. Interface fields are implicitly
 * public, static and final, so other classes read them directly, as Vehicle does with speed180 and
 * speed130.
 */
package unnamed;

public interface GameConstants {
    /**
     * Each speed is FixedMath.divide(n, 1000); Vehicle.update multiplies one by deltaTime in
     * milliseconds, so a larger n moves a sprite further per millisecond.
     */
    int speed100 = FixedMath.divide(100, 1000);
    int speed200 = FixedMath.divide(200, 1000);
    int speed400 = FixedMath.divide(400, 1000);
    int speed180 = FixedMath.divide(180, 1000);
    int speed130 = FixedMath.divide(130, 1000);
    int speed410 = FixedMath.divide(410, 1000);
    int speed390 = FixedMath.divide(390, 1000);
    Rect mainMenuRect = new Rect(32, 61, 258, 83);
    Rect optionsRect = new Rect(0, 60, 320, 180);
    Rect listRect = new Rect(0, 60, 320, 180);
    Rect textRect = new Rect(19, 45, 282, 160);
    Rect missionRect = new Rect(0, 0, 310, 120);
    Rect stageSelectRect = new Rect(0, 35, 305, 210);
    int[] levelIntervals = new int[]{7000, 7000, 7000, 7000, 5000, 5000, 3000, 3000};
    int[] levelValues = new int[]{50, 70, 100, 130, 160, 200, 240, 300};
    /**
     * Each target is 510 times the level value at the same index, so level 0 needs 510 * 50 =
     * 25500 and level 7 needs 510 * 300 = 153000.
     */
    int[] levelTargets = new int[]{500 * levelValues[0] + 10 * levelValues[0], 500 * levelValues[1] + 10 * levelValues[1], 500 * levelValues[2] + 10 * levelValues[2], 500 * levelValues[3] + 10 * levelValues[3], 500 * levelValues[4] + 10 * levelValues[4], 500 * levelValues[5] + 10 * levelValues[5], 500 * levelValues[6] + 10 * levelValues[6], 500 * levelValues[7] + 10 * levelValues[7]};
    /**
     * Within a level the four threshold tables rise from low to max, for example 24, 39, 69 and 90
     * for level 0.
     */
    int[] levelLowThresholds = new int[]{24, 25, 26, 27, 28, 75, 75, 75};
    int[] levelMidThresholds = new int[]{39, 40, 41, 42, 43, 85, 85, 85};
    int[] levelHighThresholds = new int[]{69, 70, 71, 72, 73, 95, 95, 95};
    int[] levelMaxThresholds = new int[]{90, 90, 90, 90, 90, 100, 100, 100};
    /**
     * X and y arrays are read as pairs by the same index, eight points in all.
     */
    int[] circlePointsX = new int[]{119, 199, 232, 200, 119, 38, 6, 37};
    int[] circlePointsY = new int[]{1, 19, 82, 149, 165, 147, 83, 17};
    Rect badgeRect = new Rect(110, 83, 100, 65);
    byte creditsFont = 7;
    int[] slotAnimX = createSlotAnimX();
    int[] slotAnimY = new int[]{40, 35, 40};
    int[] slotPreviewX = new int[]{53, 125, 210};
    int[] slotPreviewY = new int[]{51, 55, 58};
    Rect screenRect = new Rect(0, 0, 320, 240);
    int scaleSmall = FixedMath.divide(150, 1000);
    int scaleTiny = FixedMath.divide(30, 1000);

    static int[] createSlotAnimX() {
        return new int[]{28, 118, 193};
    }
}
