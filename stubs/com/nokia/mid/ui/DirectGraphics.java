/* A small working replacement for the Nokia UI API (com.nokia.mid.ui, not served by any registry), written on MIDP Graphics: only what the game calls. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	/** Draws img turned counter-clockwise by the ROTATE_* part, then flipped; (x, y, anchor) place the result. */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	/** Fills the polygon (the game passes axis-aligned rectangles) with argbColor, blended by its alpha. */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
