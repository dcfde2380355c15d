package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import billing.SmsPayment;
import unnamed.Equipment;

// The charge points in force; the billing stand-in answers unpaid unless the test itself pays.
@RunWith(EmulatorRunner.class)
public class PurchaseTest {

	@Before
	public void boot() {
		if (CMIDlet.canvas == null) {
			CMIDlet.canvas = new MainCanvas();
		}
		if (CMIDlet.midlet == null) {
			CMIDlet.midlet = new CMIDlet();
		}
		SmsPayment.answerPaid(false);
		MainCanvas.counts = GameEngine.verifyEntry(7);
		MainCanvas.setScene(MainCanvas.SCENE_TITLE);
	}

	// one frame with `key` pressed, as MainCanvas.run drives it
	private static void frame(int key) {
		Equipment.press(key);
		MainCanvas.update();
		Equipment.release(key);
		MainCanvas.render(MainCanvas.g);
	}

	// the notice on screen (MainCanvas.showMessage)
	private static String message() throws Exception {
		return (String) messageField().get(null);
	}

	private static Field messageField() throws Exception {
		Field f = MainCanvas.class.getDeclaredField("message");
		f.setAccessible(true);
		return f;
	}

	// behind the run check: a new game, until the scene has faded in (state 4)
	private static void play() {
		MainCanvas.startGame(false);
		for (int i = 0; i < 100 && MainCanvas.state != 4; i++) {
			frame(0);
		}
		assertEquals(4, MainCanvas.state);
	}

	// confirms in the purchase scene: the request goes to the billing stand-in
	private static void confirmPurchase() throws Exception {
		assertEquals(MainCanvas.SCENE_PURCHASE, MainCanvas.state);
		messageField().set(null, null);
		frame(20480);
	}

	@Test
	public void newGameUnpaidShowsPointZeroAndPlayDoesNotBegin() throws Exception {
		frame(20480);                                            // title: "Trò chơi mới"
		assertEquals(MainCanvas.SCENE_PURCHASE, MainCanvas.state);
		frame(20480);
		assertEquals("Mua không thành công, chưa trả phí", message());
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
		assertFalse(GameEngine.cleared[0]);
	}

	@Test
	public void keyZeroInTheTrialSaysTheStoreIsClosed() throws Exception {
		play();
		messageField().set(null, null);
		frame(16);
		assertEquals("Chưa mở cửa hàng lúc chơi thử", message());
		assertFalse(MainCanvas.state == 20);
	}

	@Test
	public void notEnoughGoldInTheShopBuysNothingUnpaid() throws Exception {
		play();
		int items = MainCanvas.player.equipment.size();
		Frame.category = 0;                                      // the NPC's shop (MainCanvas.updateServices)
		GameMenu.setLayoutMode((byte) 1);
		MainCanvas.setScene(20);
		GameMenu.setScreen(18);
		frame(20480);                                            // choose the first article
		frame(20480);                                            // buy it: 0 gold
		frame(20480);                                            // "Không đủ kim tiền, bạn có muốn mua kim tiền không?"
		confirmPurchase();
		assertEquals("Mua không thành công, chưa trả phí", message());
		assertEquals(0L, MainCanvas.player.gold);
		assertEquals(items, MainCanvas.player.equipment.size());
		assertFalse(GameEngine.cleared[4]);
	}

	@Test
	public void paidPointOneOpensTheStoreWhoseEntriesGrantGoldMasteryAndALevel() throws Exception {
		SmsPayment.answerPaid(true);
		play();
		GameMenu.returnScene = MainCanvas.state;
		PurchaseScreen.open((byte) 1, false);
		confirmPurchase();
		assertTrue(GameEngine.cleared[1]);
		assertEquals(4, MainCanvas.state);

		short level = MainCanvas.player.stats[19];
		short mastery = MainCanvas.player.stats[36];
		for (int entry = 0; entry < 3; entry++) {
			frame(16);                                           // key 0: the store menu (screen 25)
			GameMenu.menuIndex = entry;
			frame(20480);
			confirmPurchase();
			assertEquals("Mua thành công!", message());
			assertEquals(4, MainCanvas.state);
		}
		assertEquals(10000L, MainCanvas.player.gold);
		assertEquals(mastery + 50, MainCanvas.player.stats[36]);
		assertEquals(level + 1, MainCanvas.player.stats[19]);
	}

	@Test
	public void withPointZeroPaidTheEmulatorCheckStillRefuses() throws Exception {
		SmsPayment.answerPaid(true);
		frame(20480);
		confirmPurchase();
		assertTrue(GameEngine.cleared[0]);
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
		assertFalse(ResourceLoader.canRunHere());
		frame(20480);                                            // New game again: refused, no purchase scene
		assertEquals(MainCanvas.SCENE_TITLE, MainCanvas.state);
	}
}
