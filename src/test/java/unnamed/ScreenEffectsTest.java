package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.EmulatorRunner;

@RunWith(EmulatorRunner.class)
public class ScreenEffectsTest {

	// a type-0 flash starts with full black bars, draws 11 frames and ends on the 12th, each time it is started
	@Test
	public void flashRunsAgainAfterItEnded() {
		ScreenEffects.effectFlags = ScreenEffects.getEffectValues(); // as MainCanvas does
		ScreenEffects.clearEffects();
		for (int run = 0; run < 2; run++) {
			Image img = Image.createImage(320, 240);
			Graphics g = img.getGraphics();
			ScreenEffects.startFlash((byte) 0);
			ScreenEffects.drawEffects(g);
			int[] rgb = new int[1];
			img.getRGB(rgb, 0, 1, 100, 100, 1, 1);
			assertEquals(0, rgb[0] & 0xFFFFFF);
			int frames = 1;
			while (ScreenEffects.getEffectValues()[2] > 0 && frames < 50) {
				ScreenEffects.drawEffects(g);
				frames++;
			}
			assertEquals(12, frames);
		}
	}

	private static void drawFrames(Graphics g, int n) {
		for (int i = 0; i < n; i++)
			ScreenEffects.drawWindows(g);
	}

	// windows of types 2, 6 and 5 open in turn in one slot, then close on closeWindow and free it
	@Test
	public void windowsOpenAndCloseInAReusedSlot() {
		ScreenEffects.clearWindows();
		Graphics g = Image.createImage(320, 240).getGraphics();
		int[] types = {2, 6, 5};
		for (int t = 0; t < types.length; t++) {
			int slot = ScreenEffects.addWindow(40, 40, 240, 120, types[t], 0x80000000);
			assertEquals(0, slot);
			drawFrames(g, 40);
			assertTrue(ScreenEffects.windowReady);
			ScreenEffects.closeWindow(slot);
			drawFrames(g, 40);
			assertFalse(ScreenEffects.windowReady);
		}
		assertEquals(0, ScreenEffects.addWindow(40, 40, 240, 120, 2, 0x80000000));
		ScreenEffects.clearWindows();
	}
}
