package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Equipment;
import unnamed.NetSession;
import unnamed.SinaConfig;

/* Cảnh mua của một điểm thu phí: hiện lời của điểm (/bin/list.bin), xác nhận thì gửi tin nhắn thu phí. */
public final class PurchaseScreen {
	private static final int GOLD = 10000;
	private static final int MASTERY = 50;
	private static byte point;
	private static boolean forced;

	static void open(byte id, boolean isForced) {
		point = id;
		forced = isForced;
		MainCanvas.setScene(MainCanvas.SCENE_PURCHASE);
	}

	static void update() {
		if (Equipment.isKeyPressed(20480)) {
			Equipment.clearKeys();
			if (pay()) {
				GameEngine.cleared[point] = true;
				GameEngine.counts[point]++;
				grant();
				MainCanvas.showMessage((byte) 1, "Mua thành công!");
			} else {
				MainCanvas.showMessage((byte) 1, "Mua không thành công, chưa trả phí");
			}
			leave();
		} else if (Equipment.isKeyPressed(8192)) {
			Equipment.clearKeys();
			leave();
		}
	}

	static void render(Graphics g) {
		GameUtil.clearScreen(g);
		GameUtil.drawDialog(g, ResourceLoader.listTexts[point] + "&" + ResourceLoader.listInfoTexts[point],
				"Xác nhận", "Quay lại", 14089984);
	}

	// gửi yêu cầu của điểm tới dịch vụ thanh toán; true khi đã trả tiền
	private static boolean pay() {
		String[] command = new SinaConfig(CMIDlet.midlet).getSinaCommands(1);
		return command != null && NetSession.send(command[1], command[0]);
	}

	private static void grant() {
		switch (point) {
			case 4:
				MainCanvas.player.addExperience(GOLD);
				break;
			case 5:
				MainCanvas.player.stats[36] += MASTERY;
				break;
			case 6:
				MainCanvas.player.levelUp(MainCanvas.player.stats[19] + 1);
				break;
			default:
				break;
		}
	}

	private static void leave() {
		MainCanvas.setScene(forced ? MainCanvas.SCENE_TITLE : GameMenu.returnScene);
	}
}
