package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.EmulatorRunner;

@RunWith(EmulatorRunner.class)
public class TextSetupTest {

	// config.bin: the first short after the scene offsets is the bubble animation id (4); loadConfig ends with TextDraw.init()
	@Test
	public void loadConfigReadsPublicAnimIdAndSetsUpTheFont() {
		GameData.getInstance().loadConfig();
		assertEquals(4, GameData.publicAnimId);
		assertEquals(Fonts.font.getHeight(), TextRenderer.lineHeight);
		assertTrue(TextRenderer.charWidth > 0);
	}

	// the quest description's anchor is the uiform value uiData[14][8][13] (20 = TOP|LEFT)
	@Test
	public void textAnchorIsTheAnchorStoredInUiform() {
		new UiLayout();
		assertEquals(Graphics.TOP | Graphics.LEFT, UiLayout.getTextAnchor());
	}

	private static int[] drawText(int outline) {
		Image img = Image.createImage(40, 20);
		Graphics g = img.getGraphics();
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 40, 20);
		TextDraw.drawString(g, "I", 20, 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, outline);
		int[] rgb = new int[800];
		img.getRGB(rgb, 0, 40, 0, 0, 40, 20);
		return rgb;
	}

	private static int count(int[] rgb, int color) {
		int n = 0;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) == color)
				n++;
		return n;
	}

	// text in its colour; outline -1 = none, otherwise the outline colour rings the glyphs
	@Test
	public void drawTextOutlinesUnlessMinusOne() {
		int[] plain = drawText(-1), outlined = drawText(0xFF0000);
		assertNotEquals(0, count(plain, 0xFFFFFF));
		assertEquals(0, count(plain, 0xFF0000));
		assertEquals(count(plain, 0xFFFFFF), count(outlined, 0xFFFFFF));
		assertTrue(count(outlined, 0xFF0000) > 0);
	}

	// boxed text: each '&' ends a line, a second break in a row leaves a blank line; lines are 13 px apart
	@Test
	public void boxedTextDrawsEveryLineOfItsBreaks() {
		Image img = Image.createImage(100, 60);
		Graphics g = img.getGraphics();
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 100, 60);
		assertEquals(3 * 13, TextRenderer.drawWrappedTextInBox(g, "Mot&&Hai", 0, new short[] {0, 0, 100, 60}, 0xFFFFFF, -1));
		int[] rgb = new int[100 * 13];
		img.getRGB(rgb, 0, 100, 0, 0, 100, 13);
		assertTrue(count(rgb, 0xFFFFFF) > 0);
		img.getRGB(rgb, 0, 100, 0, 26, 100, 13);
		assertTrue(count(rgb, 0xFFFFFF) > 0);
	}
}
