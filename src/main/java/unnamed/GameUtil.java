/*
 * Static helpers for bounded random numbers, rectangle overlap tests, array growth, vibration,
 * starting music, and drawing one cell of an image laid out as a grid. Loading the class also
 * makes one ImageLoader call from the static block.
 */
package unnamed;

import com.ralsano.midlet.GameMIDlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil
{
    private static final Random random = new Random();
    
    static
	{
		ImageLoader.getImage(ImageLoader.pending, 1);
	}

    public static final int randomInt(int aMin, int aMax)
    {
        // The remainder lies between -(span-1) and span-1, and abs folds it into 0..span-1, so
        // both bounds are inclusive: randomInt(3, 5) with a draw of -7 gives -1, then 1, then 4.
        return Math.abs(random.nextInt() % ((aMax - aMin) + 1)) + aMin;
    }
    
    public static final int nextRandomInt()
    {
    	return random.nextInt();
    }

    public static final boolean boxesOverlap(int aX1, int aY1, int w1, int h1, int aX2, int aY2, int w2, int h2)
    {
        // Edges are inclusive, so boxes that only touch count as overlapping: one at x 0 with
        // width 10 and one at x 10 pass because 10 <= 10.
        return (aY2 + h2 >= aY1) && (aY2 <= aY1 + h1) && (aX2 + w2 >= aX1) && (aX2 <= aX1 + w1);
    }

    public static final int[] growIntArray(int[] aArray, int aIncrement)
    {
    	int[] array =  new int[(aArray.length + aIncrement)];
        
        System.arraycopy(aArray, 0, array, 0, aArray.length);
        
        return array;
    }

    public static final Image[] growImageArray(Image[] aArray, int aIncrement)
    {
    	Image[] array = new Image[(aArray.length + aIncrement)];
        
        System.arraycopy(aArray, 0, array, 0, aArray.length);
        
        return array;
    }

    public static final int[][] growIntRowArray(int[][] aArray, int aIncrement)
    {
    	// The added rows are null, not empty arrays.
    	int[][] array = new int[(aArray.length + aIncrement)][];
        
        System.arraycopy(aArray, 0, array, 0, aArray.length);
        
        return array;
    }
    
    public static void vibrate(int msec) {    
    	
        try
        {
        	// Vibration happens only while GameCanvas.debugMode is set.
        	if(GameCanvas.debugMode)
        		GameMIDlet.display.vibrate(msec);
        } catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    // Starts the music through the game's player at the given volume (0-100):
    // the stage's track when it was the last one played, else the title music
    public static final void playMusic(int volume)
    {
        try
        {
            byte track = GameCanvas.sound.currentTrack == 2 ? (byte) 2 : (byte) 0;
            GameCanvas.sound.playTrack(track);
            if (GameCanvas.sound.volumeControl != null)
                GameCanvas.sound.volumeControl.setLevel(volume);
            GameCanvas.sound.playLooped(track, -1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static int tileRows;
    private static int tileCols;
    public static void drawFrame(Graphics g, Image img, int frameIndex, int x, int y, int w, int h)
    {
        tileRows = img.getHeight() / h;

        tileCols = img.getWidth() / w;
        
        g.setClip(x, y, w, h);
        // Cells are numbered row by row. In a 64x32 image with 16x16 cells there are 4 columns and
        // 2 rows, so frame 5 is column 1, row 1. The image is drawn 16 pixels left and up so that
        // cell falls inside the clip, and indices past the last row wrap back to row 0.
        g.drawImage( img, x - ((frameIndex % tileCols) * w), y - ((frameIndex / tileCols) % tileRows) * h, 0);
        g.setClip(0, 0, 320, 240);
    }
}
