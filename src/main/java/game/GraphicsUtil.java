/*
 * Draws a width-by-height region of an image at a destination point under one of eight flip or
 * rotation modes, using the Nokia DirectGraphics wrapper for every mode but 0. Each case clips to
 * the destination rectangle, then draws the whole image offset so only the chosen region falls
 * inside the clip. Afterwards the clip is reset to a fixed 320x240 area, so earlier clip settings
 * are not kept.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    private static GraphicsUtil instance;

    /**
     * Lazily creates the one shared instance on the first call; later calls return that same
     * object.
     */
    public static GraphicsUtil getInstance() {
        if (instance == null) {
            instance = new GraphicsUtil();
        }
        return instance;
    }

    private GraphicsUtil() {}

    /**
     * Transform values outside 0 to 7 match no case and draw nothing, though the clip is still
     * reset.
     */
    public static void drawRegion(Graphics graphics, Image image,
                                   int srcX, int srcY, int width, int height,
                                   int destX, int destY, int anchor,
                                   int transform) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (transform) {
            case 0: {
                // Example: src (16,8), size 16x16, dest (100,50) clips to (100,50,16,16) and draws
                // the image at (84,42), so source pixel (16,8) lands on (100,50). Anchor 20 is
                // TOP|LEFT.
                graphics.setClip(destX, destY, width, height);
                graphics.drawImage(image, destX - srcX, destY - srcY, 20);
                break;
            }
            case 1: {
                // Quarter-turn modes produce a height-wide, width-tall result, so the clip swaps
                // the dimensions and each offset is taken from the other source axis.
                graphics.setClip(destX, destY, height, width);
                directGraphics.drawImage(image, destX - srcY,
                        destY - (image.getWidth() - srcX - width), 20, DirectGraphics.ROTATE_90);
                break;
            }
            case 2: {
                graphics.setClip(destX, destY, width, height);
                // After a half turn, the region's left edge sits image.getWidth() - srcX - width
                // from the image's left, which is why that distance is subtracted.
                directGraphics.drawImage(image, destX - (image.getWidth() - srcX - width),
                        destY - (image.getHeight() - srcY - height), 20, DirectGraphics.ROTATE_180);
                break;
            }
            case 3: {
                graphics.setClip(destX, destY, height, width);
                directGraphics.drawImage(image, destX - (image.getHeight() - srcY - height),
                        destY - srcX, 20, DirectGraphics.ROTATE_270);
                break;
            }
            case 4: {
                graphics.setClip(destX, destY, width, height);
                directGraphics.drawImage(image, destX - (image.getWidth() - srcX - width),
                        destY - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            }
            case 5: {
                graphics.setClip(destX, destY, width, height);
                directGraphics.drawImage(image, destX - srcX,
                        destY - (image.getHeight() - srcY - height), 20, DirectGraphics.FLIP_VERTICAL);
                break;
            }
            case 6: {
                graphics.setClip(destX, destY, height, width);
                directGraphics.drawImage(image, destX - (image.getHeight() - srcY - height),
                        destY - (image.getWidth() - srcX - width), 20,
                        DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90);
                break;
            }
            case 7: {
                graphics.setClip(destX, destY, height, width);
                directGraphics.drawImage(image, destX - srcY, destY - srcX, 20,
                        DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270);
                break;
            }
        }
        graphics.setClip(0, 0, 320, 240);
    }
}
