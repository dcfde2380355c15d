/*
 * Draws full-screen effects for a 320x240 view and animates up to six pop-up window frames, all
 * through static state shared between calls. Callers arm an effect with setEffect or a starter
 * such as startFlash, startFade or setFadeMode, which store a value per effect id. drawEffects
 * runs once per frame and, for each id whose effectFlags entry is positive, advances and paints
 * that layer in a fixed order, so later layers cover earlier ones. Particle layers keep world
 * coordinates and subtract Camera.camX/camY when drawing, while shake moves the camera itself and
 * needs updateShake each frame to undo it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import game.GameLog;
import game.GameUtil;
import game.MainCanvas;

public final class ScreenEffects {

	/**
	 * One set of particle arrays serves both the dot layer in drawEffects and drawSnow, each
	 * seeding it behind its own init flag; particleCount sizes the arrays, so snowCount must not
	 * exceed it.
	 */
	private static int particleCount = 20;
	private static int[] particleX  = new int[particleCount];
	private static int[] particleY  = new int[particleCount];
	private static int[] particleSpeed  = new int[particleCount];
	private static int[] particleDrift  = new int[particleCount];
	private static byte[] particleType  = new byte[particleCount];
	/**
	 * gustTimer counts frames until the next gust; only the dot layer decrements it, and both
	 * layers pick a new gustSpeed once it is 1 or less.
	 */
	private static int gustTimer;
	private static int gustSpeed;
	private static boolean rainInitialized = false;	// rain
	private static boolean snowInitialized = false;	// snow
	private static boolean particlesMoving = true;
	private static int baseSpeed = 10;
	private static int baseSize = 3;
	private static int gustBase = 20;
	private static int snowCount = 20;
	/**
	 * fadeLevel runs 0..15 and sets how far the black bars have closed; fadeMode picks the
	 * direction and what happens at the end (see setFadeMode).
	 */
	public static int fadeLevel, fadeMode;
	/**
	 * Starting bar heights for modes 0, 1 and 2; 48 and 24 match the resting letterbox reached by
	 * modes 4 and 5.
	 */
	private static int barTopStart;
	private static int barBottomStart;
	private static int shakeAmount;
    private static int shakeTimer;
    private static int savedCamX;
    private static int savedCamY;
	/**
	 * flashStep is incremented before use, so -1 makes the first drawn frame step 0.
	 */
	private static int flashStep = -1;
	private static byte flashType;
	private static byte fadeDirection;
	private static int fadeSpeed;
	private static int fadeAlpha;
	/**
	 * Corners of the full 320x240 screen, used as the fade overlay polygon.
	 */
	private static final int[] overlayXs = {
		0, 320, 320, 0};
	private static final int[] overlayYs = {
		0, 0, 240, 240};
	public static boolean blinkBlackWhite;
	public static boolean blinkWhiteRed;
	public static boolean blinkBlackRed;
	private static int blinkCounter = 0;
	/**
	 * drawEffects gates each layer on this array by id (2 flash, 5 dots, 6 streaks, 8 bars, 10
	 * overlay, 14 sparks); setEffect writes effectValues, which getEffectValues returns.
	 */
	public static int[] effectFlags;
	private static int[] effectValues = new int[19];
	public static boolean pause;
	public static int panelColor = -852809671;
	private static int animSteps = 1;
	public static int windowSlot1 = -1;
	public static int windowSlot2 = -1;
	public static int windowSlot3 = -1;
	public static boolean windowReady = false;
	/**
	 * Each row: [0] state (0 free, 1 open, 2/5/6 opening, 3/7/8 closing, 4 pulsing), [1..4] x, y,
	 * width, height, [5] fill colour, [6]/[7] horizontal and vertical inset steps, [8] growth
	 * direction for type 4, [9] the opening type kept once a window is open.
	 */
	private static int[][] windows = new int[6][10];
	/**
	 * Shared by all slots: open windows count it up and any animating window zeroes it.
	 */
	private static int openFrames;
	private static Image fireflyImage = null;
	private static int fireflyFrame = 0;
	/**
	 * Firefly positions and velocities are 8.8 fixed point; shift right by 8 for pixels.
	 */
	private static int[][] fireflyPos = new int[10][2];
	private static int[][] fireflyVel = new int[10][2];
	private static int[][] fireflyAccel = new int[10][2];
	private static boolean firefliesInitialized = false;
	private static AnimatedSprite sparkAnim = null;
	/**
	 * pos holds world x, world y and frame 0..9; vel holds x speed, fall speed and the x-speed
	 * limit; drift[0] is the per-frame change to x speed.
	 */
	private static int[][] sparkPos = new int[15][3];
	private static int[][] sparkVel = new int[15][3];
	private static int[][] sparkDrift = new int[15][2];

	/**
	 * The first call only seeds the particles and returns without drawing. Random.nextInt() % n
	 * spans -(n-1)..n-1, so the initial y offset is about -237..237 around camY and particleType
	 * lands in -5..5; only type 0 draws the short stroke, the rest the long 7x13 streak.
	 */
	private static void drawSnow(Graphics g, int camX, int camY)
    {
        Random random = new Random();
        if(!snowInitialized)
        {
            for(int i = 0; i < snowCount; i++)
            {
                particleX[i] = i << 3;
                particleY[i] = camY + (random.nextInt() % 100) * 240 / 100;
                particleSpeed[i] = baseSpeed + random.nextInt() % 6;
                particleDrift[i] = Math.abs(baseSize + random.nextInt() % 5);
                particleType[i] = (byte)(random.nextInt() % 6);
            }

            snowInitialized = true;
            return;
        }
        g.setColor(167, 167, 167);
        // This method never decrements gustTimer, so a gust is only rerolled here while the timer
        // is already low.
        if(particlesMoving && gustTimer <= 1)
        {
            gustTimer = gustBase + random.nextInt() % 80;
            gustSpeed = Math.abs(random.nextInt() % 5);
        }
        for(int j = 0; j < snowCount; j++)
        {
            if(particlesMoving)
            {
                if(particleType[j] == 0)
                {
                    particleY[j] += 50;
                    particleX[j] -= 3;
                } else
                {
                    particleY[j] += 70;
                    particleX[j] -= 5;
                }
                // Wraps the particle into one screen height below camY: camY 100, y 350 gives
                // (350-100+240)%240+100 = 110. Java % keeps the sign, so this holds only while y -
                // camY stays above -240.
                particleY[j] = (particleY[j] - camY + 240) % 240 + camY;
                particleX[j] = (particleX[j] - camX + 320) % 320 + camX;
                int roll;
                // roll spans -9..9: only 9 raises drift while every value under 2 lowers it, so
                // drift mostly sinks to 0; values above 5 are pulled back to 4.
                if((roll = random.nextInt() % 10) > 8)
                    particleDrift[j]++;
                if(roll < 2)
                    particleDrift[j]--;
                if(particleDrift[j] < 0)
                    particleDrift[j] = 0;
                if(particleDrift[j] > 5)
                    particleDrift[j] = 4;
            }
            if(particleType[j] == 0)
                g.drawLine(particleX[j] - camX, particleY[j] - camY, (particleX[j] - camX) - 1, (particleY[j] - camY) + 1);
            else
                g.drawLine(particleX[j] - camX, particleY[j] - camY, particleX[j] - camX - 7, (particleY[j] - camY) + 13);
        }

    }

	/**
	 * Each mode sets the start level and bar bases and arms effect 8, except 3, which disarms it,
	 * and 6, which clears the screen and leaves effect 8 as it is. drawEffects then moves the
	 * level each frame: 1 and 5 count 15 down to 0 and switch to 3, 2 counts up to 15 and switches
	 * to 6, 4 counts up and switches to 0, 0 holds level 0. Other modes change nothing.
	 */
	public static void setFadeMode(int mode)
    {
        if(mode == 1)
        {
            fadeMode = 1;
            fadeLevel = 15;
            setEffect(1, 8);
            return;
        }
        if(mode == 2)
        {
            fadeMode = 2;
            fadeLevel = 0;
            setEffect(1, 8);
            return;
        }
        if(mode == 4)
        {
            barTopStart = 0;
            barBottomStart = 0;
            fadeMode = 4;
            fadeLevel = 0;
            setEffect(1, 8);
            return;
        }
        if(mode == 5)
        {
            barTopStart = 48;
            barBottomStart = 24;
            fadeMode = 5;
            fadeLevel = 15;
            setEffect(1, 8);
            return;
        }
        if(mode == 0)
        {
            fadeLevel = 0;
            barTopStart = 48;
            barBottomStart = 24;
            fadeMode = 0;
            setEffect(1, 8);
            return;
        }
        if(mode == 3)
        {
            fadeMode = 3;
            barTopStart = 0;
            barBottomStart = 0;
            fadeLevel = 0;
            setEffect(0, 8);
            return;
        }
        if(mode == 6)
        {
            GameUtil.clearScreen(MainCanvas.g);
            fadeMode = 6;
        }
    }

	/**
	 * A zero amount or duration keeps the previous value. The camera is saved only when no shake
	 * is running, so a restarted shake still restores the pre-shake position. duration / 50 gives
	 * the number of updateShake calls, e.g. 500 gives 10; under 50 gives 0 and no shake.
	 */
	public static void shake(int amount, int duration)
    {
        if(amount != 0)
            shakeAmount = amount;
        if(duration != 0)
        {
            if(!(shakeTimer > 0))
            {
                savedCamX = Camera.camX;
                savedCamY = Camera.camY;
            }
            shakeTimer = duration / 50;
        }
    }

    /**
     * Adds the amount on even counts and subtracts it on odd ones, so an even count ends where it
     * began; at 0 the saved position is restored anyway, also overwriting any camera move made
     * during the shake.
     */
    public static void updateShake()
    {
        if(shakeTimer > 0)
        {
            if((shakeTimer & 1) == 0)
            {
                Camera.camX += shakeAmount;
                Camera.camY += shakeAmount;
            } else
            {
                Camera.camX -= shakeAmount;
                Camera.camY -= shakeAmount;
            }
            --shakeTimer;
            if(shakeTimer == 0)
            {
                Camera.camX = savedCamX;
                Camera.camY = savedCamY;
            }
        }
    }

	/**
	 * Arms effect 2; drawEffects runs steps 0..10 and disarms it, setting flashType to -1, at step
	 * 11.
	 */
	public static void startFlash(byte type)
    {
        flashType = type;
        flashStep = -1;
        setEffect(1, 2);
    }

	/**
	 * fadeSpeed is 255 * 50 / speedFactor alpha per frame, e.g. 500 gives 25, about 11 frames for
	 * a full fade; speedFactor 0 throws ArithmeticException. Direction 1 goes from clear to opaque
	 * black and stays armed at 255; any other starts opaque and disarms effect 10 at 0.
	 */
	public static void startFade(byte direction, int speedFactor)
	{
	    if(direction == 1)
	        fadeAlpha = 0;
	    else
	        fadeAlpha = 255;
	    fadeDirection = direction;
	    fadeSpeed = 12750 / speedFactor;
	    setEffect(1, 10);
	}

	public static void clearBlink()
	{
		blinkBlackWhite = false;
		blinkWhiteRed = false;
		blinkBlackRed = false;
		setPaused(false);
	}

	/**
	 * blinkCounter wraps to 0 past 101 before the increment, so it runs 1..102 and the colour
	 * swaps on every call. With several flags set each fill overwrites the last, so black/red ends
	 * on top.
	 */
	public static void drawBlink(Graphics graphics)
	{
		if(blinkCounter > 101)
			blinkCounter = 0;
		blinkCounter++;
		if(blinkBlackWhite)
		{
			if(blinkCounter % 2 == 0)
				MainCanvas.fillScreen(graphics, 0);
			else
				MainCanvas.fillScreen(graphics, 0xffffff);
		}
		if(blinkWhiteRed)
		{
			if(blinkCounter % 2 == 0)
				MainCanvas.fillScreen(graphics, 0xffffff);
			else
				MainCanvas.fillScreen(graphics, 0xff0000);
		}
		if(blinkBlackRed)
		{
			if(blinkCounter % 2 == 0)
				MainCanvas.fillScreen(graphics, 0);
			else
				MainCanvas.fillScreen(graphics, 0xff0000);
		}
	}

    /**
     * Only ids 0..18 are stored, and a value of 0 or less returns right after storing. Other ids
     * skip storing and reach the switch, where only id 14 acts: it builds the spark sprite from
     * GameData.sprites[91] and respawns all 15 sparks.
     */
    public static void setEffect(int value, int id)
    {
        if(id >= 0 && id < 19)
        {
            effectValues[id] = value;
            if(value <= 0)
                return;
        }
        switch(id)
        {
        case 14:
            sparkAnim = new AnimatedSprite(GameData.sprites[91], 0, 0);
            for(int i = 0; i < 15; i++)
            {
                sparkVel[i][0] = sparkVel[i][1] = 0;
                sparkDrift[i][0] = sparkDrift[i][1] = 0;
                sparkPos[i][0] = sparkPos[i][1] = 0;
            }

            for(int j = 0; j < 15; j++)
                resetSpark(j);

            break;
        }
    }

	public static final int[] getEffectValues()
	{
		return effectValues;
	}

	/**
	 * Zeroes the stored values only; sparkAnim and particle state stay as they are.
	 */
	public static void clearEffects()
	{
		for(int i = 0; i < effectValues.length; i++)
			effectValues[i] = 0;
	}

	/**
	 * Each active layer both advances and draws here, so a second call in one frame moves
	 * everything twice.
	 */
	public static void drawEffects(Graphics g)
	{
		if(MainCanvas.showFireflies)
		{
			// Seeding happens once; firefliesInitialized is not cleared in this class, so toggling
			// showFireflies resumes the old swarm.
			if(!firefliesInitialized)
			{
				firefliesInitialized = true;
				if(fireflyImage == null)
					fireflyImage = GameUtil.loadImage("firefly");
				for(int i = 0; i < 10; i++)
				{
					fireflyPos[i][0] = fireflyPos[i][1] = 0;
					fireflyVel[i][0] = fireflyVel[i][1] = 0;
					fireflyAccel[i][0] = fireflyAccel[i][1] = 0;
				}

				for(int i = 0; i < 10; i++)
					resetFirefly(i);

			}
			for(int i = 0; i < 10; i++)
			{
				// All fireflies share one of two 12x13 frames picked by fireflyFrame parity and
				// are drawn before moving; one respawns once x or y drops below zero.
				g.drawRegion(fireflyImage, 12 * (fireflyFrame % 2), 0, 12, 13, Sprite.TRANS_NONE, fireflyPos[i][0] >> 8, fireflyPos[i][1] >> 8, 0);
				fireflyPos[i][0] += fireflyVel[i][0];
				fireflyPos[i][1] += fireflyVel[i][1];
				if(fireflyPos[i][0] < 0 || fireflyPos[i][1] < 0)
					resetFirefly(i);
			}

			fireflyFrame++;
		}
		if(effectFlags[2] > 0)
		{
			if(++flashStep < 0 || flashStep >= 11)
			{
				setEffect(0, 2);
				flashType = -1;
			} else
			{
				g.setClip(0, 0, 320, 240);
				g.setColor(0);
				// Type 0 starts at halfWidth 11, 22-pixel stripes every 20 pixels that cover the
				// screen, and opens to 2-pixel ones; other types start empty and close to 20-pixel
				// stripes.
				int halfWidth = flashType != 0 ? flashStep : 11 - flashStep;
				for(int i = 0; i < 16; i++)
					g.fillRect(i * 20, 0, halfWidth << 1, 240);

			}
		}
		if(effectFlags[5] > 0)
		{
			int camX = Camera.camX;
			int camY = Camera.camY;
			Random random = new Random();
			// The first frame only seeds dots around the camera (offsets of -99..99 percent of the
			// screen) and draws nothing; drift and type come out as -1, 0 or 1.
			if(!rainInitialized)
			{
				for(int i = 0; i < particleCount; i++)
				{
					particleX[i] = camX + (random.nextInt() % 100) * 320 / 100;
					particleY[i] = camY + (random.nextInt() % 100) * 240 / 100;
					particleDrift[i] = random.nextInt() % 2;
					particleType[i] = (byte)(random.nextInt() % 2);
				}

				rainInitialized = true;
			} else
			{
				g.setColor(255, 0, 0);
				// The timer counts down to 1; the frame after, it rerolls to gustBase ±7 and
				// gustSpeed to -1 or 1, the loop rejecting 0.
				if(particlesMoving)
					if(gustTimer > 1)
						gustTimer--;
					else
					{
						gustTimer = gustBase + random.nextInt() % 8;
						gustSpeed = random.nextInt() % 2;
						while(gustSpeed == 0) 
							gustSpeed = random.nextInt() % 2;
					}
				for(int i = 0; i < particleCount; i++)
				{
					if(particlesMoving)
					{
						particleX[i] += particleDrift[i];
						particleY[i]++;
						particleX[i] = (particleX[i] - camX + 320) % 320 + camX;
						particleY[i] = (particleY[i] - camY + 240) % 240 + camY;
						// On the frame the timer reaches 1, each dot takes new drift: rolls -9..-7
						// (3 of 19) pick a random -1 or 1, the rest follow gustSpeed.
						if(gustTimer <= 1)
							if(random.nextInt() % 10 < -6)
							{
								particleDrift[i] = random.nextInt() % 2;
								while(particleDrift[i] == 0) 
									particleDrift[i] = random.nextInt() % 2;
							} else
							{
								particleDrift[i] = gustSpeed;
							}
					}
					// Types -1 and 1 draw one pixel; type 0 draws a 2x2 outline.
					if(particleType[i] != 0)
						g.drawLine(particleX[i] - camX, particleY[i] - camY, particleX[i] - camX, particleY[i] - camY);
					else
						g.drawRect(particleX[i] - camX, particleY[i] - camY, 1, 1);
				}

			}
		}
		if(effectFlags[6] > 0)
			drawSnow(g, Camera.camX, Camera.camY);
		if(effectFlags[14] > 0)
			drawSparks(g);
		if(effectFlags[8] > 0)
		{
			if(fadeMode == 1)
			{
				if(--fadeLevel < 0)
				{
					fadeLevel = 0;
					setFadeMode(3);
				}
			} else
			if(fadeMode == 2)
			{
				if(++fadeLevel > 15)
				{
					fadeLevel = 15;
					setFadeMode(6);
				}
			} else
			if(fadeMode == 4)
			{
				if(++fadeLevel > 15)
				{
					fadeLevel = 15;
					setFadeMode(0);
				}
			} else
			if(fadeMode == 5)
			{
				if(--fadeLevel < 0)
				{
					fadeLevel = 0;
					setFadeMode(3);
				}
			} else
			if(fadeMode == 0)
				fadeLevel = 0;
			if(fadeMode == 6)
				GameUtil.clearScreen(MainCanvas.g);
			int level = 0;
			int topHeight = 0;
			int bottomHeight = 0;
			if(fadeMode == 2 || fadeMode == 1 || fadeMode == 0)
			{
				level = fadeLevel > 15 ? 15 : fadeLevel;
				// With bases 48/24, level 15 gives top 48 + 15*73/15 = 121 and bottom 24 +
				// 15*97/15 = 121, together over 240 so the screen is black; level 0 leaves the
				// bars at their bases.
				topHeight = barTopStart + (level * ((120 - barTopStart) + 1)) / 15;
				bottomHeight = barBottomStart + (level * ((120 - barBottomStart) + 1)) / 15;
			} else
			if(fadeMode == 4 || fadeMode == 5)
			{
				level = fadeLevel;
				// Modes 4 and 5 scale from nothing to the 48/24 letterbox, e.g. level 7 gives 22
				// and 11.
				topHeight = (level * 48) / 15;
				bottomHeight = (level * 24) / 15;
			}
			g.setClip(0, 0, 320, 240);
			g.setColor(0);
			g.fillRect(0, 0, 320, topHeight);
			g.fillRect(0, 240 - bottomHeight, 320, bottomHeight);
			// Below full level, two lines in two colours trim the inner edge of each bar.
			if(level != 15)
			{
				g.setColor(4276545);
				g.drawLine(0, topHeight, 320, topHeight);
				g.drawLine(0, (240 - bottomHeight) - 1, 320, (240 - bottomHeight) - 1);
				g.setColor(6974058);
				g.drawLine(0, topHeight + 1, 320, topHeight + 1);
				g.drawLine(0, (240 - bottomHeight) - 2, 320, (240 - bottomHeight) - 2);
			}
		}
		if(effectFlags[10] > 0)
		{
			if(fadeDirection == 1)
			{
				fadeAlpha += fadeSpeed;
				if(fadeAlpha >= 255)
					fadeAlpha = 255;
			} else
			{
				fadeAlpha -= fadeSpeed;
				if(fadeAlpha <= 0)
				{
					fadeAlpha = 0;
					setEffect(0, 10);
				}
			}
			// Alpha goes into the top byte over black, and the full-screen polygon is filled
			// through MainCanvas.directGraphics.
			int color = fadeAlpha << 24;
			g.setClip(0, 0, 320, 240);
			MainCanvas.directGraphics.fillPolygon(overlayXs, 0, overlayYs, 0, 4, color);
		}
	}

	/**
	 * Behaves the same as assigning flag to pause.
	 */
	public static void setPaused(boolean flag)
	{
		if(pause == flag)
		{
			return;
		} else
		{
			pause = flag;
			return;
		}
	}

	/**
	 * Takes the first free slot (type 0) and returns its index, or -1 when all six are busy.
	 * Opening types start inset around the centre: type 2 with width 120 and height 60 starts at
	 * steps 9 and 4, insets of 54 and 24 pixels, a 12x12 box. Type 5 starts inset only
	 * horizontally, 6 only vertically; type 4 insets a quarter per side, and [8] = 3 makes it
	 * shrink its inset first.
	 */
	public static int addWindow(int x, int y, int width, int height, int type, int color)
	{
		int slot = -1;
		for(int i = 0; i < 6; i++)
			if(windows[i][0] == 0)
			{
				windows[i][0] = type;
				windows[i][1] = x;
				windows[i][2] = y;
				windows[i][3] = width;
				windows[i][4] = height;
				windows[i][5] = color;
				windows[i][6] = windows[i][7] = windows[i][9] = 0;
				if(windows[i][0] == 4)
				{
					windows[i][6] = width / 4 - 1;
					windows[i][7] = height / 4 - 1;
				} else
				if(windows[i][0] == 2)
				{
					windows[i][6] = width / 2 / 6 - 1;
					windows[i][7] = height / 2 / 6 - 1;
				} else
				if(windows[i][0] == 6)
				{
					windows[i][7] = height / 2 / 6 - 1;
				} else
				if(windows[i][0] == 5)
					windows[i][6] = width / 2 / 6 - 1;
				windows[i][8] = 3;
				slot = i;
				break;
			}

		return slot;
	}

	/**
	 * Frees every slot at once, with no closing animation.
	 */
	public static void clearWindows()
	{
		if(windows == null)
			return;
		for(int i = 0; i < 6; i++)
			windows[i][0] = 0;

		windowReady = false;
	}

	/**
	 * Frees the slot at once; negative slots such as addWindow's -1 are ignored.
	 */
	public static void removeWindow(int slot)
	{
		if(windows == null)
			return;
		if(slot < 0)
		{
			return;
		} else
		{
			windows[slot][0] = 0;
			return;
		}
	}

	/**
	 * Starts the closing matching the opening read from [9] (2→3, 5→7, 6→8); a window still
	 * opening or of type 4 has [9] = 0 and is left as it is.
	 */
	public static void closeWindow(int slot)
	{
		if(windows == null)
			return;
		if(windows[slot][9] == 2)
			windows[slot][0] = 3;
		else
		if(windows[slot][9] == 5)
			windows[slot][0] = 7;
		else
		if(windows[slot][9] == 6)
			windows[slot][0] = 8;
	}

	/**
	 * Each call advances every slot by animSteps steps but draws only the geometry taken at the
	 * start of the last step. animSteps starts at 1 and becomes 3 once any type 4 window is drawn,
	 * after which all animations move three steps per call.
	 */
	public static void drawWindows(Graphics g)
	{
		g.setClip(0, 0, 320, 240);
		if(windows == null)
			return;
		for(int i = 0; i < 6; i++)
		{
			if(i < 0)
				GameLog.log(false, "windowID không chính xác");
			else
			switch(windows[i][0])
			{
			case 4:
				openFrames = 0;
				animSteps = 3;
				// Type 4 pulses: [8] = 0 grows the inset to a quarter of each side and sets [8] =
				// 1, any other value shrinks it to 0 and sets [8] = 0, so it never settles.
				if(windows[i][8] == 0)
				{
					for(int step = 0; step < animSteps; step++)
					{
						int insetX = windows[i][6];
						int insetY = windows[i][7];
						if(step == animSteps - 1)
							drawWindowFrame(g, windows[i][1] + insetX, windows[i][2] + insetY, windows[i][3] - (insetX << 1), windows[i][4] - (insetY << 1), windows[i][5], windows[i][0]);
						if(windows[i][6] < windows[i][3] / 4 - 1)
							windows[i][6]++;
						if(windows[i][7] < windows[i][4] / 4 - 1)
							windows[i][7]++;
						if(windows[i][6] == windows[i][3] / 4 - 1 && windows[i][7] == windows[i][4] / 4 - 1)
							windows[i][8] = 1;
					}

				} else
				{
					for(int step = 0; step < animSteps; step++)
					{
						int insetX = windows[i][6];
						int insetY = windows[i][7];
						if(step == animSteps - 1)
							drawWindowFrame(g, windows[i][1] + insetX, windows[i][2] + insetY, windows[i][3] - (insetX << 1), windows[i][4] - (insetY << 1), windows[i][5], windows[i][0]);
						if(windows[i][6] > 0)
							windows[i][6]--;
						if(windows[i][7] > 0)
							windows[i][7]--;
						if(windows[i][6] == 0 && windows[i][7] == 0)
							windows[i][8] = 0;
					}

				}
				break;

			case 1:
				drawWindowFrame(g, windows[i][1], windows[i][2], windows[i][3], windows[i][4], windows[i][5], 0);
				// windowReady turns on after more than three draws of open windows with no
				// animating window resetting openFrames.
				if(++openFrames > 3)
					windowReady = true;
				break;

			case 6:
			case 2:
			case 5:
				openFrames = 0;
				windowReady = false;
				for(int step = 0; step < animSteps; step++)
				{
					int insetX = windows[i][6] * 6;
					int insetY = windows[i][7] * 6;
					if(step == animSteps - 1)
						drawWindowFrame(g, windows[i][1] + insetX, windows[i][2] + insetY, windows[i][3] - (insetX << 1), windows[i][4] - (insetY << 1), windows[i][5], 0);
					if(windows[i][0] == 2)
					{
						if(windows[i][6] > 0)
							windows[i][6]--;
						if(windows[i][7] > 0)
							windows[i][7]--;
					} else
					if(windows[i][0] == 5)
					{
						if(windows[i][6] > 0)
							windows[i][6]--;
					} else
					if(windows[i][0] == 6 && windows[i][7] > 0)
						windows[i][7]--;
					// Both insets at 0 mean fully open: the opening type moves to [9] for
					// closeWindow and the state becomes 1.
					if(windows[i][6] == 0 && windows[i][7] == 0)
					{
						windows[i][9] = windows[i][0];
						windows[i][0] = 1;
					}
				}

				break;

			case 3:
			case 7:
			case 8:
				openFrames = 0;
				windowReady = false;
				for(int step = 0; step < animSteps; step++)
				{
					int insetX = windows[i][6] * 6;
					int insetY = windows[i][7] * 6;
					// Closing grows the insets back to the opening maximum of half-size / 6 - 1
					// steps and then frees the slot.
					int maxStepX = windows[i][3] / 2 / 6 - 1;
					int maxStepY = windows[i][4] / 2 / 6 - 1;
					if(step == animSteps - 1)
						drawWindowFrame(g, windows[i][1] + insetX, windows[i][2] + insetY, windows[i][3] - (insetX << 1), windows[i][4] - (insetY << 1), windows[i][5], 0);
					if(windows[i][0] == 3)
					{
						if(windows[i][6] < maxStepX)
							windows[i][6]++;
						if(windows[i][7] < maxStepY)
							windows[i][7]++;
					} else
					if(windows[i][0] == 7)
					{
						if(windows[i][6] < maxStepX)
							windows[i][6]++;
					} else
					if(windows[i][0] == 8 && windows[i][7] < maxStepY)
						windows[i][7]++;
					if(windows[i][0] == 3)
					{
						if(windows[i][6] == maxStepX && windows[i][7] == maxStepY)
							windows[i][0] = 0;
						continue;
					}
					if(windows[i][0] == 7)
					{
						if(windows[i][6] == maxStepX)
						{
							windows[i][0] = 0;
							continue;
						}
					} else
					if(windows[i][0] == 8 && windows[i][7] == maxStepY)
						windows[i][0] = 0;
				}

				break;
			}
		}

	}

	/**
	 * Fills a box 2 pixels larger than the content (skipped for type 4, leaving it hollow), then
	 * outlines it with a coloured ring at 2 pixels and black rings at 1 and 3.
	 */
	private static void drawWindowFrame(Graphics g, int x, int y, int w, int h, int color, int windowType)
	{
		if(windowType != 4)
			GameUtil.fillQuad(g, x - 2, y - 2, w + 4, h + 4, color);
		g.setColor(0xabe53c);
		g.drawRect(x - 2, y - 2, w + 4, h + 4);
		g.setColor(0);
		g.drawRect(x - 3, y - 3, w + 6, h + 6);
		g.drawRect(x - 1, y - 1, w + 2, h + 2);
	}

	/**
	 * Respawns on the bottom edge at a random x or the right edge at a random y, by whether
	 * randomRange(1, 2) is even; both velocity parts are negative, from randomRange(512, 2048), so
	 * it drifts up and left at roughly 2 to 8 pixels per frame.
	 */
	private static void resetFirefly(int i)
	{
		if(GameUtil.randomRange(1, 2) % 2 == 0)
		{
			fireflyPos[i][0] = GameUtil.randomRange(0, 320) << 8;
			fireflyPos[i][1] = 240 << 8;
			fireflyVel[i][0] = -GameUtil.randomRange(512, 2048);
			fireflyVel[i][1] = -GameUtil.randomRange(512, 2048);
		} else
		{
			fireflyPos[i][0] = 320 << 8;
			fireflyPos[i][1] = GameUtil.randomRange(0, 240) << 8;
			fireflyVel[i][0] = -GameUtil.randomRange(512, 2048);
			fireflyVel[i][1] = -GameUtil.randomRange(512, 2048);
		}
	}

	/**
	 * Places the spark at world y 0 and a random x across the view, with a random frame, x speed
	 * about -5..5, fall speed from randomRange(2, 10) and an x limit 12 above its starting speed.
	 */
	private static void resetSpark(int i)
	{
		sparkPos[i][0] = Camera.camX + GameUtil.randomRange(0, 320);
		sparkPos[i][1] = 0;
		sparkPos[i][2] = GameUtil.randomRange(0, 9);
		sparkVel[i][0] = GameUtil.randomRange(0, 10) - 5;
		sparkVel[i][1] = GameUtil.randomRange(2, 10);
		sparkVel[i][2] = Math.abs(sparkVel[i][0]) + 12;
		sparkDrift[i][0] = GameUtil.randomRange(0, 2) - 1;
	}

	/**
	 * Does nothing until setEffect with id 14 has built sparkAnim; each spark is drawn before it
	 * moves.
	 */
	private static void drawSparks(Graphics g)
	{
		if(sparkAnim == null)
			return;
		for(int i = 0; i < 15; i++)
		{
			sparkAnim.setPosition(sparkPos[i][0], sparkPos[i][1]);
			sparkAnim.setFrame(sparkPos[i][2]);
			sparkPos[i][2] = sparkPos[i][2] < 9 ? sparkPos[i][2] + 1 : 0;
			sparkAnim.draw(g, null);
			sparkPos[i][0] += sparkVel[i][0];
			sparkPos[i][1] += sparkVel[i][1];
			sparkVel[i][0] += sparkDrift[i][0];
			// At its limit x speed drops to 0 and drift flips if it was pushing outward: vx 3,
			// limit 15, drift +1 climbs to 15, resets to 0 with drift -1, falls to -15 and flips
			// back, so sparks sway.
			if(Math.abs(sparkVel[i][0]) >= sparkVel[i][2])
			{
				if(sparkDrift[i][0] * sparkVel[i][0] > 0)
					sparkDrift[i][0] *= -1;
				sparkVel[i][0] = 0;
			}
			// Sparks leaving a side of the view wrap to the other side; only one that did not wrap
			// this frame is checked for falling below the view, which respawns it at the top.
			if(sparkPos[i][0] > Camera.camX + 320)
				sparkPos[i][0] = Camera.camX;
			else
			if(sparkPos[i][0] < Camera.camX)
				sparkPos[i][0] = Camera.camX + 320;
			else
			if(sparkPos[i][1] > Camera.camY + 240)
				resetSpark(i);
		}

	}
}
