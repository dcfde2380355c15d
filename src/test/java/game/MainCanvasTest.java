package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Actor;
import unnamed.Equipment;
import unnamed.FlagTable;
import unnamed.GameData;
import unnamed.GameStore;
import unnamed.ItemTable;
import unnamed.Player;

/* The start and the main loop: behind the run check, through MainCanvas.startGame. */
@RunWith(EmulatorRunner.class)
public class MainCanvasTest {
	private static final int FIRE = 16384, BACK = 8192, OK = 20480, UP = 1, DOWN = 2, RIGHT = 8;
	private static MainCanvas canvas;
	private static int stateAfterStartUp;
	private Player player;

	@Before
	public void startUp() {
		if (canvas == null) { // once per JVM
			canvas = new MainCanvas();
			stateAfterStartUp = MainCanvas.state;
		}
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			MainCanvas.update();
			MainCanvas.render(MainCanvas.g);
		}
	}

	private static void press(int key) {
		Equipment.press(key);
		frames(1);
		Equipment.release(key);
	}

	// a new character in scene 0, after the fade-in and any notice left by an earlier test
	private void newGame() {
		MainCanvas.startGame(false);
		frames(45);
		player = MainCanvas.player;
	}

	private static Actor actor(int id) {
		return MainCanvas.actorIndex[id] < 0 ? null : MainCanvas.actors[MainCanvas.actorIndex[id]];
	}

	@Test
	public void startUpReachesTitleWhoseNewGameMeetsTheRunCheck() {
		assertEquals(MainCanvas.SCENE_TITLE, stateAfterStartUp);
		MainCanvas.setScene(MainCanvas.SCENE_TITLE);
		int help = GameStore.hasSavedGame() ? 2 : 1;
		for (int i = 0; i < help; i++) {
			press(DOWN);
		}
		press(OK);
		assertEquals(MainCanvas.SCENE_HELP, MainCanvas.state);
		frames(1);
		press(BACK);
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
		press(OK); // New game: charge point 0 is unpaid
		assertEquals(MainCanvas.SCENE_PURCHASE, MainCanvas.state);
	}

	@Test
	public void newCharacterEntersScene0() {
		MainCanvas.startGame(false);
		assertEquals(3, MainCanvas.state);
		frames(20);
		player = MainCanvas.player;
		assertEquals(4, MainCanvas.state);
		assertEquals(0, player.sceneId);
		assertEquals(1, player.stats[19]);
		assertEquals(40, player.posX >> 8);
		assertNotNull(actor(1)); // enemy
		assertNotNull(actor(2)); // NPC
		assertEquals(null, actor(4)); // drop template stays disabled
		// the HUD minimap marks the enemy in red
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(320, 240);
		MainCanvas.render(screen.getGraphics());
		int[] minimap = new int[40 * 15];
		screen.getRGB(minimap, 0, 40, 270, 22, 40, 15);
		boolean red = false;
		for (int i = 0; i < minimap.length; i++) {
			red |= (minimap[i] & 0xFFFFFF) == 0xFF0000;
		}
		assertTrue(red);
	}

	@Test
	public void walkingJumpingAndDroppingThroughALedge() {
		newGame();
		int x = player.posX;
		Equipment.press(RIGHT);
		frames(10);
		Equipment.release(RIGHT);
		assertTrue(player.posX > x);
		frames(5); // walk end, back to standing
		int ground = player.posY, top = ground;
		Equipment.press(UP); // held: a higher jump, and it comes down
		for (int i = 0; i < 14; i++) {
			frames(1);
			top = Math.min(top, player.posY);
		}
		Equipment.release(UP);
		frames(5);
		assertTrue(top < ground - (20 << 8) && top > ground - (40 << 8));
		assertEquals(ground, player.posY);
		player.setPos(260, 130); // falls onto the one-way ledge (row 9)
		frames(15);
		assertEquals(143, player.posY >> 8);
		press(DOWN); // crouch, then drop through
		frames(2);
		press(DOWN);
		frames(15);
		assertEquals(ground, player.posY);
		player.setPos(620, 192); // a jump against the right edge of the map stays in it
		Equipment.press(RIGHT | UP);
		frames(20);
		Equipment.release(RIGHT | UP);
		assertTrue(player.posX >> 8 < 640);
	}

	@Test
	public void attackingKillsTheEnemyForExperienceAndDrop() {
		newGame();
		Actor enemy = actor(1);
		Actor.setStatOf(1, (short) 17, 100); // drop chance 100 %
		player.setPos((enemy.posX >> 8) - 20, enemy.posY >> 8);
		frames(10);
		int hp = enemy.stats[0];
		press(FIRE); // one press hits
		frames(4);
		assertTrue(enemy.stats[0] < hp);
		for (int i = 0; i < 100 && actor(1) != null; i++) {
			press(FIRE);
			frames(2);
		}
		assertEquals(null, actor(1));
		assertTrue(player.stats[35] > 0 || player.stats[19] > 1);
		boolean drop = false;
		for (int i = MainCanvas.activeHead; i != -1; i = MainCanvas.nextActive[i]) {
			drop |= GameData.classAiIds[MainCanvas.actors[i].classId] == 7;
		}
		assertTrue(drop);
	}

	// the enemy faces right: it sees the player only within its height, and its own hit spark shows
	@Test
	public void enemyStrikesAPlayerInReachWithItsOwnHitSpark() {
		newGame();
		Actor enemy = actor(1);
		player.setPos((enemy.posX >> 8) + 16, (enemy.posY >> 8) - 100); // far above it
		assertFalse(enemy.canSeePlayer(24, false));
		Actor.setStatOf(0, (short) 16, -1); // the player's record: no hit spark
		try {
			player.setPos((enemy.posX >> 8) + 16, enemy.posY >> 8);
			int hp = player.stats[0];
			for (int i = 0; i < 20 && player.stats[0] == hp; i++) {
				frames(1);
			}
			assertTrue(player.stats[0] < hp);
			boolean spark = false;
			for (int i = MainCanvas.activeHead; i != -1; i = MainCanvas.nextActive[i]) {
				spark |= MainCanvas.actors[i].classId == 3;
			}
			assertTrue(spark);
		} finally {
			Actor.setStatOf(0, (short) 16, 3);
		}
	}

	@Test
	public void potionHotkeyHeals() {
		newGame();
		player.addInventoryItem(Item.createItem((short) 1, (short) 0));
		player.stats[0] = 1;
		press(1024);
		frames(3);
		assertEquals(0, player.getPotionCount(0));
		assertTrue(player.stats[0] > 1);
	}

	@Test
	public void inGameMenuOpensEveryScreen() {
		newGame();
		player.addInventoryItem(Item.createItem((short) 1, (short) 0));
		press(BACK);
		assertEquals(20, MainCanvas.state);
		frames(10); // slide in
		int[] lists = { -1, 3, 1, -1, 1, -1, -1 }; // least item count of each list screen 1..7
		for (int s = 0; s < 7; s++) {
			press(OK);
			frames(2);
			if (lists[s] > 0) {
				assertTrue("screen " + (s + 1), MenuCursor.instance.getItemCount() >= lists[s]);
			}
			press(BACK);
			frames(10);
			assertEquals(20, MainCanvas.state);
			press(DOWN);
		}
		press(BACK);
		frames(10);
		assertEquals(4, MainCanvas.state);
		press(4096); // quests
		frames(2);
		assertEquals(20, MainCanvas.state);
		press(BACK);
		assertEquals(4, MainCanvas.state);
	}

	// game menu -> forge -> the recipe -> view it (its three materials) -> craft
	private static void craftFromTheRecipeView() {
		press(BACK);
		frames(10);
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(OK);
		press(OK);
		press(OK);
		frames(2);
		press(OK);
	}

	// out of the craft's message, the recipe, the forge and the game menu
	private static void leaveTheForge() {
		press(BACK);
		press(BACK);
		press(BACK);
		frames(10); // slide in
		for (int i = 0; i < 3; i++) {
			press(UP);
		}
		press(BACK);
		frames(10);
		assertEquals(4, MainCanvas.state);
	}

	@Test
	public void forgeShowsARecipeAndCraftsOnlyWithAllItsMaterials() {
		newGame();
		player.stats[36] = 10; // the mastery the recipe needs
		player.addInventoryItem(Item.createItem((short) 1, (short) 6)); // recipe: Kiếm Thép
		player.addItem(Item.createItem((short) 0, (short) 1)); // Kiếm Sắt
		player.addItemAmount(Item.createItem((short) 1, (short) 7), (short) 3); // Da Sói
		craftFromTheRecipeView(); // no Quặng Sắt yet
		assertEquals(3, player.getPotionCount(7));
		leaveTheForge();
		MainCanvas.loadScene(0); // the scene's animations anew: the menu draws its icons again
		frames(20);
		player.addItemAmount(Item.createItem((short) 1, (short) 13), (short) 3);
		craftFromTheRecipeView();
		assertEquals(0, player.getPotionCount(7));
		boolean crafted = false;
		for (java.util.Enumeration e = player.equipment.elements(); e.hasMoreElements();) {
			crafted |= ((Item) e.nextElement()).getName().equals("Kiếm Thép");
		}
		assertTrue(crafted);
		leaveTheForge();
	}

	// the player touches the NPC and pages through its dialog to its service menu
	private void talkToTheNpc() {
		Actor npc = actor(2);
		player.setPos(40, npc.posY >> 8);
		frames(1); // away from the NPC: its touch opens the dialog again
		assertEquals(4, MainCanvas.state);
		player.setPos(npc.posX >> 8, npc.posY >> 8);
		frames(1);
		assertEquals(15, MainCanvas.state);
		for (int i = 0; i < MainCanvas.strings.length; i++) {
			press(OK);
		}
		assertEquals(16, MainCanvas.state);
	}

	// the NPC's dialog, then entry `entry` of its service menu
	// (choice 0: drilling, skills, shop, exchange)
	private void openService(int entry) {
		talkToTheNpc();
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(OK);
		assertEquals(20, MainCanvas.state);
		frames(2);
	}

	private static void backToWorld() {
		press(BACK);
		assertEquals(16, MainCanvas.state);
		press(BACK);
		assertEquals(4, MainCanvas.state);
	}

	@Test
	public void npcServicesOpenShopExchangeSkillsAndDrilling() {
		newGame();
		openService(2); // shop: equipment of group 0
		assertEquals(0, MenuCursor.instance.getSelected().state[0]);
		int count = player.equipment.size();
		press(OK); // buy one, with no gold
		press(OK);
		assertEquals(count, player.equipment.size());
		press(BACK);
		player.addExperience(10000);
		press(OK);
		press(OK);
		assertTrue(player.gold < 10000);
		assertEquals(count + 1, player.equipment.size());
		press(BACK);
		backToWorld();
		openService(3); // exchange
		assertEquals(10, MenuCursor.instance.getItemCount());
		backToWorld();
		openService(1); // skills
		assertEquals(2, MenuCursor.instance.getItemCount());
		assertEquals(2, MenuCursor.instance.getSelected().state[0]);
		backToWorld();
		player.addInventoryItem(Item.createItem((short) 1, (short) 17)); // weapon drilling stone
		openService(0); // socket drilling uses the stone
		press(OK);
		assertEquals(null, player.inventory.get(String.valueOf(0x1000 | 17)));
		press(BACK);
		backToWorld();
	}

	@Test
	public void touchingTheVillagerPlaysItsCutSceneOnce() {
		newGame();
		Actor villager = actor(5);
		byte[] first = GameData.blockData[MainCanvas.findGroupIndex(5)][0];
		first[8] = 2; // its record at t = 0 hides it
		try {
			player.setPos(villager.posX >> 8, villager.posY >> 8);
			frames(2); // the touch, then the script's first frame
			assertEquals(19, MainCanvas.state);
			assertFalse(villager.hasFlag(-2147483640));
		} finally {
			first[8] = 0;
		}
		frames(30);
		assertEquals(560, villager.posX >> 8);
		assertTrue(villager.hasFlag(-2147483640));
		frames(35);
		assertEquals(4, MainCanvas.state);
		frames(5); // the player still stands there: no second run
		assertEquals(4, MainCanvas.state);
	}

	@Test
	public void dialogOpenedWhileTheSceneLoadsShows() {
		GameData.classAiIds[2] = 300; // the NPC's class opens its dialog when reset
		try {
			MainCanvas.startGame(false);
		} finally {
			GameData.classAiIds[2] = 0;
		}
		assertEquals(15, MainCanvas.state);
		press(BACK);
		assertEquals(4, MainCanvas.state);
		assertFalse(MainCanvas.dialogOpen);
	}

	@Test
	public void npcHandsOutItsQuestsWhichTheSaveKeepsAndNewGameDrops() {
		newGame();
		assertEquals(0, FlagTable.getQuestIds().length);
		talkToTheNpc();
		press(BACK);
		assertEquals("[0, 1]", java.util.Arrays.toString(FlagTable.getQuestIds())); // quest group 0
		press(4096); // the quest list
		frames(2);
		press(BACK);
		MainCanvas.setScene(20);
		MainCanvas.returnToMainMenu();
		ItemTable.entries[0].state = ItemTable.entries[1].state = 0;
		MainCanvas.startGame(true);
		assertEquals("[0, 1]", java.util.Arrays.toString(FlagTable.getQuestIds()));
		MainCanvas.returnToMainMenu();
		newGame();
		assertEquals(0, FlagTable.getQuestIds().length);
	}

	@Test
	public void saveThenContinueRestoresThePlayerAndTheScene() {
		newGame();
		player.addExperience(1234);
		player.levelUp(3);
		((Item) player.equipment.get(String.valueOf(player.stats[20]))).addSocket(); // the weapon's 2nd socket
		actor(1).despawn();
		MainCanvas.setScene(20);
		MainCanvas.returnToMainMenu();
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
		assertTrue(GameStore.hasSavedGame());
		newGame();
		assertEquals(0L, player.gold);
		MainCanvas.startGame(true);
		frames(20);
		assertEquals(1234L, player.gold);
		assertEquals(3, player.stats[19]);
		assertEquals(2, ((Item) player.equipment.get(String.valueOf(player.stats[20]))).getSocketCount());
		assertEquals(4, MainCanvas.state);
		assertEquals(null, actor(1));
	}

	@Test
	public void deathEndsInGameOverThenReviveOrTitle() {
		newGame();
		player.stats[0] = 0;
		player.addFlags(1074790400); // hit
		for (int i = 0; i < 60 && MainCanvas.state != MainCanvas.SCENE_GAMEOVER; i++) {
			frames(1);
		}
		assertEquals(MainCanvas.SCENE_GAMEOVER, MainCanvas.state);
		press(OK);
		assertEquals(4, MainCanvas.state);
		assertEquals(player.stats[1], player.stats[0]);
		player.stats[0] = 0;
		player.addFlags(1074790400);
		for (int i = 0; i < 60 && MainCanvas.state != MainCanvas.SCENE_GAMEOVER; i++) {
			frames(1);
		}
		press(BACK);
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
	}
}
