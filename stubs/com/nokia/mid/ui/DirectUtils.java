/* A small working replacement for the Nokia UI API (com.nokia.mid.ui, not served by any registry), written on MIDP Graphics: only what the game calls. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform;
				switch (manipulation) {
				case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
				case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
				case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
				case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
				case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
				case FLIP_HORIZONTAL | ROTATE_90: transform = Sprite.TRANS_MIRROR_ROT90; break;
				case FLIP_HORIZONTAL | ROTATE_270: transform = Sprite.TRANS_MIRROR_ROT270; break;
				default: transform = Sprite.TRANS_NONE;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}

			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				int left = xPoints[0], right = left, top = yPoints[0], bottom = top;
				for (int i = 1; i < nPoints; i++) {
					left = Math.min(left, xPoints[i]);
					right = Math.max(right, xPoints[i]);
					top = Math.min(top, yPoints[i]);
					bottom = Math.max(bottom, yPoints[i]);
				}
				int w = right - left;
				if (argbColor >>> 24 == 0 || w <= 0 || bottom <= top)
					return;
				// one row of the colour, drawn per line: drawImage blends its alpha and keeps the clip
				// (MicroEmulator's drawRGB copies the pixels unblended)
				int[] row = new int[w];
				for (int i = 0; i < w; i++)
					row[i] = argbColor;
				Image line = Image.createRGBImage(row, w, 1, true);
				for (int y = top; y < bottom; y++)
					g.drawImage(line, left + xOffset, y + yOffset, Graphics.TOP | Graphics.LEFT);
			}
		};
	}
}
