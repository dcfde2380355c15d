package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Enumeration;

import org.junit.Test;

import game.Item;
import game.MainCanvas;

public class CraftTest {

	private static Item findEquipment(Player player, int index) {
		for (Enumeration e = player.equipment.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			if (item.state[1] == index) {
				return item;
			}
		}
		return null;
	}

	// recipe 6 (group 1): Kiếm Sắt + 3 Da Sói + 3 Quặng Sắt -> Kiếm Thép, needs 10 mastery and gives 5
	@Test
	public void recipeTurnsMaterialsIntoItsResult() {
		Player player = MainCanvas.player = new Player();
		player.resetForNewGame();
		Item recipe = Item.createItem((short) 1, (short) 6);
		player.addInventoryItem(recipe);
		player.addItem(Item.createItem((short) 0, (short) 1));
		player.addItemAmount(Item.createItem((short) 1, (short) 7), (short) 2);
		player.addItemAmount(Item.createItem((short) 1, (short) 13), (short) 3);
		short[] list = Item.getRecipe(recipe);
		Item result = Item.createItem(list[0], list[1]);
		assertEquals("Kiếm Thép", result.getName());

		player.stats[36] = 9;
		assertEquals(1, player.tryCraft(recipe, result, list));   // not enough mastery
		player.stats[36] = 10;
		assertEquals(0, player.tryCraft(recipe, result, list));   // only 2 of 3 hides
		player.addItemAmount(Item.createItem((short) 1, (short) 7), (short) 1);
		assertEquals(2, player.tryCraft(recipe, result, list));

		assertEquals(result, findEquipment(player, 4));
		assertNull(findEquipment(player, 1));
		assertNull(player.inventory.get(String.valueOf(0x1000 | 7)));
		assertNull(player.inventory.get(String.valueOf(0x1000 | 13)));
		assertNull(player.inventory.get(String.valueOf(0x1000 | 6)));
		assertEquals(15, player.stats[36]);
	}
}
