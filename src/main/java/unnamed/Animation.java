/*
 * Loads one stage from a numeric text resource and then runs it frame by frame for the canvas,
 * which must call initialize before handleInput, update or render. Each update moves the carriages
 * and sends the front carriage to the back once it is the one stored in lastPassedHazard. It then
 * moves the runner and checks its landings and hits, moves the vehicles, drops and floating text,
 * and runs the state clock. Other classes share the scroll position, lastPassedHazard and the
 * static lives through public fields. unload and reload drop and restore the images while this
 * object is kept; pause must come before resumeAnimation.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The game world of one stage: the train of carriages, the runner, the flying
 * vehicles, the weather, the tile background and the HUD.
 * States: 0 playing, 5 the runner fell, 4 game over, 6 stage complete.
 */
public final class Animation {
    /**
     * Carriages are placed with their bottom edge on this y, as y = TRACK_Y - height.
     */
    private static final int TRACK_Y = 225;
    /**
     * Pixels between neighbouring carriages, used both when the train is built and when a carriage
     * is sent to the back.
     */
    private static final int CARRIAGE_GAP = 40;

    /**
     * Static, so it is shared by every world object; initialize sets it to 3, and a fall that ends
     * with it at 0 ends the game.
     */
    public static int lives;
    public String livesText;
    public String scoreText;
    public int progress;
    public int scrollX;
    public int scrollY;
    public int jumpTopY;
    // Index of the text drawn over the play field, 0 for none
    public int overlayMode;
    /**
     * Phase of the carriage last ridden, copied in ride.
     */
    public int platformIndex;
    /**
     * Compared with the train head right after the carriage updates and then cleared, so only a
     * value set during that same update sends a carriage to the back.
     */
    public Hazard lastPassedHazard;
    public int baseY = 10;
    /**
     * Copy of the scroll position taken in update before the vehicles move.
     */
    public int offsetX;
    public int offsetY;

    private GameCanvas canvas;
    private int state;
    private long stateTime;
    private long pauseStart;
    /**
     * Runner x in pixels at which progress reaches 100.
     */
    private int stageLength;
    private int weather;
    /**
     * Next serial number for a carriage sent to the back; it starts at the carriage count, so
     * phases keep rising through the stage.
     */
    private int nextPhase;
    /**
     * Fixed order used for updates, hit checks and painting; train holds the same objects in train
     * order.
     */
    private Hazard[] hazards;
    private NodeRing train;
    private Runner runner;
    private Vehicle[] vehicles;
    private Projectile[] drops;
    private TileMap tileMap;
    private FloatingText floatingText;

    public Animation(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Builds stage ProfileStore.currentStage from /levels/stageN.txt: its length in
     * pixels, its carriage kinds, its weather (direction and drops) and its tiles.
     */
    public final void initialize() throws IOException {
        int stage = ProfileStore.currentStage;
        // The resource holds whole numbers in this order: length, carriage count, one kind per
        // carriage, weather, drop count, tile rows, tile columns, then rows times columns tile
        // values.
        InputStream is = getClass().getResourceAsStream("/levels/stage" + stage + ".txt");
        stageLength = readInt(is);
        hazards = new Hazard[readInt(is)];
        // Carriages are laid right to left from x 500, each ending CARRIAGE_GAP left of the one
        // before. Example with widths of 100: carriage 0 at 400, carriage 1 at 260, carriage 2 at
        // 120.
        int x = 500;
        for (int i = 0; i < hazards.length; i++) {
            hazards[i] = new Hazard(readInt(is), 0);
            hazards[i].setAnimation(this);
            hazards[i].init();
            // Carriage 0, the rightmost, gets phase 0.
            hazards[i].phase = i;
            x -= hazards[i].getWidth();
            hazards[i].setX(x);
            hazards[i].setY(TRACK_Y - hazards[i].getHeight());
            x -= CARRIAGE_GAP;
        }
        nextPhase = hazards.length;
        train = new NodeRing(hazards);
        weather = readInt(is);
        drops = new Projectile[readInt(is)];
        // Java evaluates the two dimensions left to right, so the row count is read before the
        // column count.
        byte[][] tiles = new byte[readInt(is)][readInt(is)];
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                // The cast keeps the low 8 bits, so values above 127 are stored as negative bytes.
                tiles[row][col] = (byte) readInt(is);
            }
        }
        is.close();

        tileMap = new TileMap(this, 0, 0);
        tileMap.setTiles(tiles);
        // Loaded into image group 2, the group that unload releases.
        tileMap.setTileImage(ImageLoader.getImage(ImageLoader.TILESET_0 + stage, 2));
        tileMap.reset();

        for (int i = 0; i < drops.length; i++) {
            drops[i] = new Projectile(this);
            drops[i].reset(weather);
        }

        vehicles = new Vehicle[3];
        for (int i = 0; i < vehicles.length; i++) {
            vehicles[i] = new Vehicle(17 + i);
            vehicles[i].setAnimation(this);
            vehicles[i].setup();
        }

        floatingText = new FloatingText(this);
        // Per-stage values start fresh, including the shared score.
        lives = 3;
        livesText = " X " + lives;
        ProfileStore.score = 0;
        scoreText = "0";
        progress = 0;
        scrollX = 0;
        scrollY = 0;
        overlayMode = 0;

        // The runner is created after the carriages because rideCarriageInView puts it on one of
        // them.
        runner = new Runner(0, 0);
        runner.setAnimation(this);
        runner.initLevel();
        runner.setHighSpeed(false);
        // scrollX was just set to 0, so the carriage whose roof starts nearest screen x 60 is
        // chosen.
        rideCarriageInView();
        // setState also zeroes the state clock.
        setState(0);

        canvas.sound.playTrack((byte) 2);
        canvas.sound.playLooped((byte) 2, -1);
    }

    // Reads the next whole number, skipping any separators before it
    private static int readInt(InputStream is) throws IOException {
        // Example: for input "  -12,7" the first call skips the spaces and returns -12, also
        // consuming the comma; the next call returns 7. End of stream before any digit or '-'
        // throws EOFException, while end of stream after digits just ends the number. A '-' with
        // no digit after it gives 0.
        int c = is.read();
        while (c != '-' && (c < '0' || c > '9')) {
            if (c == -1) {
                throw new EOFException();
            }
            c = is.read();
        }
        int sign = 1;
        if (c == '-') {
            sign = -1;
            c = is.read();
        }
        int value = 0;
        while (c >= '0' && c <= '9') {
            value = value * 10 + c - '0';
            c = is.read();
        }
        return sign * value;
    }

    public final void handleInput() {
        // For that key the runner gets no input this frame; the canvas opens its pause menu and
        // the keys are cleared so the same press is not read again there.
        if (GameCanvas.isKeyPressed(262144)) {
            canvas.pauseWorld();
            canvas.resetMenu();
            GameCanvas.clearKeys();
        } else {
            runner.handleInput();
        }
    }

    public final void update(long delta) {
        stateTime += delta;
        // States 4 and 6 freeze the world; after 3000 ms on the state clock the canvas retries or
        // completes the stage. Example: 61 steps of 50 ms give 3050 ms.
        if (state == 4 || state == 6) {
            if (stateTime > 3000L) {
                if (state == 4) {
                    canvas.retryStage();
                } else {
                    canvas.completeLevel(ProfileStore.score);
                }
            }
            return;
        }

        for (int i = 0; i < hazards.length; i++) {
            hazards[i].update(delta);
        }
        // A carriage that ran off the right edge goes to the back of the train
        if (lastPassedHazard != null && lastPassedHazard == train.getHead()) {
            Hazard carriage = (Hazard) train.takeFirst();
            train.addLast(carriage);
            carriage.setX(carriage.getNext().getX() - carriage.getWidth() - CARRIAGE_GAP);
            carriage.active = false;
            carriage.phase = nextPhase++;
        }
        // Cleared each frame so a stale value cannot send a carriage back later.
        lastPassedHazard = null;

        runner.update(delta);
        // Checks run only while the runner is off a carriage (jumping false), the game is not over
        // and the runner is not knocked down (state 8). The first carriage that matches wins, and
        // for each carriage a landing is tested before a hit, so one carriage never does both.
        if (!Runner.jumping && !Runner.gameOver && runner.state != 8) {
            for (int i = 0; i < hazards.length; i++) {
                // Landing counts only while the runner is in state 6 or 7.
                if ((runner.state == 6 || runner.state == 7) && runner.hitsAbove(hazards[i])) {
                    land(hazards[i]);
                    break;
                }
                if (runner.hitsPlatform(hazards[i])) {
                    knockDown();
                    break;
                }
            }
        }

        offsetX = scrollX;
        offsetY = scrollY;
        for (int i = 0; i < vehicles.length; i++) {
            if (vehicles[i].finished) {
                vehicles[i].update(delta);
            } else {
                vehicles[i].checkTimeout(delta);
            }
            // The vehicle is hidden as it hits, so it cannot hit again next frame.
            if (vehicles[i].isVisible() && !Runner.gameOver && vehicles[i].collidesWith(runner)) {
                vehicles[i].exploded = true;
                vehicles[i].hide();
                knockDown();
            }
        }

        for (int i = 0; i < drops.length; i++) {
            drops[i].update(delta);
            // A drop with mode -1 is reset with the stage weather, so the count of drops stays
            // constant.
            if (drops[i].mode == -1) {
                drops[i].reset(weather);
            }
        }
        floatingText.update(delta);
        tileMap.setCamera(scrollX, scrollY);
        // Whole-number percent of stageLength, capped at 100. Example: stageLength 4000 and runner
        // x 1000 give 25.
        progress = Math.min(100, runner.getX() * 100 / stageLength);

        // After 2000 ms of a fall the runner goes back onto the carriage nearest the view if lives
        // remain; otherwise overlay text 46 is shown and the game-over clock starts. Lives are not
        // changed here.
        if (state == 5 && stateTime > 2000L) {
            if (lives > 0) {
                Runner.gameOver = false;
                rideCarriageInView();
                setState(0);
            } else {
                overlayMode = 46;
                setState(4);
            }
        } else if (state == 0 && progress >= 100) {
            overlayMode = 47;
            setState(6);
        }
    }

    /**
     * Rides the carriage and sets runner state 4; scores only on the first landing since the
     * carriage was last sent to the back. Example: a level value of 50 adds 500 and shows "+500"
     * centred on x 160 at y 120.
     */
    private void land(Hazard carriage) {
        ride(carriage);
        runner.setState(4);
        if (!carriage.active) {
            carriage.active = true;
            int points = 10 * GameConstants.levelValues[ProfileStore.currentStage];
            ProfileStore.score += points;
            scoreText = "" + ProfileStore.score;
            String popup = "+" + points;
            getFloatingText().show(null, popup, 160 - BitmapFont.stringWidth(popup, (byte) 6) / 2, 120);
        }
    }

    /**
     * State 8 also keeps the hit checks off until the runner leaves it.
     */
    private void knockDown() {
        Runner.jumping = false;
        runner.setState(8);
    }

    /**
     * Sets jumping true, which is the flag meaning the runner is on a carriage and turns off the
     * hit checks.
     */
    private void ride(Hazard carriage) {
        Runner.jumping = true;
        platformIndex = carriage.phase;
        runner.setPlatform(carriage);
    }

    // Puts the runner on the carriage whose roof starts nearest the left of the screen
    private void rideCarriageInView() {
        // Distance is that of the roof start on screen from x 60. Example: scrollX 0 and roofs
        // starting at 30 and 100 give 30 and 40, so the first wins; on a tie the earlier index
        // stays because the test is strict.
        Hazard carriage = hazards[0];
        for (int i = 1; i < hazards.length; i++) {
            if (Math.abs(hazards[i].getX() + hazards[i].roofX - scrollX - 60)
                    < Math.abs(carriage.getX() + carriage.roofX - scrollX - 60)) {
                carriage = hazards[i];
            }
        }
        // Marked active so the runner's return does not score.
        carriage.active = true;
        ride(carriage);
        runner.setX(carriage.getX() + carriage.roofX);
        // The runner's bottom is placed one pixel inside the roof.
        runner.setY(carriage.getY() + carriage.roofY + 1 - runner.getHeight());
    }

    public final void render(Graphics g) {
        // Tiles, carriages and the runner are drawn shifted by the scroll; vehicles, drops and
        // floating text use screen coordinates; the HUD is drawn last, on top.
        tileMap.draw(g);
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].paint(g, scrollX, scrollY);
        }
        runner.paint(g, scrollX, scrollY);
        for (int i = 0; i < vehicles.length; i++) {
            vehicles[i].paint(g, 0, 0);
        }
        for (int i = 0; i < drops.length; i++) {
            drops[i].paint(g, 0, 0);
        }
        floatingText.paint(g, 0, 0);

        BitmapFont.drawString(g, scoreText, 5, 5, 1);
        // Lives text is right-aligned to x 315.
        BitmapFont.drawString(g, livesText, 315 - BitmapFont.stringWidth(livesText, (byte) 1), 5, 1);
        g.setColor(0xFFFFFF);
        // The bar is 100 px wide, so the progress percent equals the filled pixels.
        g.drawRect(110, 8, 100, 6);
        g.fillRect(110, 8, progress, 6);
        // overlayMode is a UiText index, drawn centred on 160, 120.
        if (overlayMode != 0) {
            String text = UiText.getInstance().get(overlayMode);
            BitmapFont.drawString(g, text, 160 - BitmapFont.stringWidth(text, (byte) 4) / 2,
                    120 - BitmapFont.getGlyphHeight(4) / 2, 4);
        }
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        // Zeroing the clock makes each state's timeout count from the change.
        this.state = state;
        stateTime = 0;
    }

    public final FloatingText getFloatingText() {
        // Each call also shows the text, so a caller always gets it visible.
        floatingText.show();
        return floatingText;
    }

    public final void remove(FloatingText text) {
        text.hide();
    }

    public final void setPosition(int x, int y) {
        // The tile map takes the new position in the next update.
        scrollX = x;
        scrollY = y;
    }

    public final void clearOverlay() {
        overlayMode = 0;
    }

    // Stops the music and the clocks
    public final void pause() {
        canvas.sound.stop();
        // resumeAnimation measures the pause from this time, so pause must run first.
        pauseStart = System.currentTimeMillis();
    }

    public final void resumeAnimation() {
        long paused = System.currentTimeMillis() - pauseStart;
        // Each vehicle's pausedTime grows by the length of the pause.
        for (int i = 0; i < vehicles.length; i++) {
            vehicles[i].pausedTime += paused;
        }
        runner.resetTimer();
        canvas.sound.playLooped((byte) 2, -1);
    }

    public final void unload() {
        // Drops images of the carriages, tile map and group 2; reload restores those and the drop
        // frames.
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].releaseImages();
        }
        tileMap.clear();
        ImageLoader.releaseGroup(2);
    }

    public final void reload() {
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].loadImages();
        }
        tileMap.setTileImage(ImageLoader.getImage(ImageLoader.TILESET_0 + ProfileStore.currentStage, 2));
        for (int i = 0; i < drops.length; i++) {
            drops[i].loadFrames();
        }
    }

    // Every way out of a stage has stopped the music already
    public final void release() {
        unload();
    }
}
