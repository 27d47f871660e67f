/*
 * Plays a frame sequence from a SpriteSheet against wall-clock time. setSequence resets the
 * position, timer and loop counter. update moves the position forward once the current frame's
 * time has passed, wrapping at the end and counting loops. draw and the size getters read the
 * frame id that the position maps to.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animator
{
    private SpriteSheet sheet;
    
    private int sequence;
    
    private int frameIndex;
    
    private int frameId;
    
    private long lastFrameTime;
    
    private int loopCount;
    
    public Animator(SpriteSheet aSheet, int x, int y)
    {
        sheet = aSheet;
        
        // The force flag matters here because sequence already starts at 0, so an unforced call
        // would return early and leave the timer and loop count unset.
        setSequence(0, true);
        
        frameIndex = 0;
        
        frameId = sheet.getFrameIndex(0, frameIndex);
    }
    
    /**
     * Sets the drawn frame without moving frameIndex, so the next advance in update replaces it
     * with the frame that frameIndex maps to.
     */
    public final void setFrameId(int id) {
    	frameId = id;
    }
    
    public final void setSequence(int aSeq, boolean aForce)
    {
        if (sequence == aSeq && !aForce)
            return;
        
        sequence = aSeq;
        
        frameIndex = 0;

        frameId = sheet.getFrameIndex(sequence, frameIndex);
        
        loopCount = 0;
        
        lastFrameTime = System.currentTimeMillis();
    }
    
    public final int getSequence()
    {
        return sequence;
    }
    
    public final void draw(Graphics aGraphics, int aX, int aY)
    {
        sheet.draw(aGraphics, sequence, frameId, aX, aY);
    }

    public final void update()
    {
        if (sheet.getFrameCount(sequence) <= 1 || sheet.getTotalTicks(sequence) <= 0)
            return;

        // Check if it is time to move to the next frame
        long elapsedTime = System.currentTimeMillis() - lastFrameTime;
        if (elapsedTime > sheet.getFrameTicks(sequence, frameId))
        {
            frameIndex++;
            // The timer restarts from now, not from when the frame was due, so any time past the
            // frame's duration is dropped.
            lastFrameTime = System.currentTimeMillis();

            // Wrapping example: with 3 frames, index 2 becomes 3, is reset to 0, and loopCount
            // goes from 0 to 1.
            if (frameIndex >= sheet.getFrameCount(sequence))
            {
                frameIndex = 0;
                loopCount++;
            }

            frameId = sheet.getFrameIndex(sequence, frameIndex);
        }  
    }
    
    public final int getFrameWidth()
    {
        return sheet.getFrameWidth(sequence, frameId);
    }
    
    public final int getFrameHeight()
    {
        return sheet.getFrameHeight(sequence, frameId);
    }    
    
    public final int getLoopCount()
    {
        return loopCount;
    }
}
