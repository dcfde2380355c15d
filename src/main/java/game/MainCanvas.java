package game;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import unnamed.Actor;
import unnamed.AnimatedSprite;
import unnamed.Animation;
import unnamed.Camera;
import unnamed.Equipment;
import unnamed.Flags;
import unnamed.Fonts;
import unnamed.GameData;
import unnamed.GameStore;
import unnamed.ItemTable;
import unnamed.Level;
import unnamed.MapRenderer;
import unnamed.Mode;
import unnamed.Player;
import unnamed.QuestGroup;
import unnamed.QuestHandler;
import unnamed.ScreenEffects;
import unnamed.UiLayout;

/*
 * Canvas duy nhất của trò chơi: khởi động, vòng lặp 50 ms, phím, các cảnh (MainCanvas.state).
 * Cảnh: 0 tiêu đề, 1 trợ giúp, 5 giới thiệu, 6 mua (PurchaseScreen), 7 tử trận; 2 đang nạp cảnh,
 * 3 mở màn (thế giới chạy, sự kiện cảnh bị chặn), 4 chơi, 15 hội thoại NPC, 16 menu dịch vụ NPC,
 * 19 kịch bản, 20 GameMenu.
 * NPC: QuestHandler AI 300 và ActorPool.onTrigger (người chơi chạm NPC có nhóm sự kiện mà không có
 * nhóm kịch bản; có thì kịch bản chạy, cảnh 19) gọi
 * openDialog(actor); hội thoại (15) lật lần lượt các chuỗi của cảnh
 * (strings) bằng phím xác nhận; xác nhận ở trang cuối mở menu dịch vụ (16) của lựa chọn
 * c = nhóm sự kiện của actor (actor.groupId, NPC của dữ liệu: nhóm 0 -> choice 0); phím trở về đóng.
 * Mỗi mục j của menu dịch vụ mở màn hình GameMenu choiceOptions[c][j] (12, 13, 18, 20).
 */
public class MainCanvas extends Canvas implements Runnable {
	public static final int SCENE_TITLE = 0, SCENE_HELP = 1, SCENE_ABOUT = 5, SCENE_PURCHASE = 6, SCENE_GAMEOVER = 7;

	public static Player player;
	public static Actor[] actors;
	public static Actor scriptActor;
	public static int activeHead = -1, iterCursor = -1;
	public static int[] nextActive;
	public static short[] actorIndex;
	public static long[] actorFlags;
	public static int state, previousScene;
	public static boolean dialogOpen, frozen, allowDuringEvent, helpEnabled, scriptActive, showFireflies;
	public static int frameCount, frameCounter, scriptGroup = -1, scriptActorId, scriptTime, gameVersion;
	public static String[] strings;
	public static Hashtable namedData = new Hashtable();
	public static Graphics g;
	public static DirectGraphics directGraphics;
	public static int[] counts;
	static boolean running;

	private static Image buffer;
	private static MapRenderer mapRenderer;
	private static int loadedScene = -1;
	private static int[] loadedIds;
	private static final String[] TITLE_ITEMS = { "Trò chơi mới", "Tiếp tục", "Trợ giúp", "Giới thiệu", "Thoát" };
	private static int[] titleItems;
	private static int cursor;
	private static String[] pageLines;
	private static String message;
	private static int messageTimer;
	private static Actor dialogActor;
	private static int dialogPage;
	private static int choice;

	public MainCanvas() {
		setFullScreenMode(true);
		buffer = Image.createImage(320, 240);
		g = buffer.getGraphics();
		directGraphics = DirectUtils.getDirectGraphics(g);
		ResourceLoader.loadResources();
		GameData.getInstance().loadConfig();
		new UiLayout();
		GameData.loadChoices();
		GameData.loadCss();
		QuestGroup.load(new DataInputStream("".getClass().getResourceAsStream("/bin/quest.bin")));
		MapRenderer.initBuffer();
		ScreenEffects.effectFlags = ScreenEffects.getEffectValues();
		player = new Player();
		actors = new Actor[50];
		nextActive = new int[actors.length];
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new QuestHandler();
			actors[i].slot = -1;
		}
		setScene(SCENE_TITLE);
	}

	public static void setScene(int id) {
		if (state == 20 && id != 20) {
			GameMenu.leave();
		}
		if (id == 20 && state != 20) {
			GameMenu.enter();
		}
		if (id == SCENE_TITLE) {
			titleItems = GameStore.hasSavedGame() ? new int[] { 0, 1, 2, 3, 4 } : new int[] { 0, 2, 3, 4 };
			cursor = 0;
		}
		previousScene = state;
		state = id;
		frameCounter = 0;
	}

	// Gọi sau khi ResourceLoader.canRunHere() trả về true: nhân vật mới hoặc trò chơi đã lưu.
	public static void startGame(boolean continueSaved) {
		loadedScene = -1;
		if (continueSaved) {
			GameStore.loadGame("CL_GAME_TL");
			GameStore.loadGame("CL_GAME_RL");
			player.copyFrom(GameStore.state);
			player.sceneId = GameStore.state.sceneId;
		} else {
			namedData.clear();
			player.resetForNewGame();
			for (int i = 0; i < ItemTable.entries.length; i++) {
				ItemTable.entries[i].state = 0;
			}
			player.sceneId = 0;
		}
		loadScene(player.sceneId);
	}

	static void loadScene(int scene) {
		setScene(2);
		frozen = true;
		keepSceneData();
		if (loadedIds != null) {
			Animation.releaseAnimations(loadedIds, GameData.sprites, GameData.sheets);
		}
		GameData.loadScene(scene);
		short[] kept = (short[]) namedData.get(String.valueOf(scene));
		if (kept != null) {
			GameData.actorStats = kept;
		}
		Level level = Level.load(scene);
		MapRenderer.level = Mode.current = level;
		loadedIds = new int[GameData.sceneAnimIds[scene].length];
		for (int i = 0; i < loadedIds.length; i++) {
			loadedIds[i] = GameData.sceneAnimIds[scene][i];
		}
		Animation.loadAnimations("/bin/ani.bin", loadedIds, GameData.sprites, GameData.sheets);
		GameMenu.icon = null; // biểu tượng của menu chơi hoạt ảnh vừa được giải phóng ở trên
		mapRenderer = new MapRenderer(level);
		MapRenderer.clearBuffer();
		MapRenderer.applyZoom(scene);
		MapRenderer.wrapEnabled = true;
		mapRenderer.buildMinimap();
		activeHead = -1;
		scriptGroup = -1;
		scriptActor = null;
		for (int i = 0; i < actors.length; i++) {
			actors[i].detachAll();
			actors[i].slot = -1;
		}
		for (int i = 0; i < actorIndex.length; i++) {
			actorIndex[i] = -1;
		}
		// bản ghi 0 là chỗ đứng của người chơi, các bản ghi khác là actor của cảnh
		for (int id = 1; id < actorIndex.length; id++) {
			Actor a = obtainActor(id, false);
			if (a != null) {
				a.reset();
			}
		}
		player.setPos(player.getStat(8), player.getStat(9));
		player.animation = null;
		player.deathAnimDone = false;
		player.reset();
		player.clearEffects();
		DamageNumbers.clearAll();
		player.updateCamera();
		Camera.instance.update();
		mapRenderer.updateViewport(Camera.camX, Camera.camY, true);
		player.sceneId = loadedScene = scene;
		frozen = false;
		ScreenEffects.setFadeMode(1);
		if (state == 2) { // nếu không, một actor (AI 300) đã mở hội thoại lúc nạp cảnh
			setScene(3);
		}
	}

	// Giữ dữ liệu actor của cảnh đang rời (kẻ địch đã chết, vật đã nhặt) trong namedData.
	private static void keepSceneData() {
		if (loadedScene >= 0) {
			namedData.put(String.valueOf(loadedScene), GameData.actorStats);
		}
	}

	public static void update() {
		if (messageTimer > 0) {
			if (Equipment.isKeyPressed(8192)) {
				messageTimer = 0;
				Equipment.clearKeys();
			} else {
				messageTimer--;
			}
		}
		switch (state) {
			case SCENE_TITLE:
				updateTitle();
				break;
			case SCENE_HELP:
			case SCENE_ABOUT:
				if (Equipment.isKeyPressed(8192 | 20480)) {
					setScene(SCENE_TITLE);
				}
				break;
			case SCENE_PURCHASE:
				PurchaseScreen.update();
				break;
			case SCENE_GAMEOVER:
				if (Equipment.isKeyPressed(20480)) {
					player.revive();
					setScene(4);
				} else if (Equipment.isKeyPressed(8192)) {
					setScene(SCENE_TITLE);
				}
				break;
			case 2:
				break;
			case 15:
				if (Equipment.isKeyPressed(8192)) {
					closeDialog();
				} else if (Equipment.isKeyPressed(20480) && ++dialogPage >= strings.length) {
					choice = dialogActor.groupId;
					// NPC giao các nhiệm vụ (0 -> 1) của nhóm nhiệm vụ ứng với nhóm sự kiện của nó
					QuestGroup quests = choice >= 0 && choice < QuestGroup.groups.length ? QuestGroup.groups[choice] : null;
					for (int j = 0; quests != null && j < quests.count; j++) {
						if (ItemTable.entries[quests.entries[j]].state == 0) {
							ItemTable.entries[quests.entries[j]].state = 1;
						}
					}
					if (choice >= 0 && choice < GameData.choiceTitles.length) {
						cursor = 0;
						setScene(16);
					} else {
						closeDialog();
					}
				}
				break;
			case 16:
				updateServices();
				break;
			case 20:
				GameMenu.update();
				break;
			default:
				updateWorld();
				break;
		}
		frameCounter++;
		Equipment.clearKeys();
	}

	private static void updateTitle() {
		if (Equipment.isKeyPressed(1)) {
			cursor = (cursor + titleItems.length - 1) % titleItems.length;
		}
		if (Equipment.isKeyPressed(2)) {
			cursor = (cursor + 1) % titleItems.length;
		}
		if (Equipment.isKeyPressed(20480)) {
			switch (titleItems[cursor]) {
				case 0:
				case 1:
					if (ResourceLoader.canRunHere()) {
						startGame(titleItems[cursor] == 1);
					}
					break;
				case 2:
					pageLines = wrapPages(ResourceLoader.helpTexts);
					setScene(SCENE_HELP);
					break;
				case 3:
					pageLines = wrapPages(ResourceLoader.aboutTexts);
					setScene(SCENE_ABOUT);
					break;
				default:
					CMIDlet.exit();
					break;
			}
		}
	}

	private static String[] wrapPages(String[] texts) {
		Vector lines = new Vector();
		for (int i = 0; i < texts.length; i++) {
			String[] wrapped = GameUtil.wrapText(texts[i], Fonts.font, 300);
			for (int j = 0; wrapped != null && j < wrapped.length; j++) {
				lines.addElement(wrapped[j]);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void updateServices() {
		int n = GameData.choiceTexts[choice].length;
		if (Equipment.isKeyPressed(1)) {
			cursor = (cursor + n - 1) % n;
		}
		if (Equipment.isKeyPressed(2)) {
			cursor = (cursor + 1) % n;
		}
		if (Equipment.isKeyPressed(8192)) {
			closeDialog();
		} else if (Equipment.isKeyPressed(20480)) {
			int screen = GameData.choiceOptions[choice][cursor];
			if (screen == 18) {
				// cửa hàng của NPC: nhóm hàng 0, mở ở trang trang bị
				Frame.category = 0;
				GameMenu.setLayoutMode((byte) 1);
			}
			setScene(20);
			GameMenu.setScreen(screen);
		}
	}

	private static void closeDialog() {
		dialogOpen = false;
		setScene(4);
	}

	private static void updateWorld() {
		if (scriptGroup >= 0) {
			updateScripts();
		}
		iterCursor = activeHead;
		while (iterCursor != -1) {
			int slot = iterCursor;
			Actor a = actors[slot];
			if (a.update()) {
				a.updateAnim();
				a.tickCooldown();
			}
			if (iterCursor == slot) {
				iterCursor = nextActive[slot];
			}
		}
		// sự kiện chạm của NPC vừa nói chuyện mở lại khi người chơi đã rời khỏi nó
		if (dialogActor != null && !dialogOpen && !dialogActor.collidesWith(player)) {
			dialogActor.triggerUsed = false;
			dialogActor = null;
		}
		if (scriptActive && scriptActor != null
				&& Equipment.isKeyPressed(scriptActor.params[4 + 3 * scriptActor.stats[0] + 1])) {
			scriptActor.stats[0]++;
			scriptActive = false;
		}
		player.checkPlatforms();
		player.update();
		player.updateAnim();
		player.tickCooldown();
		player.updateCamera();
		Camera.instance.update();
		ScreenEffects.updateShake();
		if (state == 3 && ScreenEffects.fadeMode == 3) {
			setScene(4);
		}
		if (state == 4 || state == 24) {
			Achievements.addProgress((byte) 0, 50);
		}
		if (player.deathAnimDone) {
			setScene(SCENE_GAMEOVER);
		}
	}

	// Kịch bản (cảnh 19): mỗi actor tham gia chạy các bản ghi 9 byte của mình; 1 đơn vị thời gian = 3 khung.
	private static void updateScripts() {
		short[] cells = GameData.blockCells[scriptGroup];
		if (scriptTime < 0) {
			for (int j = 0; j < cells.length; j++) {
				Actor a = Actor.acquire(cells[j], true);
				if (a != null) {
					a.scriptIndex = j;
					a.scriptStep = 0;
				}
			}
			frameCount = -1; // lần cập nhật đầu thấy khung 0, thời gian kịch bản 0
			setScene(19);
		}
		frameCount++;
		scriptTime = frameCount / 3;
		boolean playing = false;
		for (int i = activeHead; i != -1; i = nextActive[i]) {
			Actor a = actors[i];
			if (a.scriptIndex >= 0) {
				a.updateScript();
			}
			if (a.scriptIndex >= 0) {
				byte[] frames = GameData.blockData[scriptGroup][a.scriptIndex];
				playing |= scriptTime <= (GameUtil.makeShort(frames[frames.length - 9], frames[frames.length - 8]) & 0xFFFF);
			}
		}
		if (!playing) {
			for (int i = activeHead; i != -1; i = nextActive[i]) {
				actors[i].scriptIndex = -1;
			}
			scriptGroup = -1;
			setScene(4);
		}
	}

	public static void render(Graphics gr) {
		gr.setClip(0, 0, 320, 240);
		gr.setFont(Fonts.font);
		switch (state) {
			case SCENE_TITLE:
				GameUtil.clearScreen(gr);
				for (int i = 0; i < titleItems.length; i++) {
					GameUtil.drawCenteredText(gr, TITLE_ITEMS[titleItems[i]], 160, 100 + 24 * i, 17,
							i == cursor ? 14089984 : 0xFFFFFF, 0);
				}
				break;
			case SCENE_HELP:
			case SCENE_ABOUT:
				GameUtil.clearScreen(gr);
				GameUtil.drawCenteredText(gr, TITLE_ITEMS[state == SCENE_HELP ? 2 : 3], 160, 10, 17, 240895, 0);
				GameUtil.drawLines(pageLines, 40, 14089984, 17);
				GameUtil.drawCenteredText(gr, "Trở về", 305, 235, 40, 14089984, 0);
				break;
			case SCENE_PURCHASE:
				PurchaseScreen.render(gr);
				break;
			case 2:
				GameUtil.clearScreen(gr);
				break;
			case 20:
				drawWorld(gr, false);
				GameMenu.render(gr);
				break;
			default:
				drawWorld(gr, true);
				if (state == 15) {
					GameUtil.drawDialog(gr, strings[dialogPage], "Xác nhận", "Trở về", 14089984);
				} else if (state == 16) {
					String[] texts = GameData.choiceTexts[choice];
					GameUtil.fillQuad(gr, 70, 40, 180, 30 + 20 * texts.length, 0xa0000000);
					GameUtil.drawCenteredText(gr, GameData.choiceTitles[choice], 160, 44, 17, 240895, 0);
					for (int i = 0; i < texts.length; i++) {
						GameUtil.drawCenteredText(gr, texts[i], 160, 66 + 20 * i, 17,
								i == cursor ? 14089984 : 0xFFFFFF, 0);
					}
				} else if (state == SCENE_GAMEOVER) {
					GameUtil.drawDialog(gr, "Bạn đã tử trận!", "Hồi sinh", "Menu chính", 14089984);
				}
				break;
		}
		if (messageTimer > 0) {
			GameUtil.drawDialog(gr, message, null, "Trở về", 14089984);
		}
	}

	private static void drawWorld(Graphics gr, boolean hud) {
		Animation.frames = GameData.sheets;
		mapRenderer.updateViewport(Camera.camX, Camera.camY, false);
		MapRenderer.drawWorld(gr, Camera.camX, Camera.camY);
		gr.setClip(0, 0, 320, 240);
		for (int i = activeHead; i != -1; i = nextActive[i]) {
			Actor a = actors[i];
			if (a.hasFlag(-2147483640)) {
				a.draw(gr);
				mapRenderer.addMarker(a);
			}
		}
		player.draw(gr);
		DamageNumbers.updateAndDraw(gr);
		ScreenEffects.drawEffects(gr);
		ScreenEffects.drawBlink(gr);
		ScreenEffects.drawWindows(gr);
		gr.setClip(0, 0, 320, 240);
		if (hud && !Flags.hudHidden) {
			short[] s = player.stats;
			gr.setColor(0x400000);
			gr.fillRect(4, 4, 80, 5);
			gr.setColor(0xE00000);
			gr.fillRect(4, 4, 80 * s[0] / s[1], 5);
			gr.setColor(0x000040);
			gr.fillRect(4, 11, 80, 5);
			gr.setColor(0x2060FF);
			gr.fillRect(4, 11, 80 * s[2] / s[3], 5);
			GameUtil.drawCenteredText(gr, "Lv" + s[19] + "  *" + (player.getPotionCount(0) + player.getPotionCount(1)
					+ player.getPotionCount(2)) + "  #" + (player.getPotionCount(3) + player.getPotionCount(4)
					+ player.getPotionCount(5)), 4, 18, 20, 14089984, 0);
			mapRenderer.drawMinimap(player.posX >> 8, player.posY >> 8, gr);
			mapRenderer.drawMarkers(gr);
			if (helpEnabled) {
				GameMenu.drawHelp(gr);
			}
		}
	}

	public static void showMessage(byte type, String text) {
		message = text;
		messageTimer = 40;
	}

	// Bản đồ (Tùy chọn -> Bản đồ): MapData.maps = {0} là số cảnh; bản đồ nhỏ của cảnh đang chơi
	// được dựng khi nạp cảnh (buildMinimap), nên mở, cập nhật và đóng không phải làm gì thêm.
	public static void showMap(int scene) {
	}

	public static void updateMap() {
	}

	public static void closeMap() {
	}

	public static void drawMap(Graphics gr) {
		GameUtil.clearScreen(gr);
		MapRenderer.drawMinimapFrame(gr);
	}

	public static void returnToMainMenu() {
		keepSceneData();
		GameStore.saveGame("CL_GAME_RL");
		GameStore.saveGame("CL_GAME_TL");
		setScene(SCENE_TITLE);
	}

	public static String describeBonuses(int questId) {
		return ItemTable.entries[questId].reward;
	}

	public static void drawSprite(Graphics gr, AnimatedSprite s) {
		if (s != null) {
			Animation.frames = GameData.sheets;
			s.draw(gr);
		}
	}

	public static boolean drawSpriteFrame(Graphics gr, AnimatedSprite s) {
		Animation.frames = GameData.sheets;
		s.draw(gr, (short[]) null);
		s.update();
		return s.isFinished(4);
	}

	public static Actor deactivateActor(int slot) {
		Actor a = actors[slot];
		if (!a.release()) {
			return null;
		}
		if (activeHead == slot) {
			activeHead = nextActive[slot];
		} else {
			for (int i = activeHead; i != -1; i = nextActive[i]) {
				if (nextActive[i] == slot) {
					nextActive[i] = nextActive[slot];
					break;
				}
			}
		}
		if (a.actorId >= 0) {
			actorIndex[a.actorId] = -1;
		}
		return a;
	}

	public static Actor obtainActor(int linkId, boolean force) {
		for (int slot = 0; slot < actors.length; slot++) {
			Actor a = actors[slot];
			if (a.slot < 0) {
				if (!a.activate(slot, linkId, force)) {
					return null;
				}
				nextActive[slot] = -1;
				if (activeHead == -1) {
					activeHead = slot;
				} else {
					int last = activeHead;
					while (nextActive[last] != -1) {
						last = nextActive[last];
					}
					nextActive[last] = slot;
				}
				if (linkId >= 0) {
					actorIndex[linkId] = (short) slot;
				}
				return a;
			}
		}
		return null;
	}

	public static void prepareLink(int linkId) {
		Actor.acquire(linkId, true);
	}

	public static int findGroupIndex(int actorId) {
		for (int i = 0; i < GameData.blockCount; i++) {
			if (GameData.blockIds[i] == actorId) {
				return i;
			}
		}
		return -1;
	}

	public static void clearSelection() {
		dialogOpen = false;
	}

	public static void openDialog(Actor a) {
		dialogActor = a;
		dialogPage = 0;
		dialogOpen = true;
		setScene(15);
	}

	public static void fillScreen(Graphics gr, int rgb) {
		gr.setClip(0, 0, 320, 240);
		gr.setColor(rgb);
		gr.fillRect(0, 0, 320, 240);
	}

	public static boolean isFlagSet(byte mask) {
		return (GameData.sceneFlags & mask) != 0;
	}

	public void run() {
		running = true;
		while (running) {
			long start = System.currentTimeMillis();
			update();
			render(g);
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - start;
			try {
				Thread.sleep(spent < 49 ? 50 - spent : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics gr) {
		gr.drawImage(buffer, 0, 0, 20);
	}

	protected void keyPressed(int keyCode) {
		Equipment.press(keyBit(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Equipment.release(keyBit(keyCode));
	}

	// Mã phím -> bit phím của trò chơi: số, *, #, phím mềm -6/-7, rồi phím điều hướng.
	private int keyBit(int keyCode) {
		switch (keyCode) {
			case KEY_NUM0:
				return 16;
			case KEY_NUM1:
				return 32;
			case KEY_NUM2:
				return 1;
			case KEY_NUM3:
				return 64;
			case KEY_NUM4:
				return 4;
			case KEY_NUM5:
				return 16384;
			case KEY_NUM6:
				return 8;
			case KEY_NUM7:
				return 256;
			case KEY_NUM8:
				return 2;
			case KEY_NUM9:
				return 512;
			case KEY_STAR:
				return 1024;
			case KEY_POUND:
				return 2048;
			case -6:
				return 4096;
			case -7:
				return 8192;
			default:
				break;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 16384;
			default:
				return 0;
		}
	}
}
