package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The game's blits and translucent fills go through the Nokia DirectGraphics stand-in (stubs/com/nokia/mid/ui).
@RunWith(EmulatorRunner.class)
public class NokiaDrawTest {

	private static int[] pixels(Image img) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	private static Image black(int w, int h) {
		Image img = Image.createImage(w, h);
		img.getGraphics().fillRect(0, 0, w, h);
		return img;
	}

	// Tile modes 0..7: Nokia turns counter-clockwise by 0/90/180/270, then flips (modes 4..7 flip horizontally,
	// 5 = vertical flip). Region (1,0) 3x2 of a 5x3 sheet lands at (2,3) turned, and nothing outside it.
	@Test
	public void drawRegionTurnsAndFlipsTheRegionIntoPlace() {
		int[] src = new int[15];
		for (int i = 0; i < 15; i++)
			src[i] = 0xFF000000 | (i % 5) << 16 | (i / 5) << 8 | 0x80;
		Image sheet = Image.createRGBImage(src, 5, 3, false);
		int w = 3, h = 2;
		for (int mode = 0; mode < 8; mode++) {
			Image dest = black(10, 10);
			GraphicsUtil.drawRegion(dest.getGraphics(), sheet, 1, 0, w, h, 2, 3, 20, mode);
			int[] out = pixels(dest);
			int drawn = 0;
			for (int i = 0; i < 100; i++)
				if ((out[i] & 0xFFFFFF) != 0)
					drawn++;
			assertEquals("mode " + mode, w * h, drawn);
			for (int ry = 0; ry < h; ry++)
				for (int rx = 0; rx < w; rx++) {
					int[][] to = { { rx, ry }, { ry, w - 1 - rx }, { w - 1 - rx, h - 1 - ry }, { h - 1 - ry, rx },
							{ w - 1 - rx, ry }, { rx, h - 1 - ry }, { h - 1 - ry, w - 1 - rx }, { ry, rx } };
					int x = 2 + to[mode][0], y = 3 + to[mode][1];
					assertEquals("mode " + mode, src[ry * 5 + 1 + rx], out[y * 10 + x] | 0xFF000000);
				}
		}
	}

	// fillQuad blends its colour by the alpha byte into what is drawn, inside the rectangle only; alpha 0 draws nothing
	@Test
	public void fillQuadBlendsByAlpha() {
		Image img = black(4, 4);
		Graphics g = img.getGraphics();
		GameUtil.fillQuad(g, 1, 1, 2, 2, 0x00FFFFFF);
		GameUtil.fillQuad(g, 1, 1, 2, 2, 0xA0FF0000);
		int[] out = pixels(img);
		for (int i = 0; i < 16; i++) {
			int x = i % 4, y = i / 4;
			int red = x >= 1 && x <= 2 && y >= 1 && y <= 2 ? 0xA0 : 0;
			assertEquals("red at " + x + "," + y, red, out[i] >> 16 & 0xFF, 1);
			assertEquals(0, out[i] & 0xFFFF);
		}
	}
}
