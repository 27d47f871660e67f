/*
 * Shows an image and/or text label that moves up the screen, then calls remove on its owning
 * Animation once two seconds have passed since show. update turns rise speed times delta time into
 * whole pixels of upward movement, and paint both draws the label and runs the expiry check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText extends Sprite
{
    private Animation owner;
    
    private Image image;
    
    private String text;
        
    private int riseSpeed = FixedMath.divide(40, 1000 );
    private int elapsedTicks;    
    private long createdTime;
    private int deltaPosition;
    public FloatingText(Animation aParent)
    {
        super(0, 0);
        owner = aParent;
    }

    public final void update(long aDeltaTime)
    {
        if(isVisible())
        {
            // Movement builds up as a FixedMath value, so fractions of a pixel carry over between
            // updates.
            elapsedTicks += FixedMath.multiply(riseSpeed, FixedMath.fromInt((int)aDeltaTime));
            deltaPosition = FixedMath.toInt(elapsedTicks);
            if (deltaPosition <= 0)
                return;
            // Only whole pixels are applied, and the subtraction keeps the leftover fraction: a
            // value worth 2.3 pixels moves y up by 2 and keeps 0.3 for the next update.
            elapsedTicks = FixedMath.subtract(elapsedTicks, FixedMath.fromInt(deltaPosition));
            y -= deltaPosition;
        }        
    }

    public final void paint(Graphics aGraphics, int aX, int aY)
    {
        if(isVisible())
        {
            if (image != null)        
                aGraphics.drawImage(image, x, y - image.getHeight(), 0);

            if (text != null)
            {
                BitmapFont.drawString(aGraphics, text, x, y, 6 );
            }  
        }
        // expire two seconds after being shown
        if(System.currentTimeMillis() - createdTime > 2000)
        {
            // This check runs whether or not the label is visible, so a hidden label still
            // expires.
            owner.remove(this);
        }
    }

    public final void show(Image aImage, String aText, int aX, int aLevel)
    {        
        x = aX;
        y = 120;
        
        image = aImage;
        text    = aText;
        
        if (image != null)
        {
            y += image.getWidth();
        }        
        createdTime = System.currentTimeMillis();
    }
}
