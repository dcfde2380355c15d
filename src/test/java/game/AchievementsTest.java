package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Player;

public class AchievementsTest {

	// 10000 gold in play unlocks "Lược hữu phú dư" (attack +10); the reward stays after a level-up
	@Test
	public void goldMilestoneUnlocksAndKeepsItsReward() {
		Player player = MainCanvas.player = new Player();
		player.resetForNewGame();
		MainCanvas.state = 4;
		Achievements.unlocked[12] = false;
		int attack = player.stats[4];

		player.addExperience(9999);
		assertFalse(Achievements.unlocked[12]);
		player.addExperience(1);
		assertTrue(Achievements.unlocked[12]);
		assertEquals(attack + 10, player.stats[4]);

		player.levelUp(2);                                        // 10 + 3 per level + weapon 5 + reward 10
		assertEquals(28, player.stats[4]);
	}
}
