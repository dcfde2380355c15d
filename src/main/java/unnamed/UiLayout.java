/*
 * Loads a UI form layout from "/bin/uiform.bin" and draws icons and text inside the rectangles it
 * describes. The constructor reads a string table and uiData, indexed by form and element, each
 * element being 18 shorts, then loads animations from "/bin/uires.bin" into static arrays and
 * creates two animated sprites for icons. Element records keep the icon id at 2, the frame at 3,
 * bounds x, y, w, h at 9–12, the text mode at 14 and the selected frame at 16. Every drawing
 * method uses shared static state such as offsets and scroll counters, and needs the constructor
 * to have run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.MainCanvas;

public final class UiLayout {



	/**
	 * Load errors are printed and swallowed, leaving uiData unset so later lookups throw.
	 * Animations load only while animations[0] is null, so later instances reuse the static
	 * arrays, but each construction resets the offsets.
	 */
	public UiLayout() {
		try {
			DataInputStream is;
			is = new DataInputStream("".getClass().getResourceAsStream(
					"/bin/uiform.bin"));

			readStrings(is);
			readData(is);

			is.close();
		} catch (Exception err) {
			err.printStackTrace();
		}


		if (animations[0] == null) {
			Animation.loadAnimations("/bin/uires.bin", new int[1], animations,
					sheets);

			focusSprite = new AnimatedSprite(animations[0], 0, 0, 0);
			hoverSprite = new AnimatedSprite(animations[0], 0, 0, 0);
		}
	
		offsetX = -72;
		offsetY = -16;
		 
		
	}


	/**
	 * Each entry is a count, that many shorts, then a UTF string.
	 */
	private static void readStrings(DataInputStream is) throws IOException {

		strings = new String[is.readShort()];
		stringIndexes = new short[strings.length][];

		for (short i = 0; i < strings.length; i++) {
			short[] indexes = stringIndexes[i] = new short[is.readShort()];

			for (int b = 0; b < indexes.length; b++) {
				indexes[b] = is.readShort();
			}

			strings[i] = is.readUTF();
		}
	}

	/**
	 * Every element record has exactly 18 shorts, whatever the form.
	 */
	private static void readData(DataInputStream is) throws IOException {
		uiData = new short[is.readShort()][][];

		for (int i = 0; i < uiData.length; i++) {
			uiData[i] = new short[is.readShort()][];

			for (int j = 0; j < uiData[i].length; j++) {
				short[] data = uiData[i][j] = new short[18];

				for (int k = 0; k < data.length; k++) {
					data[k] = is.readShort();
				}
			}
		}
	}

	static private short getIconId(int idx, int id) {
		return uiData[idx][id][2];
	}

	static private short getFrame(int idx, int id) {
		return uiData[idx][id][3];
	}

	/**
	 * These two setters always change form 16 in the shared table.
	 */
	public static void setIconId(int id, short val) {
		uiData[16][id][2] = val;
	}

	public static void setFrame(int id, short val) {
		uiData[16][id][3] = val;
	}

	/**
	 * Returns a copy, so callers such as drawTextItem can adjust it without changing uiData.
	 */
	static public short[] getBounds(int idx, int id) {
		short[] res = new short[4];
		System.arraycopy(uiData[idx][id], 9, res, 0, res.length);
		return res;
	}

	static public short getTextAnchor() {
		return uiData[14][8][13];
	}

	static public short getSelectedIconId(int id) {
		return uiData[16][id][15];
	}

	static public short getSelectedFrame(int idx, int id) {
		return uiData[idx][id][16];
	}

	/**
	 * Centers the icon on the element's rectangle; bounds (10,20,40,30) with offsets -72 and -16
	 * give x = 10+20+72 = 102 and y = 20+15+16 = 51.
	 */
	static public void drawItem(Graphics g, int idx, int id) {
		if (id == -1) {
			System.out.println("ui số liệu đã bị suy luận thủ tiêu ");
			return;
		}
		
		if (getIconId(idx, id) < 0) {
			return;
		}

		currentIndex = getFrame(idx, id);
		short[] bounds = getBounds(idx, id);

		int x = bounds[0] + (bounds[2] / 2) - offsetX, y = bounds[1]
				+ (bounds[3] / 2) - offsetY;
		focusSprite.setX(x);
		focusSprite.setY(y);
		
		focusSprite.setFrame(currentIndex);
		

		Animation.frames = sheets;

		drawFocus(g);
		
	}

	static public void drawSelectedItem(Graphics g, int idx, int id) {
		currentIndex = getSelectedFrame(idx, id);
		
		if(currentIndex < 0)
		{
			return;
		}
		

		short[] bounds = getBounds(idx, id);

		int x = bounds[0] + (bounds[2] / 2) - offsetX;
		int y = bounds[1] + (bounds[3] / 2) - offsetY;
		
		hoverSprite.setX(x);
		hoverSprite.setY(y);
		if(hoverSprite.frame != currentIndex)
		{
			hoverSprite.setFrame(currentIndex);
		}

		Animation.frames = sheets;

		hoverSprite.update();
		hoverSprite.draw(g);
	}
	
	/**
	 * Uses form 0 and a fixed origin of (0,27) instead of offsetX and offsetY.
	 */
	public static  void drawFirstRowItem(Graphics g, int id)
	{
		currentIndex = getSelectedFrame(0, id);
		
		if(currentIndex < 0)
		{
			return;
		}
		

		short[] bounds = getBounds(0, id);
		
		int left = 0;
		int top = 27;
		

		int x = left + bounds[0] + (bounds[2] / 2);
		int y = top + bounds[1] + (bounds[3] / 2);
		
		hoverSprite.setX(x);
		hoverSprite.setY(y);
		if(hoverSprite.frame != currentIndex)
		{
			hoverSprite.setFrame(currentIndex);
		}

		Animation.frames = sheets;

		hoverSprite.update();
		hoverSprite.draw(g);
	}
	
	/**
	 * Positions the icon relative to left and top, ignoring offsetX and offsetY.
	 */
	static public void drawItemAt(Graphics g, int prefix, int id, int left, int top) {
		if (id == -1) {
			System.out.println("ui số liệu đã bị suy luận thủ tiêu ");
			return;
		}

		if (getIconId(0, id) < 0) {
			return;
		}

		currentIndex = getFrame(0, id);

	
		
		

		short[] bounds = getBounds(0, id);

		int x = left + bounds[0] + (bounds[2] / 2);
		
		
		int y = top + bounds[1] + (bounds[3] / 2);
		
		focusSprite.setX(x);
		focusSprite.setY(y);
		focusSprite.setFrame(currentIndex);

		Animation.frames = sheets;
		drawFocus(g);
	}
	
	private static void drawFocus(Graphics g) {
		focusSprite.update();
		focusSprite.draw(g);
	}

	static private Animation[] animations = new Animation[20];
	static private SpriteSheet[] sheets = new SpriteSheet[20];
	static private AnimatedSprite focusSprite;
	static private short currentIndex;
	static private AnimatedSprite hoverSprite;

	static private String[] strings;

	private static short[][] stringIndexes;
	public static short[][][] uiData;
	public static int offsetX;
	public static int offsetY;

	/**
	 * The mode in field 14 picks the style: 0 scrolls text inside a Rect, 1 scrolls wrapped text
	 * vertically, and 2 or any other value draws one clipped line.
	 */
	public static final void drawTextItem(Graphics g, String str, int idx, int id, int anchor, int color,
										  int outline, int currentCard) {
		final short[] bounds = getBounds(idx, id);
		switch (uiData[idx][id][14]) {
		case 0:
			TextRenderer.drawScrollingText(g , str, new Rect(bounds[0] -offsetX, bounds[1] - offsetY, bounds[2], bounds[3]),
					color, outline);
			break;

		case 1:
			int strHeight;

			// restart the vertical scroll when a different card is shown
			if (!(lastFocusKey == currentCard)) {
				scrollOffset = 0;
				lastFocusKey = currentCard;
				scrollStartTime = System.currentTimeMillis();
			}

			strHeight = TextRenderer.drawWrappedText(g , str, scrollOffset,
					bounds[0] - offsetX, bounds[1] - offsetY, bounds[2],
					bounds[3], anchor, color, outline);

			// Once scrollDelay ms have passed since the card changed, and only if the text is
			// taller than the box, the text moves up one pixel per call.
			if (System.currentTimeMillis() - scrollStartTime >= scrollDelay
					&& strHeight > bounds[3]) {
				scrollOffset--;
			}

			// When the text has fully left the top it restarts from the box bottom; with a
			// 50-pixel text in a 30-pixel box the offset runs 0 to -51, then becomes 30.
			if (-scrollOffset > strHeight) {
				scrollOffset = bounds[3];
			}
			break;

		case 2:
		default:
			bounds[0] -= offsetX;
			bounds[1] -= offsetY;

			int x, y, cx, cy, cw, ch;
			// A TOP|HCENTER anchor places x at the box center and y one pixel down; other anchors
			// use a 2-pixel inset.
			x = anchor == (Graphics.TOP | Graphics.HCENTER) ? bounds[0]
					+ (bounds[2] / 2) : bounds[0] + 2;
			y = anchor == (Graphics.TOP | Graphics.HCENTER) ? bounds[1] + 1
					: bounds[1] + 2;

			cx = g.getClipX();
			cy = g.getClipY();
			cw = g.getClipWidth();
			ch = g.getClipHeight();

			g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

			int txtWidth = g.getFont().stringWidth(str);

			// text wider than the box swings back and forth horizontally
			if (txtWidth > bounds[2] + 3) {

				// Example: text 100 wide in a 50-wide box gives overflow 80; the time term runs
				// -80..79 over a 160-step cycle, and abs minus 15 swings the offset between -15
				// and 65.
				int overflow = txtWidth - bounds[2] + 30;
				long offset = System.currentTimeMillis() / 30L % (overflow * 2) - overflow;
				offset = Math.abs(offset) - 15;

				if ((anchor & Graphics.RIGHT) != 0)
				x += offset;
				else
				x -= offset;
			}

			TextDraw.drawString(g , str, x, y, anchor, color, outline);

			g.setClip(cx, cy, cw, ch);
			break;
		}
	}

	static private int scrollDelay = 1500;

	static public int scrollOffset = 0;

	static public int lastFocusKey = 0;

	static private long scrollStartTime;

	static private int focusedIndex;

	private static int marqueeOffset;

	private static long marqueeStartTime;

	private static long marqueeDelay = 1500L;

	/**
	 * Draws one label in the fixed color 0xD6FF00 with no outline, clipped 3 pixels short of the
	 * right edge; only the label whose index matches setMarqueeFocus can scroll.
	 */
	public static void drawMarqueeText(Graphics g, String label, Rect bounds,
			int index) {
		if (label == null || label == "")
			return;

		boolean scrolling = false;

		// only the focused label scrolls, after a delay and only if it does not fit
		if (index == focusedIndex)
			if (System.currentTimeMillis() - marqueeStartTime >= marqueeDelay)
				if (g.getFont().stringWidth(label) > bounds.width)
					scrolling = true;

		int scrollX = scrolling ? marqueeOffset : 0;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.setClip(bounds.left, bounds.top, bounds.width - 3, bounds.height);
		TextDraw.drawString(g , label, bounds.left - scrollX, bounds.top, Graphics.TOP | Graphics.LEFT,
				0xD6FF00, -1);
		if (scrolling) {
			// Moves 3 pixels per call; with a 200-wide label the offset passes 192 at 195 and
			// jumps to -bounds.width, so the text enters again from the right.
			marqueeOffset += 3;
			if (marqueeOffset > g.getFont().stringWidth(label) - 8)
				marqueeOffset = (short) -bounds.width;
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Resets the offset and delay timer only when focus moves, so repeated calls with the same
	 * index keep the scroll going.
	 */
	public static void setMarqueeFocus(int index) {
		if (focusedIndex != index) {
			focusedIndex = index;
			marqueeOffset = 0;
			marqueeStartTime = System.currentTimeMillis();
		}
	}

}
