/*
 * Static helpers for images, random numbers, rectangle tests, drawing on a 320 by 240 screen,
 * short-array streams, tile line-of-sight and text wrapping. The trigonometry helpers use 256
 * steps per turn and take their values from the Fonts tables. drawScrollingText keeps its scroll
 * position in two static fields, so it follows one string at a time.
 */
package game;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Fonts;
import unnamed.TextDraw;
import unnamed.TextRenderer;

public final class GameUtil {
	private static Random random = new Random();
	private static int scrollOffset = 0;
	private static String scrollText = "";

	/**
	 * Loads /bin/<path>.png; if loading fails it prints a message and returns null.
	 */
	public static final Image loadImage(String path) {
		Image result = null;
		try {
			result = Image.createImage("/bin/" + path + ".png");
		} catch (Exception e) {
			System.out.println(path + "LOAD ERROR");
		}
		return result;
	}

	/**
	 * Both bounds are inclusive: randomRange(3, 5) returns 3, 4 or 5.
	 */
	public static int randomRange(int min, int max) {
		int range = max - min + 1;
		if (range == 0)
			return min;
		return Math.abs(random.nextInt()) % range + min;
	}

	// Angle of the vector (dx, dy) in 256 steps per full turn.
	public static int angleOf(int dx, int dy) {
		int result = 0;
		if (dx == 0 && dy == 0) {
			return result;
		}
		int tan = 0;
		int absX = dx >= 0 ? dx : -dx;
		int absY = dy >= 0 ? dy : -dy;
		// Dividing the smaller component by the larger keeps tan between 0 and 4096 (1.0 in 12-bit
		// fixed point), which covers the first eighth of a turn; steeper vectors are mirrored as
		// 64 minus the index.
		if (absY <= absX) {
			tan = (absY << 12) / absX;
			result = findAngleIndex(tan);
		} else {
			tan = (absX << 12) / absY;
			result = 64 - findAngleIndex(tan);
		}
		// Quadrant fold: 0 points along +x, 64 along +y, 128 along -x and 192 along -y.
		if (dx >= 0) {
			if (dy >= 0) {
				return result;
			} else {
				return 256 - result;
			}
		} else if (dy >= 0) {
			return 128 - result;
		} else {
			return 128 + result;
		}
	}

	// Binary search of the tangent table for the nearest entry.
	private static int findAngleIndex(int tan) {
		// Bisects indices 0 to 32 and relies on tanTable rising with index; of the final low and
		// high, whichever entry lies closer to tan is returned.
		int low = 0;
		int high = 32;
		int mid = 16;
		for (int step = 16; step > 0; step >>= 1) {
			if (Fonts.tanTable[mid] > tan) {
				high = mid;
				mid -= step >> 1;
			} else {
				low = mid;
				mid += step >> 1;
			}
		}

		if (Fonts.tanTable[high] - tan < tan - Fonts.tanTable[low]) {
			return high;
		} else {
			return low;
		}
	}

	public static int scaledCos(int dist, int direction) {
		// Folds direction into 0 to 64 so that one quarter-turn table serves all directions.
		// Cosine is negative for directions 65 to 191; for example, 200 folds to 56 and stays
		// positive.
		int angle = direction;
		if (direction >= 128)
			angle = 256 - direction;
		if (angle > 64)
			angle = 128 - angle;
		int value = dist * Fonts.cosTable[angle] >> 12;
		if (direction > 64 && direction < 192)
			value = -value;
		return value;
	}

	public static int scaledSin(int dist, int direction) {
		// Uses the same fold as scaledCos, but the sign turns negative only above 128; for
		// example, 96 folds to 32 and stays positive.
		int angle = direction;
		if (direction >= 128)
			angle = 256 - direction;
		if (angle > 64)
			angle = 128 - angle;
		int value = dist * Fonts.sinTable[angle] >> 12;
		if (direction > 128)
			value = -value;
		return value;
	}

	// Fast approximation of the vector length without a square root.
	public static int approximateLength(int dx, int dy) {
		int absX = dx >= 0 ? dx : -dx;
		int absY = dy >= 0 ? dy : -dy;
		int min = absX > absY ? absY : absX;
		// Computes about max + 0.375 * min: (30, 40) gives 70 - 15 - 7 + 3 = 51, against an exact
		// length of 50.
		return absX + absY - (min >> 1) - (min >> 2) + (min >> 3);
	}

	/**
	 * Rectangles are {left, top, right, bottom}. Touching edges count as overlap, and a rectangle
	 * whose left equals its right never overlaps.
	 */
	public static boolean rectsOverlap(short[] first, short[] second) {
		boolean overlap = false;
		if (first[0] != first[2] && second[0] != second[2]
				&& first[0] <= second[2] && first[2] >= second[0]
				&& first[1] <= second[3] && first[3] >= second[1])
			overlap = true;
		return overlap;
	}

	public static final void moveRect(short[] rect, int dx, int dy) {
		rect[0] += dx;
		rect[2] += dx;
		rect[1] += dy;
		rect[3] += dy;
	}

	public static void clearScreen(Graphics canvas) {
		canvas.setClip(0, 0, 320, 240);
		canvas.setColor(0);
		canvas.fillRect(0, 0, 320, 240);
		canvas.setClip(0, 0, 320, 240);
	}

	public static final void fillQuad(Graphics canvas, int x, int y,
			int width, int height, int argbColor) {
		int[] xPoints = { x, x + width, x + width, x };
		int[] yPoints = { y, y, y + height, y + height };
		// The Nokia call takes an ARGB colour, so the alpha byte gives a translucent fill.
		DirectUtils.getDirectGraphics(canvas).fillPolygon(xPoints, 0, yPoints,
				0, 4, argbColor);
	}

	// Reads a big-endian value of byteCount bytes; one and two byte values are sign-extended.
	public static final int bytesToInt(byte[] data, int offset, int byteCount) {
		int value = 0;
		int shift = 0;
		for (int i = byteCount - 1; i >= 0; i--) {
			shift = (byteCount - i - 1) * 8;
			// The mask drops the sign bits that byte-to-int promotion adds. For bytes 0xFF 0x10
			// with byteCount 2, value becomes 0xFF10, which the short cast turns into -240.
			value |= ((data[offset + i] << shift) & (0xff << shift));
		}

		switch (byteCount) {
		case 1:
			value = (byte) value;
			break;

		case 2:
			value = (short) value;
			break;
		}
		return value;
	}

	public static final void drawScrollingText(Graphics canvas, String text,
			int x, int y, int width, int height, int color,
			int unused) {
		if (text == null || text == "") {
			return;
		}
		if (!scrollText.equals(text)) {
			scrollOffset = 0;
			scrollText = text;
		}
		canvas.setClip(x, y, width - 3, height);
		drawCenteredText(canvas, text, x - scrollOffset, y, 20, color, 0);
		// Advances 6 pixels per call; once past the text width it restarts at -width, so the text
		// comes back in from the right side of the box.
		if ((scrollOffset += 6) > Fonts.font.stringWidth(text)) {
			scrollOffset = -width;
		}
		canvas.setClip(0, 0, 320, 240);
	}

	public static final void drawImageDigits(Graphics canvas, Image source,
			String text, int x, int y, int align, int divisor) {
		int charWidth;
		try {
			// The strip holds divisor equal-width glyphs; a zero divisor is caught and nothing is
			// drawn.
			charWidth = source.getWidth() / divisor;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		int height = source.getHeight();
		int length = text.length();
		int startX = 0;
		// RIGHT shifts the run left by its full width and HCENTER by half of it; for example, two
		// 8-pixel glyphs with RIGHT start 16 pixels left of x.
		if ((align & Graphics.RIGHT) != 0)
			startX = 0 - charWidth * length;
		else if ((align & Graphics.HCENTER) != 0)
			startX = 0 - (charWidth * length >> 1);
		for (int i = 0; i != length; i++) {
			int frame = 0;
			switch (text.charAt(i)) {
			// A space draws nothing but still uses its slot, since each glyph's position comes
			// from i.
			case 32: // ' '
				continue;

			case 45: // '-'
				frame = 11;
				break;

			case 47: // '/'
				frame = 12;
				break;

			case 43: // '+'
				frame = 13;
				break;

			case 42: // '*'
				frame = 14;
				break;

			case 35: // '#'
				frame = 15;
				break;

			case 58: // ':'
				frame = 10;
				break;

			default:
				frame = text.charAt(i) - 48;
				break;
			}
			canvas.drawRegion(source, charWidth * frame, 0, charWidth, height,
					Sprite.TRANS_NONE, (x + charWidth * i) + startX, y, align);
		}

	}

	public static final void writeShortArray(short[] data,
			DataOutputStream out) throws IOException {
		int length = data.length;
		// Writes a 16-bit count followed by each element, which is the layout readShortArray reads
		// back.
		out.writeShort(length);
		for (int i = 0; i < length; i++)
			out.writeShort(data[i]);
	}

	public static final short[] readShortArray(DataInputStream in)
			throws IOException {
		short length = in.readShort();
		short[] values = new short[length];
		for (int i = 0; i < length; i++)
			values[i] = in.readShort();

		return values;
	}

	public static short makeShort(byte high, byte low) {
		// Masking low stops its sign from filling the high byte, so (0x01, 0xFF) gives 511.
		return (short) (high << 8 | low & 0xff);
	}

	public static void drawCenteredText(Graphics canvas, String text,
			int x, int y, int anchor, int color,
			int outline) {
		// Only x == -1 centres the text across the 320-pixel width; any other x is passed through
		// unchanged.
		if (x == -1)
			x = (320 - Fonts.font.stringWidth(text)) / 2;
		TextDraw.drawString(canvas, text, x, y, anchor,
				color, outline);
	}

	public static boolean isLineClear(int x0, int y0, int x1, int y1) {
		int dx = x1 - x0;
		int dy = y1 - y0;
		// Samples the line in 8.8 fixed point, twice per 16-pixel tile along the longer axis. From
		// (0,0) to (64,0) this gives 8 steps of 8 pixels, testing x = 8 to 64. The start point is
		// never tested and the end point always is; any tile value of 10 blocks the line.
		int steps = Math.max(Math.abs(dx / 16), Math.abs(dy / 16)) << 1;
		if (steps <= 0)
			steps = 1;
		int stepX = (dx << 8) / steps;
		int stepY = (dy << 8) / steps;
		int curX = x0 << 8;
		int curY = y0 << 8;
		for (int i = 0; i < steps; i++) {
			curX += stepX;
			curY += stepY;
			int tx = (curX >> 8) / 16;
			int ty = (curY >> 8) / 16;
			if (unnamed.Mode.current.tileAt(tx, ty) == 10) {
				return false;
			}
		}

		return true;
	}

	public static final void drawDialog(Graphics canvas, String message,
			String button1, String button2, int color) {
		canvas.setClip(0, 0, 320, 240);
		fillQuad(canvas, 10, 80, 300, 80, 0xa0000000);
		TextRenderer.drawWrappedText(canvas, message, 0, 10, 90, 300, 90, 17,
				color, 0);
		if (button1 != null)
			drawCenteredText(canvas, button1, 15, 160, 36, color, 0);
		if (button2 != null)
			drawCenteredText(canvas, button2, 320 - 15, 160, 40, color, 0);
	}

	static String[] wrapText(String text, Font font, int maxWidth) {
		Vector lines = new Vector(10, 5);
		StringBuffer lineBuffer = new StringBuffer();
		int textLength = text.length();
		int placeholder = font.stringWidth("chuong");
		// Reserves the width of a sample word so that lines break at a space before reaching
		// maxWidth.
		int effectiveWidth = maxWidth - placeholder;
		int i;
		for (i = 0; i < textLength; i++) {
			char currentChar = text.charAt(i);
			// '|' and '&' force a line break and are not kept in the output.
			if (currentChar == '|' || currentChar == '&') {
				lines.addElement(lineBuffer.toString());
				lineBuffer.delete(0, lineBuffer.length());
			} else {
				int currentWidth = font.stringWidth(lineBuffer.toString());
				int charWidth = font.charWidth(currentChar);
				int totalWidth = currentWidth + charWidth;

				// Break before a too-wide character, or at a space near the line end.
				if (totalWidth > maxWidth
						|| (currentChar == ' ' && totalWidth > effectiveWidth)) {
					lines.addElement(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
				}
				lineBuffer.append(currentChar);
			}
		}
		if (i == textLength && lineBuffer.length() > 0) {
			lines.addElement(lineBuffer.toString());
		}
		i = lines.size();
		if (i > 0) {
			String[] result = new String[i];
			for (int j = 0; j < i; j++) {
				result[j] = (String) lines.elementAt(j);
			}
			return result;
		} else {
			// Empty text yields null, not an empty array.
			return null;
		}
	}

	public static void drawLines(String[] strings, int startY,
			int color, int anchor) {
		for (int i = 0; i < strings.length; i++) {
			// x is 160, not -1, so drawCenteredText does not centre the text; the anchor decides
			// where it goes.
			drawCenteredText(MainCanvas.g, strings[i], 160,
					startY + TextRenderer.lineHeight * i, anchor, color,
					-1);
		}
	}
}
