/*
 * Shows numbers as rising per-digit sprites. spawnNumber splits an amount into digits and adds one
 * object per digit to a shared static list. updateAndDraw moves, draws and finally removes them on
 * each call, and clearAll empties the list.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.GameData;

public final class DamageNumbers {
	private AnimatedSprite sprite;
	private int delay;
	private int lifetime;
	private int posX;
	private int posY;
	private int velX;
	private int velY;
	private static Vector numbers = new Vector();

	public DamageNumbers() {
		sprite = null;
		delay = 0;
		lifetime = 0;
		posX = 0;
		posY = 0;
		velX = 0;
		velY = 0;
	}

	// Spawns one rising sprite per decimal digit of amount.
	public static void spawnNumber(int amount, int startX, int startY, int typeIndex) {
		// Zero or negative amounts give no digits, so nothing is spawned. For 305 there are three
		// digits and the divisor starts at 100, giving 3, 0 and 5, placed 15 pixels apart.
		int digitCount = 0;
		int divisor = 1;
		for (int remaining = amount; remaining > 0; remaining /= 10) {
			digitCount++;
		}
		for (int i = 0; i < digitCount - 1; i++) {
			divisor *= 10;
		}
		for (int digitIndex = 0; digitIndex < digitCount; digitIndex++) {
			int currentDigit = amount / divisor;
			amount %= divisor;
			divisor /= 10;
			DamageNumbers digit = new DamageNumbers();
			digit.posX = startX + digitIndex * 15;
			digit.posY = startY;
			digit.velX = 0;
			digit.velY = -1;
			digit.delay = 0;
			digit.lifetime = 0;
			if (digit.sprite == null) {
				digit.sprite = new AnimatedSprite(GameData.sprites[57]);
				// Assigns the static Animation.frames field rather than anything held per sprite.
				unnamed.Animation.frames = GameData.sheets;
				digit.sprite.setPosition(digit.posX, digit.posY);
			}
			// Type 0 uses frames 0 to 9; any other type uses frames 10 to 19.
			if (typeIndex == 0) {
				digit.sprite.frame = currentDigit;
			} else {
				digit.sprite.frame = currentDigit + 10;
			}
			digit.sprite.tick = 0;
			digit.sprite.counter = 0;
			numbers.addElement(digit);
		}
	}
	public static final void clearAll() {
		numbers.removeAllElements();
	}

	public static void updateAndDraw(Graphics canvas) {
		for (int i = 0; i < numbers.size(); i++) {
			DamageNumbers currentNum = (DamageNumbers) numbers.elementAt(i);

			currentNum.posX += currentNum.velX;
			currentNum.posY += currentNum.velY;
			currentNum.sprite.setPosition(currentNum.posX, currentNum.posY);
			if (currentNum.sprite.isFinished(4)) {
				// Stepping i back keeps the element that slides into this slot from being skipped.
				numbers.removeElementAt(i);
				i--;
			} else if (currentNum.delay > 0) {
				currentNum.delay--;
			} else {
				currentNum.sprite.draw(canvas);
				if (currentNum.lifetime > 0) {
					currentNum.lifetime--;
				} else {
					currentNum.sprite.tickLifetime();
				}
			}

		}
	}

}
