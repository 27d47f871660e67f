package unnamed;

/**
 * Holds only static fields, shared by every screen.
 */
public final class GameState {
    // Set to 3 when a saved profile opens the stage selection
    public static int howToPlayCount;
}
