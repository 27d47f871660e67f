/*
 * Asks a GameCanvas to repaint about every 50 ms for as long as GameCanvas.showingMessage stays
 * true. The thread ends as soon as the flag is false at the top of the loop, even before the first
 * pass.
 */
package unnamed;

final class GameLoop extends Thread
{
    private final GameCanvas owner;
    
    private long elapsed;
    
    private long lastTime;
    
    GameLoop(GameCanvas aParent)
    {
        owner = aParent;
    }

    public final void run()
    {
        while (GameCanvas.showingMessage)
        {
            elapsed = System.currentTimeMillis() - lastTime;
            owner.repaint();
            lastTime = System.currentTimeMillis();
            try
            {
                sleep(50);
            } catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
}
