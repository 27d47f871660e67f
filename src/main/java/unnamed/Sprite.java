/*
 * Base for positioned, sized objects that subclasses draw in paint and may advance in update. The
 * next and parent fields let sprites be linked to one another, and the visibility flag is checked
 * by subclasses such as Vehicle before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    /**
     * Stays -1 until a subclass assigns one; Vehicle uses 17, 18 or 19 to pick its image and
     * speed.
     */
    public int kind = -1;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Animation animation;
    protected Sprite parent;
    protected Sprite next;
    /**
     * Starts false, so a new sprite is hidden until show or setVisible(true) is called.
     */
    private boolean visible;
    public int speed = GameConstants.speed100;

    public Sprite(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Does nothing by default; subclasses that move treat deltaTime as milliseconds since the last
     * update.
     */
    public void update(long deltaTime) {
    }

    public abstract void paint(Graphics g, int viewX, int viewY);

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setAnimation(Animation a) {
        this.animation = a;
    }

    public final Sprite getParent() {
        return this.parent;
    }

    public final void setParent(Sprite parent) {
        this.parent = parent;
    }

    public final Sprite getNext() {
        return this.next;
    }

    public final void setNext(Sprite next) {
        this.next = next;
    }

    public final void hide() {
        this.visible = false;
    }

    public final void show() {
        this.visible = true;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
