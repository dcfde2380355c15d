/*
 * Draws the tile map through a 336x272 off-screen buffer, 16 pixels wider and 32 taller than the
 * 320x240 screen, used as a wrapping ring. It also draws a minimap with one pixel per cell and
 * actor markers. initBuffer has to run before drawing. updateViewport then redraws into the buffer
 * only the tile columns and rows the camera newly exposes, each at its position modulo the buffer
 * size, and drawWorld copies the buffer to the screen in up to four clipped pieces where the ring
 * wraps. With zoom on, the camera position is scaled down and the second layer is drawn straight
 * to the screen instead.
 */
package unnamed;

import game.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapRenderer {

    /**
     * Shared by every instance, since the constructor writes this static field; a new renderer
     * replaces the map for all the static drawing methods.
     */
    public static Level level;
    /**
     * Set by initBuffer to 336x272, which is 21 by 17 tiles of 16 pixels, enough for every tile
     * partly visible on a 320x240 screen at any scroll offset.
     */
    private static int viewWidth;
    private static int viewHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    /**
     * cellX1 to cellY2 are the inclusive tile range currently drawn in the buffer; updateViewport
     * compares them with the new range to find exposed tiles.
     */
    private static int cellX1;
    private static int cellX2;
    private static int cellY1;
    private static int cellY2;
    /**
     * While false, drawWorld copies nothing to the screen.
     */
    public static boolean wrapEnabled;
    private static boolean zoomed;
    /**
     * Scroll extent of the zoomed view, taken from zoomSizes by applyZoom.
     */
    private static int scaleX;
    private static int scaleY;
    private static short[] zoomSizes;
    private static short[] zoomHeights;
    /**
     * Layer numbers whose tile ids come from tileIdsB and from level.tileAt respectively; layer 0
     * always uses tileIds.
     */
    private static byte tileLayer;
    private static byte cellLayer;
    /**
     * miniWidth and miniHeight are the minimap window size in cells, at most 55; miniDrawX/Y is
     * its top-left on screen and miniViewX/Y its first visible cell.
     */
    private short miniWidth = 0;
    private short miniHeight = 0;
    private short miniCenterX = 0;
    private short miniCenterY = 0;
    private int miniDrawX = 0;
    private int miniDrawY = 0;
    private int miniViewX = 0;
    private int miniViewY = 0;
    /**
     * A stack of up to 30 actor ids; markerCount is the index of the top entry, with -1 meaning
     * empty.
     */
    private int[] markerIds = new int[30];
    public int markerCount = -1;
    private static Image minimapImage = null;

    public MapRenderer(Level level) {
        this.level = level;
    }

    /**
     * Zoom is on only when flag 2 or 4 is set; index picks a pair from zoomSizes, so with 48
     * entries it must be 0 to 23. When zoom is off the old scale values stay but are ignored.
     */
    public static void applyZoom(int index) {
        if (!MainCanvas.isFlagSet((byte) 2) && !MainCanvas.isFlagSet((byte) 4)) {
            zoomed = false;
        } else {
            zoomed = true;
            scaleX = zoomSizes[index << 1];
            scaleY = zoomSizes[(index << 1) + 1];
        }
    }

    /**
     * Every tile draw goes into this buffer, so this has to run first.
     */
    public static void initBuffer() {
        viewWidth = 336;
        viewHeight = 272;
        bufferGraphics = (buffer = Image.createImage(viewWidth, viewHeight)).getGraphics();
    }

    /**
     * x and y are the camera's top-left in map pixels. With zoom on they are mapped from
     * 0..pixelWidth-320 onto 0..scaleX-320; scaleX 464, pixelWidth 784 and x 464 give 464 * 144 /
     * 464 = 144. redrawAll fills the whole range, which is needed after clearBuffer, because the
     * incremental steps below draw only edges that changed.
     */
    public final void updateViewport(int x, int y, boolean redrawAll) {
        if (zoomed) {
            x = x * (scaleX - 320) / (level.pixelWidth - 320);
            y = y * (scaleY - 240) / (level.pixelHeight + 1 - 240);
        }
        int startCol;
        // Covers 21 columns and 17 rows; at x = 100, columns 6 to 26.
        int endCol = (startCol = x / 16) + 20;
        int startRow;
        int endRow = (startRow = y / 16) + 15 + 1;
        if (redrawAll) {
            drawTileRange(startCol, startRow, endCol, endRow);
            cellX1 = startCol;
            cellY1 = startRow;
            cellX2 = endCol;
            cellY2 = endRow;
        }

        // only the newly exposed columns and rows are redrawn into the wrapping buffer
        if (cellX1 != startCol || cellX2 != endCol) {
            int from;
            int to;
            // Scrolling right draws from just past the old last column to the new last one;
            // scrolling left draws from the new first column to just before the old first.
            if (cellX1 < startCol) {
                from = cellX2 + 1;
                to = endCol;
            } else {
                from = startCol;
                to = cellX1 - 1;
            }
            drawTileRange(from, startRow, to, endRow);
            cellX1 = startCol;
            cellX2 = endCol;
        }
        // Rows are handled the same way, across the already updated columns, so the new corner is
        // included.
        if (cellY1 != startRow || cellY2 != endRow) {
            int from;
            int to;
            if (cellY1 < startRow) {
                from = cellY2 + 1;
                to = endRow;
            } else {
                from = startRow;
                to = cellY1 - 1;
            }
            drawTileRange(startCol, from, endCol, to);
            cellY1 = startRow;
            cellY2 = endRow;
        }
    }

    /**
     * Draws the inclusive tile rectangle into the buffer after clamping it to the map. Each tile
     * lands at its map pixel position modulo the buffer size, so column 25 at 400 pixels goes to
     * 400 % 336 = 64, overwriting the tile that scrolled out.
     */
    private static void drawTileRange(int x1, int y1, int x2, int y2) {
        byte transform;
        int tileIndex = 0;

        if (x1 < 0) {
            x1 = 0;
        }

        if (y1 < 0) {
            y1 = 0;
        }

        if (x2 >= level.columns) {
            x2 = level.columns - 1;
        }

        if (y2 >= level.rows) {
            y2 = level.rows - 1;
        }

        // Start positions wrap the same way, and each 16-pixel step below wraps back when it
        // reaches the buffer edge.
        int screenY = (y1 << 4) % viewHeight;

        for (int tileY = y1; tileY <= y2; ++tileY) {
            int screenX = (x1 << 4) % viewWidth;

            for (int tileX = x1; tileX <= x2; ++tileX) {
                for (int layerIndex = 0; layerIndex < level.layers; ++layerIndex) {
                    int cellIndex = level.columns * tileY + tileX;
                    if (layerIndex == 0) {
                        // Ids below -1 are stored bytes above 127 and are masked back to 0..255,
                        // so -56 becomes 200; -1 stays as the empty marker.
                        if ((tileIndex = level.tileIds[cellIndex]) < -1) {
                            tileIndex &= 255;
                        }
                    } else if (layerIndex == tileLayer) {
                        if ((tileIndex = level.tileIdsB[cellIndex]) < -1) {
                            tileIndex &= 255;
                        }
                    } else if (layerIndex == cellLayer) {
                        tileIndex = level.tileAt(tileX, tileY);
                    }
                    // A tile id indexes a (slot, transform) pair in the slot table, and the slot
                    // indexes a (sheet, frame) pair in the frame table. Layer 1 is skipped when
                    // zoomed because drawWorld draws it straight to the screen.
                    if (tileIndex >= 0) {
                        int slot;
                        if (layerIndex == 0) {
                            slot = level.slotTableA[tileIndex << 1] & 255;
                            transform = level.slotTableA[(tileIndex << 1) + 1];
                            tileIndex = slot << 1;
                            byte sheetIndex = level.slotFramesA[tileIndex++];
                            int frameIndex = level.slotFramesA[tileIndex] & 255;
                            Level.sheets[sheetIndex].draw(bufferGraphics, frameIndex, screenX, screenY, transform);
                        } else if (layerIndex == 1 && !zoomed) {
                            slot = level.slotTableB[tileIndex << 1] & 255;
                            transform = level.slotTableB[(tileIndex << 1) + 1];
                            tileIndex = slot << 1;
                            byte sheetIndex = level.slotFramesB[tileIndex++];
                            int frameIndex = level.slotFramesB[tileIndex] & 255;
                            Level.sheets[sheetIndex].draw(bufferGraphics, frameIndex, screenX, screenY, transform);
                        }
                    } else if (layerIndex == 0) {
                        bufferGraphics.setColor(0);
                        bufferGraphics.setClip(screenX, screenY, 16, 16);
                        bufferGraphics.fillRect(screenX, screenY, 16, 16);
                    }
                }
                screenX += 16;

                if (screenX >= viewWidth) {
                    screenX -= viewWidth;
                }
            }
            screenY += 16;

            if (screenY >= viewHeight) {
                screenY -= viewHeight;
            }
        }
    }

    /**
     * Copies the 320x240 view from the ring buffer. srcX is where the view starts in the buffer
     * and wrapX where it ends; when wrapX is not beyond srcX the view crosses the buffer's right
     * edge. At x = 100, srcX is 100 and wrapX 84, so buffer columns 100 to 335 go to screen 0..235
     * and columns 0 to 83 to screen 236 onward.
     */
    public static void drawWorld(Graphics graphics, int x, int y) {
        int srcX;
        int wrapX;
        if (zoomed) {
            int scaledX;
            srcX = (scaledX = x * (scaleX - 320) / (level.pixelWidth - 320)) % viewWidth;
            wrapX = (scaledX + 320) % viewWidth;
        } else {
            srcX = x % viewWidth;
            wrapX = (x + 320) % viewWidth;
        }
        int srcY;
        int wrapY;
        if (zoomed) {
            int scaledY;
            srcY = (scaledY = y * (scaleY - 240) / (level.pixelHeight - 240)) % viewHeight;
            wrapY = (scaledY + 240) % viewHeight;
        } else {
            srcY = y % viewHeight;
            wrapY = (y + 240) % viewHeight;
        }

        if (wrapEnabled) {
            // One, two or four pieces are drawn, depending on whether neither axis, one axis or
            // both axes wrap.
            if (wrapX > srcX) {
                if (wrapY > srcY) {
                    drawClipped(graphics, srcX, srcY, 320, 240, 0, 0);
                } else {
                    drawClipped(graphics, srcX, srcY, 320, 240 - wrapY, 0, 0);
                    drawClipped(graphics, srcX, 0, 320, wrapY, 0, 240 - wrapY);
                }
            } else if (wrapY > srcY) {
                drawClipped(graphics, srcX, srcY, 320 - wrapX, 240, 0, 0);
                drawClipped(graphics, 0, srcY, wrapX, 240, 320 - wrapX, 0);
            } else {
                drawClipped(graphics, srcX, srcY, 320 - wrapX, 240 - wrapY, 0, 0);
                drawClipped(graphics, srcX, 0, 320 - wrapX, wrapY, 0, 240 - wrapY);
                drawClipped(graphics, 0, srcY, wrapX, 240 - wrapY, 320 - wrapX, 0);
                drawClipped(graphics, 0, 0, wrapX, wrapY, 320 - wrapX, 240 - wrapY);
            }
        }

        // With zoom on, the second layer was left out of the buffer, so it is drawn here directly
        // at the unscaled camera position, shifted by the camera's pixel remainder within a tile.
        if (zoomed && wrapEnabled) {
            short firstRow = (short)(y / 16);
            short firstCol = (short)(x / 16);
            byte offsetY = (byte)(y % 16);
            byte offsetX = (byte)(x % 16);
            int lastRow = firstRow + 15;
            int lastCol = firstCol + 20;

            for (int row = firstRow; row <= lastRow; ++row) {
                if (row >= 0) {
                    if (row >= level.rows) {
                        // A row past the bottom of the map ends the method, while a column past
                        // the right edge only ends that row; negative ones are skipped.
                        return;
                    }

                    for (int col = firstCol; col <= lastCol; ++col) {
                        if (col >= 0) {
                            if (col >= level.columns) {
                                break;
                            }
                            int screenX = (col - firstCol) * Level.cellWidth - offsetX;
                            int screenY = (row - firstRow) * Level.cellHeight - offsetY;
                            int tileIndex;
                            if ((tileIndex = level.tileIds[row * level.columns + col]) != -1) {
                                tileIndex &= 255;
                            }
                            // never runs here, since this block requires zoomed
                            if (!zoomed && tileIndex >= 0) {
                                byte slot = level.slotTableA[tileIndex << 1];
                                byte transform = level.slotTableA[(tileIndex << 1) + 1];
                                int framePos = slot << 1;
                                byte sheetIndex = level.slotFramesA[framePos++];
                                byte frameIndex = level.slotFramesA[framePos];
                                Level.sheets[sheetIndex].draw(graphics, frameIndex, screenX, screenY, transform);
                            }
                            int overlayIndex;
                            // Unlike drawTileRange, any id other than -1 is masked, so a stored
                            // byte id comes out as 0..255.
                            if ((overlayIndex = level.tileIdsB[row * level.columns + col]) != -1) {
                                overlayIndex &= 255;
                            }
                            if (overlayIndex >= 0) {
                                int baseSlot = level.slotTableB[overlayIndex << 1] & 255;
                                byte transform = level.slotTableB[(overlayIndex << 1) + 1];
                                int framePos = baseSlot << 1;
                                byte sheetIndex = level.slotFramesB[framePos++];
                                int frameIndex = level.slotFramesB[framePos] & 255;
                                Level.sheets[sheetIndex].draw(graphics, frameIndex, screenX, screenY, transform);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clips to the destination rectangle and draws the whole buffer shifted so that buffer point
     * (srcX, srcY) lands on (dstX, dstY); anchor 20 is TOP | LEFT.
     */
    private static void drawClipped(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY) {
        graphics.setClip(dstX, dstY, w, h);
        graphics.drawImage(buffer, dstX - srcX, dstY - srcY, 20);
    }

    /**
     * Also drops the minimap image, so buildMinimap has to run again before a minimap is drawn.
     */
    public static void clearBuffer() {
        minimapImage = null;
        bufferGraphics.setColor(0);
        bufferGraphics.setClip(0, 0, viewWidth, viewHeight);
        bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Builds an image with one pixel per cell, coloured by cell kind, and a viewing window of at
     * most 55 by 55 cells centred on screen point (290, 29); a 40-column map gives a 40-wide
     * window drawn from x 270.
     */
    public final void buildMinimap() {
        int[] pixels;
        for (int i = (pixels = new int[level.columns * level.rows]).length - 1; i >= 0; i--) {
            switch (level.cellKinds[i]) {
                case -124:
                case -123:
                case -122:
                case -120:
                case -119:
                case -116:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                    pixels[i] = -1;
                    break;
                case 1:
                    pixels[i] = -16711936;
                    break;
                case 17:
                    pixels[i] = -256;
                    break;
                default:
                    pixels[i] = -2062337385;
                    break;
            }
        }

        // Processed alpha is on, so each colour value's alpha byte is kept.
        minimapImage = Image.createRGBImage(pixels, level.columns, level.rows, true);
        this.miniHeight = 55 > level.rows ? (short)level.rows : (short)55;
        this.miniWidth = 55 > level.columns ? (short)level.columns : (short)55;
        this.miniCenterX = (short)(this.miniWidth >> 1);
        this.miniCenterY = (short)(this.miniHeight >> 1);
        this.miniDrawX = 290 - (this.miniWidth >> 1);
        this.miniDrawY = 29 - (this.miniHeight >> 1);
    }

    /**
     * x and y are pixel positions; shifting by 4 gives the cell, and the window is centred on it
     * and clamped inside the map, so with 100 columns and a 55-wide window miniViewX stays between
     * 0 and 45. drawMarkers reads the miniViewX and miniViewY set here.
     */
    public final void drawMinimap(int x, int y, Graphics graphics) {
        x = (x >> 4) - this.miniCenterX;
        this.miniViewX = x;
        y = (y >> 4) - this.miniCenterY;
        this.miniViewY = y;
        if (x < 0) {
            this.miniViewX = 0;
        } else if (this.miniViewX > level.columns - this.miniWidth) {
            this.miniViewX = level.columns - this.miniWidth;
        }

        if (this.miniViewY < 0) {
            this.miniViewY = 0;
        } else if (this.miniViewY > level.rows - this.miniHeight) {
            this.miniViewY = level.rows - this.miniHeight;
        }

        graphics.drawRegion(minimapImage, this.miniViewX, this.miniViewY, this.miniWidth, this.miniHeight, Sprite.TRANS_NONE, this.miniDrawX, this.miniDrawY, 20);
        // Resets the clip to the full screen for later drawing.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Draws the whole minimap centred on the 320x240 screen with a border. Actor positions carry 8
     * fractional bits, so shifting by 8 then 4 turns them into cells; the player is marked only
     * when its colour is not -1.
     */
    public static void drawMinimapFrame(Graphics graphics) {
        int left = 160 - (level.columns >> 1);
        int top = 120 - (level.rows >> 1);
        graphics.drawImage(minimapImage, left, top, 20);
        if (MainCanvas.player.markerColor != -1) {
            int playerCol = MainCanvas.player.posX >> 8 >> 4;
            int playerRow = MainCanvas.player.posY >> 8 >> 4;
            graphics.setColor(MainCanvas.player.markerColor);
            graphics.fillRect(left + playerCol, top + playerRow - 3, 2, 4);
        }

        graphics.setColor(4081246);
        graphics.drawRect(left, top, level.columns, level.rows);
    }

    /**
     * Pushes the actor's id while the stack has room, skipping actors whose marker colour or id is
     * negative.
     */
    public final void addMarker(Actor actor) {
        if (actor.markerColor >= 0 && this.markerCount < this.markerIds.length - 1 && actor.actorId >= 0) {
            this.markerCount++;
            this.markerIds[this.markerCount] = actor.actorId;
        }

    }

    /**
     * Pops every entry and looks each id up through MainCanvas.actorIndex, drawing only actors
     * inside the current minimap window. The stack is empty afterwards, so markers have to be
     * added again before the next call.
     */
    public final void drawMarkers(Graphics graphics) {
        while(this.markerCount >= 0) {
            Actor actor = MainCanvas.actors[MainCanvas.actorIndex[this.markerIds[this.markerCount]]];
            int dx = (actor.posX >> 8 >> 4) - this.miniViewX;
            int dy = (actor.posY >> 8 >> 4) - this.miniViewY;
            if (dx >= this.miniWidth || dx < 0 || dy >= this.miniHeight || dy < 0) {
                --this.markerCount;
                continue;
            }

            graphics.setColor(actor.markerColor);
            graphics.fillRect(this.miniDrawX + dx, this.miniDrawY + dy - 2, 1, 3);
            --this.markerCount;
        }

    }

    static {
        // Each pair is (scaleX, scaleY) for one zoom index.
        zoomSizes = new short[]{464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320};
        zoomHeights = new short[]{320, 320, 320, 224, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
        tileLayer = 1;
        cellLayer = 2;
        minimapImage = null;
    }
}
