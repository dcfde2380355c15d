package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Level;
import unnamed.Mode;

public class GameUtilTest {

	// line of sight (Actor.canSeePlayer) looks up the collision kind of the current level: 10 blocks
	@Test
	public void lineOfSightIsBlockedOnlyBySolidCells() {
		Level level = new Level();
		level.columns = 20;
		level.rows = 15;
		level.cellKinds = new byte[20 * 15];
		for (int row = 0; row < 15; row++) {
			level.cellKinds[row * 20 + 10] = 10;   // wall at column 10
			level.cellKinds[row * 20 + 5] = 17;    // one-way platform column: not solid
		}
		Mode.current = level;
		assertFalse(GameUtil.isLineClear(40, 100, 260, 100));
		assertTrue(GameUtil.isLineClear(40, 100, 150, 100));
		assertTrue(GameUtil.isLineClear(40, 20, 40, 200));
	}

	// angles in 256 steps per turn, 12-bit fixed point, through Fonts' tables
	@Test
	public void anglesAndScaledTrigUseTheFixedPointTables() {
		assertEquals(0, GameUtil.angleOf(5, 0));
		assertEquals(32, GameUtil.angleOf(7, 7));
		assertEquals(128, GameUtil.angleOf(-3, 0));
		assertEquals(192, GameUtil.angleOf(0, -9));
		assertEquals(2896, GameUtil.scaledCos(4096, 32));
		assertEquals(-100, GameUtil.scaledCos(100, 128));
		assertEquals(100, GameUtil.scaledSin(100, 64));
		assertEquals(-100, GameUtil.scaledSin(100, 192));
	}
}
