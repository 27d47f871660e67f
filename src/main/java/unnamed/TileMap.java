/*
 * Draws a horizontally repeating grid of 60-pixel tiles from a byte map as seen from a camera
 * position. setTiles must come before reset, which reads the row count, and setTileImage before
 * draw. draw works out the visible rows and columns with one spare tile on each side, skips empty
 * -1 entries and adds a decoration image for stages 0 and 1. clear releases the current stage's
 * tileset image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    private int minCol;
    private int minRow;
    private int maxCol;
    private int maxRow;
    /**
     * Viewport size in pixels, used to find the last visible column and row and to cull tiles.
     */
    private int viewWidth = 320;
    private int viewHeight = 240;
    private int cameraX;
    private int cameraY;
    private Image tileImage;
    private byte tileId;
    private byte[][] tiles;
    private int offsetX = 0;
    private int offsetY = 0;
    private int screenX;
    private int screenY;
    /**
     * Copied from tiles.length in reset; caps the rows draw visits.
     */
    private int rowCount;

    public TileMap(Animation animation, int x, int y) {
    }

    /**
     * Requires tiles to be set; puts the camera at the origin.
     */
    public final void reset() {
        this.cameraX = 0;
        this.cameraY = 0;
        this.rowCount = this.tiles.length;
    }

    /**
     * World pixel at the top-left of the view; draw subtracts it from tile positions.
     */
    public final void setCamera(int x, int y) {
        this.cameraX = x;
        this.cameraY = y;
    }

    public final void draw(Graphics graphics) {
        // Example: cameraX 130 gives minCol 130/60-1 = 1 and maxCol (130+320)/60+1 = 8, so columns
        // 1 to 7 are visited; negative indices near the origin are skipped below.
        this.minCol = this.cameraX / 60 - 1;
        this.minRow = this.cameraY / 60 - 1;
        this.maxCol = (Math.abs(this.cameraX) + this.viewWidth) / 60 + 1;
        this.maxRow = (Math.abs(this.cameraY) + this.viewHeight) / 60 + 1;
        if (this.maxRow > this.rowCount) {
            this.maxRow = this.rowCount;
        }

        this.tileId = 0;
        this.screenX = 0;
        this.screenY = 0;
        int firstRow = 0;

        int row;
        for (row = this.minRow; row < this.maxRow; ++row) {
            for (int col = this.minCol; col < this.maxCol; ++col) {
                if (row >= 0 && col >= 0) {
                    // The column wraps by the width of row 0, so the map repeats horizontally:
                    // with 20 columns, column 23 reads column 3. Each row must be at least as wide
                    // as row 0.
                    this.tileId = this.tiles[row]
                            [col % this.tiles[firstRow].length];
                    this.screenX = col * 60 - this.cameraX + this.offsetX;
                    this.screenY = row * 60 - this.cameraY + this.offsetY;
                    // Every fourth column with an empty top tile gets a decoration
                    if (col % 4 == 0 && this.tiles[firstRow]
                            [col % this.tiles[firstRow].length] == -1) {
                        // The decoration sits at fixed screen y 96 and is drawn once per visited
                        // row for that column; other stages get none.
                        if (ProfileStore.currentStage == 0) {
                            graphics.drawImage(ImageLoader.getImage(ImageLoader.COLUMN_DECOR_0, (byte) 2), this.screenX, 96, 0);
                        } else if (ProfileStore.currentStage == 1) {
                            graphics.drawImage(ImageLoader.getImage(ImageLoader.COLUMN_DECOR_1, (byte) 2), this.screenX, 96, 0);
                        }
                    }

                    // Skips tiles lying fully outside the view and empty -1 entries.
                    if (this.screenX > -60 && this.screenX < this.viewWidth && this.screenY > -60 && this.screenY < this.viewHeight && this.tileId != -1) {
                        GameUtil.drawFrame(graphics, this.tileImage, this.tileId, this.screenX, this.screenY, 60, 60);
                    }
                }
            }
        }

    }

    /**
     * Pixel shift added to every tile's screen x.
     */
    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void resetOffsetY(int offsetY) {
        this.offsetY = 0;
    }

    public final void setTiles(byte[][] tiles) {
        this.tiles = tiles;
    }

    public final void setTileImage(Image image) {
        this.tileImage = image;
    }

    /**
     * Releases the tileset for stages 0 to 7, with nothing released for other stages, and drops
     * the image reference so setTileImage supplies the next one.
     */
    public final void clear() {
        switch (ProfileStore.currentStage) {
            case 0:
                ImageLoader.releaseImage(ImageLoader.TILESET_0, (byte) 2);
                break;
            case 1:
                ImageLoader.releaseImage(ImageLoader.TILESET_1, (byte) 2);
                break;
            case 2:
                ImageLoader.releaseImage(ImageLoader.TILESET_2, (byte) 2);
                break;
            case 3:
                ImageLoader.releaseImage(ImageLoader.TILESET_3, (byte) 2);
                break;
            case 4:
                ImageLoader.releaseImage(ImageLoader.TILESET_4, (byte) 2);
                break;
            case 5:
                ImageLoader.releaseImage(ImageLoader.TILESET_5, (byte) 2);
                break;
            case 6:
                ImageLoader.releaseImage(ImageLoader.TILESET_6, (byte) 2);
                break;
            case 7:
                ImageLoader.releaseImage(ImageLoader.TILESET_7, (byte) 2);
        }

        this.tileImage = null;
    }
}
