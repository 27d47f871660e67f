/*
 * Starts the game: the constructor publishes this MIDlet and its Display through static fields and
 * builds the canvas, which startApp shows; quit shuts the MIDlet down.
 */
package com.ralsano.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet { 
    private GameCanvas gameCanvas;     
    public static GameMIDlet instance;
    public static Display display;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
    }

    public void startApp() { 
        display.setCurrent(gameCanvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
    
    public void quit() {
        // Called directly because the platform does not call destroyApp after notifyDestroyed.
        destroyApp(true);
        notifyDestroyed();
    }
}
