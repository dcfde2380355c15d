package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest {

	// the enemy's drop (equipment 1): stats, prices, effect note, socket bonus and a socketed gem, all from StatTable
	@Test
	public void equipmentTakesStatsPriceAndSocketBonusFromTheTables() {
		Item sword = Item.createItem((short) 0, (short) 1);
		assertEquals("Kiếm Sắt", sword.getName());
		assertEquals(12, sword.stats[4]);
		assertEquals(300, sword.getPrice(false));
		assertEquals(60, sword.getPrice(true));
		assertEquals("Cần cấp bậc1&Công kích + 12", sword.getDescription());
		assertEquals(20, sword.effectValues[0][2]);          // "Hút sinh mạng005000020": chance 20 %
		assertEquals(4, sword.computeBonus((short) 3)[4]);   // weapon: attack bonus of the 3rd socket

		Item ruby = Item.createItem((short) 1, (short) 21);
		assertEquals(true, sword.insertGem(ruby, (byte) 0));
		assertEquals(false, sword.insertGem(ruby, (byte) 0));  // slot taken
		sword.refreshBonuses();
		assertEquals(15, sword.stats[4]);                      // + 3 of the socketed ruby
		sword.addSocket();
		assertEquals(17, sword.stats[4]);                      // + 2 of the 2nd socket, the ruby kept
	}
}
