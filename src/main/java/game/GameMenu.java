/*
 * Runs the in-game menu as a set of numbered screens driven by one static state machine. update()
 * reads key presses for the screen in currentScreen, and render() draws the screen on top of
 * screenStack; setScreen keeps the two equal and resets each screen's own flags and list mode on
 * entry. Most list screens share the single MenuCursor instance and re-point it with setMode.
 * Modal dialogs are boolean flags that update checks first and the draw methods paint last. enter
 * must run before use so player is set, render needs a prior setScreen because the stack starts
 * empty, and leave resumes the ObjectPool that enter stopped.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;
import unnamed.Animation;
import unnamed.Equipment;
import unnamed.FlagTable;
import unnamed.Fonts;
import unnamed.GameData;
import unnamed.ItemTable;
import unnamed.ObjectPool;
import unnamed.Player;
import unnamed.Rect;
import unnamed.StatTable;
import unnamed.TextDraw;
import unnamed.TextRenderer;
import unnamed.UiLayout;

/**
 * Ekrany menu w grze.
 * Obsługuje panel gracza, ekwipunek, torbę, umiejętności, zadania,
 * osiągnięcia, opcje, kuźnię, kamienie, sklep i wymianę.
 */
public final class GameMenu {
	/**
	 * Shared list cursor: each list screen re-points it with setMode on entry or tab change, so
	 * its items, selection and scroll belong to whichever screen set it last.
	 */
	private static MenuCursor itemList = MenuCursor.instance;
	/**
	 * Screen handled by update(); setScreen always sets it to the value it leaves at
	 * screenStack[stackTop], which render() reads instead.
	 */
	private static int currentScreen;
	/**
	 * Navigation stack of screen numbers; only entries 0..stackTop are live, and setScreen on a
	 * screen already stacked cuts the stack back to that entry instead of pushing a duplicate.
	 */
	private static int[] screenStack = new int[15];
	/**
	 * -1 means empty, so render may index screenStack only after the first setScreen call.
	 */
	private static int stackTop = -1;
	public static Player player;
	public static AnimatedSprite icon;
	/**
	 * Main-menu column offset, moved toward slideTargetX/Y by render() each frame while sliding;
	 * startSlide always puts Y and its target at 27, so only X travels.
	 */
	private static short slideX = 0;
	private static short slideY = 0;
	private static short slideTargetX = 0;
	private static short slideTargetY = 0;
	private static short slideSpeed = 0;
	private static short slideAccel = 0;
	/**
	 * Cleared by render once slideX reaches slideTargetX; update ignores main-menu keys until
	 * then.
	 */
	private static boolean sliding = false;
	public static int mainMenuIndex = 0;
	private static boolean exitRequested = false;
	/**
	 * One row per quest, built in setScreen(14): [0] name with a status suffix, [1] description,
	 * [2] bonus text from MainCanvas.describeBonuses.
	 */
	private static String[][] questRows;
	/**
	 * Index of the first of the four visible quest rows; questCursor + questScroll is the absolute
	 * row.
	 */
	private static int questScroll;
	/**
	 * Cursor position inside the visible window, 0..3 at most.
	 */
	private static int questCursor;
	private static final String[] SLOT_NAMES = { "V\u0169 kh\u00ed", "H\u1ed9 gi\u00e1p", "Trang s\u1ee9c" };
	/**
	 * Candidate-minus-equipped values for player stat indices 1, 3, 4, 5 and 6, in that order; all
	 * zeros when no candidate is previewed.
	 */
	private static short[] statDiff = new short[5];
	private static boolean choosingEquip = false;
	private static boolean levelTooLow;
	private static String levelTooLowText = "C\u1ea5p b\u1eadc ch\u01b0a \u0111\u1ee7, kh\u00f4ng trang b\u1ecb \u0111\u01b0\u1ee3c";
	/**
	 * Result of player.getEquippedItems() on entering screen 12; null leaves that screen blank and
	 * only the back key works.
	 */
	private static Item[] socketItems;
	private static int socketIndex;
	private static String socketItemName;
	private static String socketInfo;
	private static String socketBonus;
	private static boolean socketsFull;
	private static boolean noGems;
	private static boolean socketSucceeded;
	private static String socketSuccessText = "Ch\u00fac m\u1eebng, kh\u1ea3m \u0111\u00e1 th\u00e0nh c\u00f4ng!";
	private static boolean showSocketsFull;
	private static String socketsFullText = "Kh\u00f4ng c\u00f2n ch\u1ed7 trang b\u1ecb";
	private static boolean showNoGems;
	private static String noGemsText = "Kh\u00f4ng \u0111\u1ee7 b\u1ea3o th\u1ea1ch";
	private static boolean socketFailed;
	private static String socketFailText = "R\u1ea5t ti\u1ebfc, ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i!";
	private static int bagTab = 0;
	private static boolean bagActionMenu = false;
	private static int bagActionIndex;
	private static boolean quantityDialog = false;
	private static int quantity = 1;
	private static String sellText = "B\u00e1n ra";
	private static boolean cannotSell;
	private static String cannotSellText = "Kh\u00f4ng b\u00e1n \u0111\u01b0\u1ee3c!";
	private static boolean confirmReturnScroll = false;
	private static String returnScrollText = "B\u1ea1n mu\u1ed1n s\u1eed d\u1ee5ng H\u1ed3i Th\u00e0nh Quy\u1ec3n?";
	private static boolean skillUpgraded;
	private static String skillUpgradedText = "Xin ch\u00fac m\u1eebng, k\u1ef9 n\u0103ng \u0111\u00e3 t\u0103ng 1 c\u1ea5p!";
	private static boolean noSkillPoints;
	private static String noSkillPointsText = "Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m k\u1ef9 n\u0103ng";
	private static boolean skillMaxed;
	private static String skillMaxedText = "K\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh";
	private static int optionIndex;
	private static final String[] OPTION_NAMES = { "B\u1ea3n \u0111\u1ed3", "Tr\u1ee3 gi\u00fap", "Menu ch\u00ednh" };
	private static boolean showingMap = false;
	private static boolean confirmMainMenu = false;
	private static String mainMenuText = "B\u1ea1n mu\u1ed1n v\u1ec1 menu ch\u00ednh?";
	private static byte layoutMode = 0;
	private static int shopTab = 0;
	private static boolean buyDialog = false;
	private static short buyCount = 0;
	private static boolean boughtOk = false;
	private static boolean notEnoughGold = false;
	private static String boughtText = "Mua th\u00e0nh c\u00f4ng";
	private static String notEnoughGoldText = "Kh\u00f4ng \u0111\u1ee7 kim ti\u1ec1n, b\u1ea1n c\u00f3 mu\u1ed1n mua kim ti\u1ec1n kh\u00f4ng?";
	public static int returnScene;
	private static boolean exchangeOk = false;
	private static boolean exchangeFailed = false;
	private static String exchangeOkText = "\u0110\u1ed5i th\u00e0nh c\u00f4ng";
	private static String exchangeFailText = "\u0110\u1ed5i th\u1ea5t b\u1ea1i, kh\u00f4ng \u0111\u1ee7 v\u1eadt ph\u1ea9m";
	/**
	 * Reward for each exchange row, indexed by the row's absolute position in the list; ten
	 * entries.
	 */
	private static final short[] EXCHANGE_PRICES = { 200, 200, 250, 300, 300, 350, 350, 400, 400, 450 };
	/**
	 * Inventory key of the selected exchange item, written by drawExchange each frame and read by
	 * update, so update acts on the selection as it was last rendered.
	 */
	private static int exchangeItemKey = 0;
	/**
	 * Forge sub-step: 0 item list, 1 three-entry action menu, 2 recipe preview; -1 until
	 * setScreen(4) sets 0.
	 */
	private static byte forgeStep = -1;
	private static byte forgeTab = 0;
	private static boolean forgeSucceeded = false;
	private static boolean forgeFailed = false;
	private static String forgeMessage = null;
	/**
	 * Cursor shared by the forge action menu, the gem slot grid, the achievement rows and the
	 * store list; each of those resets it when it is entered.
	 */
	public static int menuIndex = 0;
	/**
	 * Recipe from Item.getRecipe: [0] and [1] are the result's type and id, followed by one (type,
	 * id) pair per ingredient in [2..7].
	 */
	private static short[] recipe = null;
	private static Item forgeResult = null;
	private static Item gemTarget = null;
	/**
	 * Gem sub-step: 0 choose an equipped item, 1 choose one of its four slots, 2 choose a gem for
	 * an empty slot.
	 */
	private static byte gemStep = 0;
	private static boolean slotLocked = false;
	private static boolean confirmDestroyGem = false;
	/**
	 * Animation frame returned by player.avatar.draw and fed back into it on the next frame; reset
	 * to 0 when a gem target is chosen.
	 */
	private static int avatarFrame = 0;
	private static String achievementText = null;
	private static int achievementScroll = 0;
	private static final String[] STORE_OPTIONS = { "Mua kim ti\u1ec1n", "Mua \u0111\u1ed9 thu\u1ea7n th\u1ee5c",
			"Nhanh ch\u00f3ng t\u0103ng 1 c\u1ea5p" };

	/**
	 * Draws a red bar whose height is the visible share of the track and whose top moves linearly
	 * as position goes from 0 to total-1. Example: total 10, visible 4, track height 100 gives a
	 * 40-pixel bar sitting 60 pixels down at position 9. Returns without drawing when everything
	 * fits, and leaves the clip set to the bar.
	 */
	private static void drawScrollBar(Graphics g, int panel, int item, int total, int visible, int position) {
		if (total <= visible) {
			return;
		}
		short[] bounds;
		int x = (bounds = UiLayout.getBounds(panel, item))[0] - UiLayout.offsetX;
		int top = bounds[1] - UiLayout.offsetY;
		short width = bounds[2];
		short height = bounds[3];
		int barHeight;
		int barY;
		if (total <= visible) {
			barHeight = height;
			barY = top;
		} else {
			barHeight = visible * height / total;
			barY = top + position * (height - barHeight) / (total - 1);
		}
		g.setClip(x, barY, width, barHeight);
		g.setColor(16711680);
		g.fillRect(x, barY, width, barHeight);
	}

	/**
	 * Fills statDiff so drawEquipPage can preview the effect of equipping item; null clears it to
	 * zeros. The player stat for the item's slot holds the equipped item's equipment key, or a
	 * negative value when the slot is empty, in which case the candidate's full stats count as
	 * gain. Example: candidate stat[1] 12 against equipped 8 gives statDiff[0] = 4.
	 */
	private static void updateStatDiff(Item item) {
		if (item == null) {
			for (int i = 0; i < statDiff.length; i++) {
				statDiff[i] = 0;
			}
			return;
		}
		short[] newStats = item.getStatArray();
		short[] oldStats = null;
		int slot = -1;
		// Only kinds 0, 1 and 4 map to a slot stat (20, 21 and 24); callers must pass one of these
		// kinds, because slot otherwise stays -1 and is used as an index into player.stats.
		switch (item.getKind()) {
			case 0:
				slot = 20;
				break;
			case 1:
				slot = 21;
				break;
			case 4:
				slot = 24;
				break;
			default:
				break;
		}
		Item equipped;
		if (player.stats[slot] >= 0
				&& (equipped = (Item) player.equipment.get(String.valueOf(player.stats[slot]))) != null) {
			oldStats = equipped.getStatArray();
		}
		statDiff[0] = (short) (newStats[1] - (oldStats != null ? oldStats[1] : (short) 0));
		statDiff[1] = (short) (newStats[3] - (oldStats != null ? oldStats[3] : (short) 0));
		statDiff[2] = (short) (newStats[4] - (oldStats != null ? oldStats[4] : (short) 0));
		statDiff[3] = (short) (newStats[5] - (oldStats != null ? oldStats[5] : (short) 0));
		statDiff[4] = (short) (newStats[6] - (oldStats != null ? oldStats[6] : (short) 0));
	}

	/**
	 * Moves the shared icon sprite to the centre of a layout item and sets its frame; the caller
	 * then draws it with MainCanvas.drawSprite. A frame of -1 leaves icon untouched. When icon is
	 * null, which several draw methods force after each use, a new sprite is built and
	 * Animation.frames is pointed at GameData.sheets.
	 */
	private static void placeIcon(int panel, int item, int frame) {
		if (frame == -1) {
			return;
		}
		short[] bounds;
		int x = (bounds = UiLayout.getBounds(panel, item))[0] + bounds[2] / 2 - UiLayout.offsetX;
		int y = bounds[1] + bounds[3] / 2 - UiLayout.offsetY;
		short animId = GameData.iconAnimId;
		if (icon == null) {
			icon = new AnimatedSprite(GameData.sprites[animId], x, y, frame);
			Animation.frames = GameData.sheets;
		}
		icon.setX(x);
		icon.setY(y);
		icon.setFrame(frame);
	}

	/**
	 * Must run before update and render: caches MainCanvas.player, which almost every screen
	 * reads, and stops the ObjectPool when it is enabled.
	 */
	public static void enter() {
		if (ObjectPool.enabled) {
			ObjectPool.stop();
		}
		player = MainCanvas.player;
	}

	/**
	 * Counterpart to enter; resumes the pool only if ObjectPool.enabled is still set at this
	 * point.
	 */
	public static void leave() {
		if (ObjectPool.enabled) {
			ObjectPool.resume();
		}
	}

	/**
	 * Handles one frame of input for currentScreen. Each screen tests its dialog flags first and
	 * breaks after handling them, so an open dialog swallows every key until it is dismissed; list
	 * navigation runs only with no dialog open. Throughout, key 8192 dismisses or backs out and
	 * key 20480 confirms.
	 */
	public static void update() {
		switch (currentScreen) {
			case 0:
				// Keys are ignored while the column slides. An exit started with key 8192 only
				// switches to scene 4 on the first update after render has brought the column to
				// -45.
				if (!sliding) {
					if (exitRequested) {
						exitRequested = false;
						MainCanvas.setScene(4);
					}
					if (Equipment.isKeyPressed(1)) {
						// Seven entries, 0..6, wrapping at both ends; confirm opens screen
						// mainMenuIndex + 1, i.e. screens 1 to 7.
						if (mainMenuIndex > 0) {
							mainMenuIndex--;
						} else {
							mainMenuIndex = 6;
						}
					}
					if (Equipment.isKeyPressed(2)) {
						if (mainMenuIndex < 6) {
							mainMenuIndex++;
						} else {
							mainMenuIndex = 0;
						}
					}
					if (Equipment.isKeyPressed(20480)) {
						setScreen(mainMenuIndex + 1);
					}
					if (Equipment.isKeyPressed(8192)) {
						exitRequested = true;
						// Exit slide from 0 to -45 with no acceleration, so the speed stays 9 and
						// the column arrives after five rendered frames.
						startSlide((short) 0, (short) -45, (short) 0);
					}
				}
				break;
			case 1:
				if (Equipment.isKeyPressed(8192)) {
					setScreen(0);
				}
				break;
			case 2: {
				if (levelTooLow) {
					if (Equipment.isKeyPressed(8192)) {
						levelTooLow = false;
					}
					break;
				}
				boolean moved = itemList.run();
				Item selected = itemList.getSelected();
				// The stat preview is refreshed only when the cursor actually moved while the
				// candidate list is open.
				if (moved && choosingEquip) {
					updateStatDiff(selected);
				}
				if (choosingEquip) {
					if (Equipment.isKeyPressed(8192)) {
						choosingEquip = false;
						updateStatDiff(null);
						itemList.setMode(0, false);
					}
					if (Equipment.isKeyPressed(20480)) {
						// Absolute row 0 of the candidate list is the back row drawn by
						// drawEquipPage, so confirming it just closes the list; any other row
						// tries equipItem, and a false result raises the level dialog and keeps
						// the list open.
						if (itemList.getAbsoluteIndex() != 0 && !player.equipItem(selected)) {
							levelTooLow = true;
							break;
						}
						choosingEquip = false;
						updateStatDiff(null);
						itemList.setMode(0, false);
					}
					break;
				}
				if (Equipment.isKeyPressed(8192)) {
					// When the menu was reached from scene 15, 16 or 18, backing out switches to
					// scene 16 instead of returning to the main-menu column.
					if (MainCanvas.previousScene != 15 && MainCanvas.previousScene != 16
							&& MainCanvas.previousScene != 18) {
						setScreen(0);
						break;
					}
					MainCanvas.setScene(16);
					break;
				}
				if (Equipment.isKeyPressed(20480)) {
					choosingEquip = true;
					// Slot rows 0, 1 and 2 open candidate lists in modes 1, 2 and 3.
					switch (itemList.getAbsoluteIndex()) {
						case 0: {
							itemList.setMode(1, true);
							break;
						}
						case 1: {
							itemList.setMode(2, true);
							break;
						}
						case 2: {
							itemList.setMode(3, true);
							break;
						}
						default:
							break;
					}
				}
				break;
			}
			case 3: {
				// Bag dialogs in priority order: sale refused, return-scroll confirmation,
				// quantity picker, use/sell menu. Tab keys and list navigation run only when none
				// is open.
				if (cannotSell) {
					if (Equipment.isKeyPressed(8192)) {
						cannotSell = false;
					}
					break;
				}
				if (confirmReturnScroll) {
					if (Equipment.isKeyPressed(20480)) {
						MainCanvas.player.usePotionItem(itemList.getSelected());
						confirmReturnScroll = false;
						break;
					}
					if (Equipment.isKeyPressed(8192)) {
						confirmReturnScroll = false;
					}
					break;
				}
				if (quantityDialog) {
					if (Equipment.isKeyPressed(4)) {
						// Quantity wraps within 1..count: decreasing from 1 jumps to the stack
						// count, increasing past the count returns to 1.
						if (quantity > 1) {
							quantity--;
							break;
						}
						quantity = itemList.getSelected().getCount();
						break;
					}
					if (Equipment.isKeyPressed(8)) {
						if (quantity < itemList.getSelected().getCount()) {
							quantity++;
							break;
						}
						quantity = 1;
						break;
					}
					if (Equipment.isKeyPressed(20480)) {
						// Tab 1 removes through removeItem, every other tab through
						// removeInventoryCount.
						switch (bagTab) {
							case 1: {
								player.removeItem(itemList.getSelected(), quantity);
								break;
							}
							default: {
								player.removeInventoryCount(itemList.getSelected(), quantity);
								break;
							}
						}
						// Gold is credited after removal as quantity times the per-unit
						// getPrice(true), e.g. 3 units at 20 give 60; only afterwards is an
						// emptied entry dropped from the list, so getSelected still returns the
						// sold item here.
						player.gold += (long) (quantity * itemList.getSelected().getPrice(true));
						quantityDialog = false;
						if (itemList.getSelected().getCount() <= 0) {
							itemList.removeAt(itemList.getAbsoluteIndex());
						}
						break;
					}
					if (Equipment.isKeyPressed(8192)) {
						quantityDialog = false;
					}
					break;
				}
				if (bagActionMenu) {
					if (Equipment.isKeyPressed(1) || Equipment.isKeyPressed(2)) {
						// The menu has two entries, so either key toggles between use (0) and sell
						// (1).
						bagActionIndex = bagActionIndex == 0 ? 1 : 0;
					}
					if (Equipment.isKeyPressed(20480)) {
						switch (bagActionIndex) {
							case 0: {
								bagActionMenu = false;
								Item item;
								// Przedmiot "5" to zwój powrotu, wymaga potwierdzenia
								if ((item = itemList.getSelected()).state[1] == 5) {
									// Items with state[1] == 5 need confirmation and are refused
									// with a message while FlagTable.flags[10] is non-zero; other
									// items are used at once and dropped from the list when their
									// count reaches zero.
									if (FlagTable.flags[10] != 0) {
										MainCanvas.showMessage((byte) 2,
												"Ch\u00fa \u00fd: Hi\u1ec7n t\u1ea1i ch\u01b0a th\u1ec3 s\u1eed d\u1ee5ng H\u1ed3i Th\u00e0nh Quy\u1ec3n!");
										break;
									}
									confirmReturnScroll = true;
									break;
								}
								MainCanvas.player.usePotionItem(item);
								if (itemList.getSelected().getCount() <= 0) {
									itemList.removeAt(itemList.getAbsoluteIndex());
								}
								break;
							}
							case 1:
								bagActionMenu = false;
								quantityDialog = true;
								quantity = 1;
								break;
							default:
								break;
						}
					}
					if (Equipment.isKeyPressed(8192)) {
						bagActionMenu = false;
					}
					break;
				}
				// run() is skipped on an empty list.
				if (itemList.getItemCount() > 0) {
					itemList.run();
				}
				int previousTab = bagTab;
				if (Equipment.isKeyPressed(4)) {
					if (bagTab > 0) {
						bagTab--;
					} else {
						bagTab = 3;
					}
				}
				if (Equipment.isKeyPressed(8)) {
					if (bagTab < 3) {
						bagTab++;
					} else {
						bagTab = 0;
					}
				}
				// Tabs 0..3 wrap and map to list modes 4..7; UiLayout.lastFocusKey is reset
				// whenever the tab changes.
				if (previousTab != bagTab) {
					UiLayout.lastFocusKey = -1;
					switch (bagTab) {
						case 0:
							itemList.setMode(4, true);
							break;
						case 1:
							itemList.setMode(5, true);
							break;
						case 2:
							itemList.setMode(6, true);
							break;
						case 3:
							itemList.setMode(7, true);
							break;
						default:
							break;
					}
				}
				if (Equipment.isKeyPressed(20480)) {
					if (itemList.getItemCount() <= 0) {
						break;
					}
					Item item = itemList.getSelected();
					// Tab 0 opens the use/sell menu; the other tabs go straight to the sale
					// quantity picker, which is refused when getPrice(false) is not positive.
					switch (bagTab) {
						case 0:
							bagActionMenu = true;
							bagActionIndex = 0;
							break;
						case 1:
						case 2:
						case 3:
							if (item.getPrice(false) > 0) {
								quantityDialog = true;
								quantity = 1;
								break;
							}
							cannotSell = true;
							break;
						default:
							break;
					}
				}
				if (Equipment.isKeyPressed(8192)) {
					setScreen(0);
				}
				break;
			}
			case 4:
				// The dialog flags block the forge steps; with either set, only the dismiss and
				// purchase keys below are handled.
				if (!forgeSucceeded && !forgeFailed) {
					switch (forgeStep) {
						case 0:
							// Key 4 or 8 toggles between forge tabs 0 and 1, list modes 13 and 14;
							// otherwise the step handles back, confirm on a selected item, or list
							// navigation.
							if (!Equipment.isKeyPressed(4) && !Equipment.isKeyPressed(8)) {
								if (Equipment.isKeyPressed(8192)) {
									setScreen(0);
									break;
								}
								if (Equipment.isKeyPressed(20480) && itemList.getSelected() != null) {
									forgeStep = 1;
									menuIndex = 0;
									break;
								}
								itemList.run();
								break;
							}
							forgeTab = (byte) (++forgeTab % 2);
							itemList.setMode(13 + forgeTab, true);
							break;
						case 1:
							if (Equipment.isKeyPressed(1)) {
								// Clamped to the three entries 0..2, without wrapping.
								menuIndex = menuIndex > 0 ? --menuIndex : 0;
								break;
							}
							if (Equipment.isKeyPressed(2)) {
								menuIndex = menuIndex < 2 ? ++menuIndex : 2;
								break;
							}
							if (Equipment.isKeyPressed(20480)) {
								// Entry 0 previews the recipe in step 2, entry 1 crafts at once,
								// entry 2 returns to the list. tryCraft returning 2 means success;
								// 0 selects the missing-materials message and any other value the
								// message that offers a purchase.
								switch (menuIndex) {
									case 0:
										forgeResult = Item.createItem((recipe = Item.getRecipe(itemList.getSelected()))[0],
												recipe[1]);
										forgeStep = 2;
										break;
									case 1: {
										forgeResult = Item.createItem((recipe = Item.getRecipe(itemList.getSelected()))[0],
												recipe[1]);
										byte result;
										if ((result = player.tryCraft(itemList.getSelected(), forgeResult, recipe)) == 2) {
											if (itemList.getSelected().getCount() <= 0) {
												itemList.removeAt(itemList.getAbsoluteIndex());
											}
											forgeSucceeded = true;
											forgeMessage = "Xin ch\u00fac m\u1eebng, h\u1ee3p th\u00e0nh th\u00e0nh c\u00f4ng!";
											break;
										}
										forgeFailed = true;
										if (result == 0) {
											forgeMessage = "Ch\u01b0a \u0111\u1ee7 t\u00e0i li\u1ec7u";
											break;
										}
										forgeMessage = "Ch\u01b0a \u0111\u1ee7 \u0111\u1ed9 thu\u1ea7n th\u1ee5c, b\u1ea1n c\u00f3 mu\u1ed1n mua kh\u00f4ng?";
										break;
									}
									case 2:
										forgeStep = 0;
										break;
									default:
										break;
								}
							}
							break;
						case 2:
							if (Equipment.isKeyPressed(8192)) {
								forgeStep = 0;
								break;
							}
							if (Equipment.isKeyPressed(20480)) {
								Equipment.clearKeys();
								byte result;
								if ((result = player.tryCraft(itemList.getSelected(), forgeResult, recipe)) == 2) {
									if (itemList.getSelected().getCount() <= 0) {
										itemList.removeAt(itemList.getAbsoluteIndex());
									}
									forgeSucceeded = true;
									forgeMessage = "Xin ch\u00fac m\u1eebng, h\u1ee3p th\u00e0nh th\u00e0nh c\u00f4ng!";
									forgeStep = 0;
								} else {
									forgeFailed = true;
									if (result == 0) {
										forgeMessage = "Ch\u01b0a \u0111\u1ee7 t\u00e0i li\u1ec7u";
									} else {
										forgeMessage = "Ch\u01b0a \u0111\u1ee7 \u0111\u1ed9 thu\u1ea7n th\u1ee5c, b\u1ea1n c\u00f3 mu\u1ed1n mua kh\u00f4ng?";
									}
								}
							}
							break;
						default:
							break;
					}
					break;
				}
				// With a result dialog up, back closes it; confirm acts only when forgeMessage
				// equals the purchase-offer text, so that literal must stay identical here, in the
				// assignments above and in drawForge.
				if (Equipment.isKeyPressed(8192)) {
					forgeSucceeded = false;
					forgeFailed = false;
					break;
				}
				if (Equipment.isKeyPressed(20480)
						&& "Ch\u01b0a \u0111\u1ee7 \u0111\u1ed9 thu\u1ea7n th\u1ee5c, b\u1ea1n c\u00f3 mu\u1ed1n mua kh\u00f4ng?"
								.equals(forgeMessage)) {
					// The current previousScene is saved in returnScene before PurchaseScreen
					// takes over.
					returnScene = MainCanvas.previousScene;
					PurchaseScreen.open((byte) 5, false);
					forgeFailed = false;
				}
				break;
			case 5:
				switch (gemStep) {
					case 0: {
						if (Equipment.isKeyPressed(8192)) {
							setScreen(0);
							break;
						}
						if (Equipment.isKeyPressed(20480) && itemList.getSelected() != null) {
							gemTarget = itemList.getSelected();
							gemStep = 1;
							menuIndex = 0;
							avatarFrame = 0;
							break;
						}
						itemList.run();
						break;
					}
					case 1:
						// Slot grid input runs only while neither the locked-slot notice nor the
						// destroy confirmation is shown.
						if (!confirmDestroyGem && !slotLocked) {
							if (Equipment.isKeyPressed(8192)) {
								itemList.setMode(0, true);
								gemStep = 0;
								break;
							}
							if (Equipment.isKeyPressed(4)) {
								// The four slots form a 2x2 grid: keys 4 and 8 step by 1 and keys
								// 1 and 2 by 2, modulo 4. Math.abs makes a step below zero reflect
								// rather than wrap: key 4 from 0 gives 1, key 1 from 1 gives 1,
								// key 1 from 0 gives 2.
								menuIndex = (menuIndex = Math.abs(--menuIndex)) % 4;
								break;
							}
							if (Equipment.isKeyPressed(8)) {
								menuIndex = ++menuIndex % 4;
								break;
							}
							if (Equipment.isKeyPressed(1)) {
								menuIndex = (menuIndex = Math.abs(menuIndex -= 2)) % 4;
								break;
							}
							if (Equipment.isKeyPressed(2)) {
								menuIndex = (menuIndex += 2) % 4;
								break;
							}
							if (Equipment.isKeyPressed(20480)) {
								Equipment.clearKeys();
								// -2: gniazdo zamknięte, -1: gniazdo puste
								if (gemTarget.slots[menuIndex] == -2) {
									slotLocked = true;
								} else if (gemTarget.slots[menuIndex] == -1) {
									gemStep = 2;
									itemList.setMode(15, true);
								} else {
									confirmDestroyGem = true;
								}
							}
							break;
						}
						if (Equipment.isKeyPressed(8192)) {
							slotLocked = false;
							confirmDestroyGem = false;
							break;
						}
						if (Equipment.isKeyPressed(20480) && confirmDestroyGem) {
							// The gem is removed between unequipItem and equipItem, with
							// refreshBonuses in between, so the item goes back on the player with
							// its recomputed bonuses.
							player.unequipItem(gemTarget);
							gemTarget.slots[menuIndex] = -1;
							gemTarget.refreshBonuses();
							player.equipItem(gemTarget);
							confirmDestroyGem = false;
						}
						break;
					case 2: {
						if (Equipment.isKeyPressed(8192)) {
							gemStep = 1;
							break;
						}
						if (Equipment.isKeyPressed(20480) && itemList.getSelected() != null) {
							// The chosen gem goes into slot menuIndex and one unit leaves the
							// inventory; an emptied stack is dropped from the list before
							// returning to the slot grid.
							gemTarget.insertGem(itemList.getSelected(), (byte) menuIndex);
							gemTarget.refreshBonuses();
							player.removeInventoryCount(itemList.getSelected(), 1);
							if (itemList.getSelected().getCount() <= 0) {
								itemList.removeAt(itemList.getAbsoluteIndex());
							}
							player.equipItem(gemTarget);
							gemStep = 1;
							break;
						}
						itemList.run();
						break;
					}
					default:
						break;
				}
				break;
			case 6:
				if (Equipment.isKeyPressed(8192)) {
					setScreen(0);
					break;
				}
				// The cursor moves within four rows (0..3); at either edge the window scrolls
				// instead, with achievementScroll kept within 0..10.
				if (Equipment.isKeyPressed(1)) {
					if (menuIndex > 0) {
						menuIndex--;
						break;
					}
					if (achievementScroll > 0) {
						achievementScroll--;
					}
					break;
				}
				if (Equipment.isKeyPressed(2)) {
					if (menuIndex < 3) {
						menuIndex++;
						break;
					}
					if (achievementScroll < 10) {
						achievementScroll++;
					}
				}
				break;
			case 7:
				// While the map is shown, each frame updates it until key 8192 closes it.
				if (showingMap) {
					if (Equipment.isKeyPressed(8192)) {
						showingMap = false;
						MainCanvas.closeMap();
						break;
					}
					MainCanvas.updateMap();
					break;
				}
				if (Equipment.isKeyPressed(1)) {
					// Wraps over the three OPTION_NAMES entries.
					if (--optionIndex < 0) {
						optionIndex = OPTION_NAMES.length - 1;
					}
					break;
				}
				if (Equipment.isKeyPressed(2)) {
					if (++optionIndex > OPTION_NAMES.length - 1) {
						optionIndex = 0;
					}
					break;
				}
				if (Equipment.isKeyPressed(20480)) {
					// Confirm while confirmMainMenu is set leaves for the main menu; otherwise
					// entry 0 opens the first map, entry 1 toggles MainCanvas.helpEnabled and
					// entry 2 asks for confirmation.
					if (confirmMainMenu) {
						confirmMainMenu = false;
						MainCanvas.returnToMainMenu();
						break;
					}
					switch (optionIndex) {
						case -1:
							ObjectPool.enabled = !ObjectPool.enabled;
							break;
						case 0:
							showingMap = true;
							MainCanvas.showMap(MapData.maps[0]);
							break;
						case 1:
							MainCanvas.helpEnabled = !MainCanvas.helpEnabled;
							break;
						case 2:
							confirmMainMenu = true;
							break;
						default:
							break;
					}
					break;
				}
				if (Equipment.isKeyPressed(8192)) {
					if (confirmMainMenu) {
						confirmMainMenu = false;
						break;
					}
					setScreen(0);
				}
				break;
			case 12:
				// Success and failure dialogs refresh the info on dismissal, because the attempt
				// changed the socket count or the material stock.
				if (socketSucceeded) {
					if (Equipment.isKeyPressed(8192)) {
						refreshSocketInfo();
						socketSucceeded = false;
					}
					break;
				}
				if (showNoGems) {
					if (Equipment.isKeyPressed(8192)) {
						showNoGems = false;
					}
					break;
				}
				if (showSocketsFull) {
					if (Equipment.isKeyPressed(8192)) {
						showSocketsFull = false;
					}
					break;
				}
				if (socketFailed) {
					if (Equipment.isKeyPressed(8192)) {
						refreshSocketInfo();
						socketFailed = false;
					}
					break;
				}
				if (Equipment.isKeyPressed(8192)) {
					if (MainCanvas.previousScene != 15 && MainCanvas.previousScene != 16
							&& MainCanvas.previousScene != 18) {
						setScreen(0);
					} else {
						MainCanvas.setScene(16);
					}
				}
				// Attempts and item switching need a non-null socketItems.
				if (socketItems != null) {
					if (Equipment.isKeyPressed(20480)) {
						if (socketsFull) {
							showSocketsFull = true;
							break;
						}
						if (noGems) {
							showNoGems = true;
							break;
						}
						// A roll from GameUtil.randomRange(1, 100) at or below
						// Item.getSocketSuccessRate for the next socket number succeeds. One unit
						// of material, key 0x1000 | getSocketMaterialId, is removed on success and
						// failure alike; on success the item is unequipped, gains a socket and is
						// equipped again.
						if (GameUtil.randomRange(1, 100) <= Item
								.getSocketSuccessRate(socketItems[socketIndex].getSocketCount() + 1)) {
							MainCanvas.player.unequipItem(socketItems[socketIndex]);
							socketItems[socketIndex].addSocket();
							MainCanvas.player.equipItem(socketItems[socketIndex]);
							MainCanvas.player.removeInventoryItem(0x1000 | socketItems[socketIndex].getSocketMaterialId(), 1);
							socketSucceeded = true;
							break;
						}
						MainCanvas.player.removeInventoryItem(0x1000 | socketItems[socketIndex].getSocketMaterialId(), 1);
						socketFailed = true;
						Equipment.clearKeys();
						break;
					}
					// Switching between equipped items wraps and only runs with at least two of
					// them.
					if (socketItems.length >= 2) {
						if (Equipment.isKeyPressed(4)) {
							if (--socketIndex < 0) {
								socketIndex = socketItems.length - 1;
							}
							refreshSocketInfo();
							break;
						}
						if (Equipment.isKeyPressed(8)) {
							if (++socketIndex >= socketItems.length) {
								socketIndex = 0;
							}
							refreshSocketInfo();
						}
					}
				}
				break;
			case 13: {
				Player owner = MainCanvas.player;
				// Upgrade input runs only while neither the no-points nor the maxed dialog is
				// open; the upgrade dialog is handled first inside.
				if (!noSkillPoints && !skillMaxed) {
					if (skillUpgraded) {
						if (Equipment.isKeyPressed(8192)) {
							skillMaxed = false;
							noSkillPoints = false;
							skillUpgraded = false;
							Equipment.clearKeys();
							itemList.reloadItems();
						}
						break;
					}
					itemList.run();
					if (Equipment.isKeyPressed(8192)) {
						if (MainCanvas.previousScene != 15 && MainCanvas.previousScene != 16
								&& MainCanvas.previousScene != 18) {
							setScreen(0);
							break;
						}
						MainCanvas.setScene(16);
						break;
					}
					// Confirm counts when pressed or held, so holding it spends one point per
					// frame until a dialog stops it.
					if (!Equipment.isKeyPressed(20480) && !Equipment.isKeyHeld(20480)) {
						break;
					}
					// stats[36] holds the unspent skill points checked here.
					if (owner.stats[36] <= 0) {
						noSkillPoints = true;
						break;
					}
					if (itemList.getSelected().getNextLevel() < 0) {
						skillMaxed = true;
						break;
					}
					// A skill's level lives in state[4] and its cap in column 6 of its
					// StatTable.skillStats row.
					short maxLevel = StatTable.skillStats[itemList.getSelected().getSkillIndex()][6];
					owner.stats[36]--;
					itemList.getSelected().state[4]++;
					// Po osiągnięciu limitu umiejętność zastępowana jest kolejnym poziomem
					if (itemList.getSelected().state[4] >= maxLevel) {
						// Example: level 4 with cap 5 becomes 5, so every reference in
						// owner.skills is replaced by a new type-2 item whose id comes from column
						// 2 of the same row, and the upgrade dialog opens; dismissing it reloads
						// the list so the replacement appears.
						Item upgraded = Item.createItem((short) 2,
								StatTable.skillStats[itemList.getSelected().getSkillIndex()][2]);
						for (int i = 0; i < owner.skills.length; i++) {
							if (owner.skills[i] == itemList.getSelected()) {
								owner.skills[i] = upgraded;
							}
						}
						skillUpgraded = true;
						Equipment.clearKeys();
					}
					break;
				}
				if (Equipment.isKeyPressed(8192)) {
					skillMaxed = false;
					noSkillPoints = false;
					skillUpgraded = false;
					Equipment.clearKeys();
				}
				break;
			}
			case 14:
				if (Equipment.isKeyPressed(8192)) {
					MainCanvas.setScene(4);
					break;
				}
				if (Equipment.isKeyPressed(1)) {
					// The cursor moves first; only at the top row does the window scroll. Marquee
					// focus follows the absolute row.
					if (questCursor > 0) {
						questCursor--;
					} else if (questScroll > 0) {
						questScroll--;
					}
					UiLayout.setMarqueeFocus(questCursor + questScroll);
					break;
				}
				if (Equipment.isKeyPressed(2)) {
					// The cursor moves within the first min(4, rows) positions, then the window
					// scrolls until its last row is the final quest; with 6 quests the cursor
					// reaches 3 and questScroll reaches 2, showing rows 2..5.
					int visibleCount = Math.min(4, questRows.length);
					if (questCursor < visibleCount - 1) {
						questCursor++;
					} else if (questScroll < questRows.length - 4) {
						questScroll++;
					}
					UiLayout.setMarqueeFocus(questCursor + questScroll);
				}
				break;
			case 18:
				// Shop dialogs in priority order: purchase done, not enough gold (whose confirm
				// opens PurchaseScreen mode 4), quantity picker.
				if (boughtOk) {
					if (Equipment.isKeyPressed(8192)) {
						boughtOk = false;
					}
					break;
				}
				if (notEnoughGold) {
					if (Equipment.isKeyPressed(20480)) {
						returnScene = MainCanvas.previousScene;
						PurchaseScreen.open((byte) 4, false);
						notEnoughGold = false;
						break;
					}
					if (Equipment.isKeyPressed(8192)) {
						notEnoughGold = false;
					}
					break;
				}
				if (buyDialog) {
					// Count never drops below 1 and has no upper bound here.
					if (Equipment.isKeyPressed(4) && buyCount > 1) {
						buyCount--;
					}
					if (Equipment.isKeyPressed(8)) {
						buyCount++;
					}
					// Cost is unit getPrice(false) times buyCount, compared with player.gold on
					// confirm.
					int cost = itemList.getSelected().getPrice(false) * buyCount;
					if (Equipment.isKeyPressed(20480)) {
						if (cost > player.gold) {
							notEnoughGold = true;
							break;
						}
						buyDialog = false;
						boughtOk = true;
						player.addExperience(-cost);
						// Items with state[0] 0 are added one by one buyCount times; state[0] 1
						// adds the whole amount in one call.
						switch (itemList.getSelected().state[0]) {
							case 0:
								for (int i = 0; i < buyCount; i++) {
									player.addItem(itemList.getSelected());
								}
								break;
							case 1:
								player.addItemAmount(itemList.getSelected(), buyCount);
								break;
							default:
								break;
						}
					}
					if (Equipment.isKeyPressed(8192)) {
						buyDialog = false;
						buyCount = 0;
					}
					break;
				}
				// Key 4 or 8 toggles between shop tabs 0 and 1, list modes 8 and 9; otherwise the
				// list navigates.
				if (!Equipment.isKeyPressed(4) && !Equipment.isKeyPressed(8)) {
					itemList.run();
				} else {
					shopTab = shopTab == 0 ? 1 : 0;
					itemList.setMode(shopTab == 0 ? 8 : 9, true);
				}
				// Key 8192 or 16 leaves the shop: back to scene 16 when it was the previous scene,
				// otherwise to scene 4, resetting the shared cursor first.
				if (Equipment.isKeyPressed(8192) || Equipment.isKeyPressed(16)) {
					if (MainCanvas.previousScene == 16) {
						itemList.reset();
						MainCanvas.setScene(MainCanvas.previousScene);
					} else {
						itemList.reset();
						MainCanvas.setScene(4);
					}
				}
				if (Equipment.isKeyPressed(20480)) {
					buyCount = 1;
					buyDialog = true;
				}
				break;
			case 20:
				// Exchange input runs only with no result dialog open.
				if (!exchangeOk && !exchangeFailed) {
					if (Equipment.isKeyPressed(8192)) {
						itemList.reset();
						MainCanvas.setScene(MainCanvas.previousScene);
					}
					if (Equipment.isKeyPressed(20480)) {
						Item owned;
						// exchangeItemKey was set by drawExchange from the row selected on the
						// last rendered frame.
						if ((owned = (Item) MainCanvas.player.inventory.get(exchangeItemKey + "")) == null) {
							exchangeFailed = true;
							break;
						}
						// Wymiana zawsze zabiera 10 sztuk
						if (owned.getCount() >= 10) {
							// Reward is EXCHANGE_PRICES at the absolute row, e.g. the third row
							// gives 250, passed to addExperience; the stack is removed from the
							// inventory once it is empty.
							owned.state[2] -= 10;
							MainCanvas.player.addExperience(
									EXCHANGE_PRICES[itemList.getCursorIndex() + itemList.getScrollOffset()]);
							if (owned.getCount() <= 0) {
								MainCanvas.player.inventory.remove(exchangeItemKey + "");
							}
							exchangeOk = true;
						} else {
							exchangeFailed = true;
						}
					}
					itemList.run();
					break;
				}
				if (Equipment.isKeyPressed(8192)) {
					exchangeOk = false;
					exchangeFailed = false;
				}
				break;
			case 25:
				// Store list of three wrapping entries; confirm saves returnScene and opens
				// PurchaseScreen in mode 4, 5 or 6.
				if (Equipment.isKeyPressed(8192)) {
					MainCanvas.setScene(4);
					break;
				}
				if (Equipment.isKeyPressed(1)) {
					if (--menuIndex < 0) {
						menuIndex = STORE_OPTIONS.length - 1;
					}
					break;
				}
				if (Equipment.isKeyPressed(2)) {
					if (++menuIndex > STORE_OPTIONS.length - 1) {
						menuIndex = 0;
					}
					break;
				}
				if (Equipment.isKeyPressed(20480)) {
					returnScene = MainCanvas.previousScene;
					switch (menuIndex) {
						case 0:
							// Entry 0 opens only while stats[19] is below 255; otherwise a message
							// is shown instead.
							if (MainCanvas.player.stats[19] < 255) {
								PurchaseScreen.open((byte) 4, false);
								break;
							}
							MainCanvas.showMessage((byte) 1,
									"Ch\u00fa \u00fd: c\u1ea5p b\u1eadc c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh!");
							break;
						case 1:
							PurchaseScreen.open((byte) 5, false);
							break;
						case 2:
							PurchaseScreen.open((byte) 6, false);
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
		// Any input this frame resets UiLayout.scrollOffset to 0.
		if (Equipment.hasInput()) {
			UiLayout.scrollOffset = 0;
		}
	}

	/**
	 * Draws the screen on top of the stack over a full 320x240 clip. For screen 0 it also advances
	 * the slide animation, so the main-menu column only moves while render runs. setScreen must
	 * have pushed a screen first.
	 */
	public static void render(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setFont(Fonts.font);
		switch (screenStack[stackTop]) {
			case 0:
				if (sliding) {
					// Speed grows by slideAccel each frame and the offset is clamped at the
					// target: entering (-45 to 0, accel 3) moves by 12, 15 and 18, through -33 and
					// -18 to exactly 0.
					slideSpeed += slideAccel;
					slideX = slideX < slideTargetX
							? (short) (slideX + slideSpeed < slideTargetX ? slideX + slideSpeed : (int) slideTargetX)
							: (short) (slideX - slideSpeed > slideTargetX ? slideX - slideSpeed : (int) slideTargetX);
					slideY = slideY < slideTargetY
							? (short) (slideY + slideSpeed < slideTargetY ? slideY + slideSpeed : (int) slideTargetY)
							: (short) (slideY - slideSpeed > slideTargetY ? slideY - slideSpeed : (int) slideTargetY);
					drawPanelColumn(g, slideX, slideY);
					// The highlighted entry is drawn only after the slide has ended.
					sliding = slideX != slideTargetX;
					return;
				}
				drawPanelColumn(g, 0, 27);
				UiLayout.drawFirstRowItem(g, 1 + mainMenuIndex);
				return;
			case 1:
				drawPanel(g, 1);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[5] + "", 1, 14, 0, 14089984, -1, 14);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[4] + "", 1, 15, 0, 14089984, -1, 15);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[6] + "%", 1, 20, 0, 14089984, -1, 20);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[2] + "/" + MainCanvas.player.stats[3], 1, 16, 0,
						14089984, -1, 16);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[0] + "/" + MainCanvas.player.stats[1], 1, 17, 0,
						14089984, -1, 17);
				// stats[35] as a whole-number percentage of stats[11], e.g. 150 of 600 gives 25%;
				// stats[11] must be non-zero.
				UiLayout.drawTextItem(g, 100 * MainCanvas.player.stats[35] / MainCanvas.player.stats[11] + "%", 1, 18,
						0, 14089984, -1, 18);
				UiLayout.drawTextItem(g, MainCanvas.player.stats[19] + "", 1, 19, 0, 14089984, -1, -1);
				UiLayout.drawTextItem(g, MainCanvas.player.gold + "", 1, 13, 0, 14089984, -1, -1);
				drawFooter(g);
				return;
			case 2:
				drawEquipPage(g);
				return;
			case 3:
				drawBagPage(g);
				return;
			case 4:
				drawForge(g);
				return;
			case 5:
				drawGemPage(g);
				return;
			case 6:
				drawAchievements(g);
				return;
			case 7:
				drawOptions(g);
				return;
			case 12:
				// Screen 12 draws nothing when no equipped items were found on entry.
				if (socketItems != null) {
					drawPanel(g, 12);
					if (socketItems != null) {
						Animation.frames = GameData.sheets;
						placeIcon(12, 10, socketItems[socketIndex].getIconId());
						MainCanvas.drawSprite(g, icon);
						UiLayout.drawTextItem(g, socketItemName, 12, 9, 17, 14089984, -1, 9);
						short[] bounds = UiLayout.getBounds(12, 12);
						TextRenderer.drawWrappedText(g, socketInfo, 0, bounds[0] - UiLayout.offsetX,
								bounds[1] - UiLayout.offsetY, bounds[2], bounds[3], 17, 14089984, -1);
						UiLayout.drawTextItem(g, socketBonus, 12, 11, 17, 14089984, -1, 11);
						if (socketSucceeded) {
							GameUtil.drawDialog(g, socketSuccessText, null, "Tr\u1edf v\u1ec1", 14089984);
						}
						if (showNoGems) {
							GameUtil.drawDialog(g, noGemsText, null, "Tr\u1edf v\u1ec1", 14089984);
						}
						if (showSocketsFull) {
							GameUtil.drawDialog(g, socketsFullText, null, "Tr\u1edf v\u1ec1", 14089984);
						}
						if (socketFailed) {
							GameUtil.drawDialog(g, socketFailText, null, "Tr\u1edf v\u1ec1", 14089984);
						}
					}
				}
				return;
			case 13:
				drawSkillPage(g);
				return;
			case 14:
				drawQuestList(g);
				return;
			case 18:
				drawTrade(g);
				return;
			case 20:
				drawExchange(g);
				return;
			case 25:
				drawStoreMenu(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Switches to screen, cutting the stack back to it when it is already stacked or pushing it
	 * otherwise, then resets that screen's state and list mode. Example: stack [0, 3] with
	 * setScreen(0) becomes [0]; then setScreen(5) gives [0, 5]. Screens are changed through here
	 * rather than via currentScreen, because render reads the stack.
	 */
	public static void setScreen(int screen) {
		int found = 0;
		int i = 0;
		// Jeśli ekran już jest na stosie, wracamy do niego; inaczej odkładamy nowy
		while (i <= stackTop) {
			if (screenStack[i] != screen) {
				i++;
				continue;
			}
			found = 1;
			stackTop = i;
			currentScreen = screenStack[stackTop];
			if (stackTop > 0) {
			}
			break;
		}
		// Not found: push as the new top.
		if (found == 0) {
			currentScreen = screen;
			stackTop++;
			screenStack[stackTop] = currentScreen;
		}
		switch (currentScreen) {
			case 0:
				startSlide((short) -45, (short) 0, (short) 3);
				return;
			case 1:
				return;
			case 2:
				choosingEquip = false;
				updateStatDiff(null);
				itemList.setMode(0, true);
				return;
			case 3:
				quantityDialog = false;
				bagActionMenu = false;
				bagTab = 0;
				itemList.setMode(4, true);
				return;
			case 4:
				forgeSucceeded = false;
				forgeFailed = false;
				forgeTab = 0;
				itemList.setMode(13, true);
				forgeStep = 0;
				return;
			case 5:
				itemList.setMode(0, true);
				gemStep = 0;
				return;
			case 6:
				// Screen 6 falls through so it also resets menuIndex, as screen 25 does.
				achievementScroll = 0;
			case 25:
				menuIndex = 0;
				break;
			case 7:
				return;
			case 12:
				// Socket state is refreshed only when the player has equipped items; otherwise
				// socketItems stays null.
				if ((socketItems = MainCanvas.player.getEquippedItems()) != null) {
					socketIndex = 0;
					noGems = false;
					socketsFull = false;
					refreshSocketInfo();
				}
				return;
			case 13:
				itemList.setMode(10, true);
				Equipment.clearKeys();
				return;
			case 14: {
				int[] questIds;
				// Rows are rebuilt on every entry; ItemTable state 99 selects the first status
				// suffix and any other state the second.
				questRows = new String[(questIds = FlagTable.getQuestIds()).length][3];
				for (int q = 0; q < questIds.length; q++) {
					questRows[q][0] = ItemTable.entries[questIds[q]].name;
					if (ItemTable.entries[questIds[q]].state == 99) {
						questRows[q][0] += "(ch\u01b0a giao)";
					} else {
						questRows[q][0] += "(ch\u01b0a h.th\u00e0nh)";
					}
					questRows[q][1] = ItemTable.entries[questIds[q]].description;
					questRows[q][2] = MainCanvas.describeBonuses(questIds[q]);
				}
				questScroll = 0;
				questCursor = 0;
				UiLayout.lastFocusKey = -1;
				UiLayout.setMarqueeFocus(0);
				return;
			}
			case 18:
				notEnoughGold = false;
				boughtOk = false;
				buyCount = 0;
				buyDialog = false;
				// Layout mode 1 starts the shop on tab 0 (mode 8); any other mode starts on tab 1
				// (mode 9).
				shopTab = layoutMode == 1 ? 0 : 1;
				itemList.setMode(shopTab == 0 ? 8 : 9, true);
				return;
			case 20:
				itemList.setMode(12, true);
				return;
			default:
				break;
		}
	}

	/**
	 * Draws every item of a layout panel in its stored order.
	 */
	private static void drawPanel(Graphics g, int panel) {
		for (int i = 0; i < UiLayout.uiData[panel].length; i++) {
			UiLayout.drawItem(g, panel, i);
		}
	}

	/**
	 * Starts a horizontal slide of the main-menu column at y 27 with initial speed 9, growing by
	 * accel each frame in render.
	 */
	private static void startSlide(short startX, short targetX, short accel) {
		slideX = startX;
		slideY = 27;
		slideTargetX = targetX;
		slideTargetY = 27;
		slideSpeed = 9;
		slideAccel = accel;
		sliding = true;
	}

	/**
	 * Draws every item of panel 0 shifted by the given offset, used both during and after the
	 * slide.
	 */
	private static void drawPanelColumn(Graphics g, int x, int y) {
		for (int i = 0; i < UiLayout.uiData[0].length; i++) {
			UiLayout.drawItemAt(g, 0, i, x, y);
		}
	}

	/**
	 * Shows up to four quest rows from questScroll, with the cursor highlight on layout items
	 * 10..13 and the names as marquees in 14..17, then the description and bonus text of the
	 * absolute row.
	 */
	private static void drawQuestList(Graphics g) {
		drawPanel(g, 14);
		if (questRows.length > 0) {
			UiLayout.drawSelectedItem(g, 14, 10 + questCursor);
		}
		int visibleCount = Math.min(4, questRows.length);
		if (questRows.length > 0) {
			drawScrollBar(g, 14, 9, questRows.length, 4, questScroll);
		}
		for (int i = 0; i < visibleCount; i++) {
			short[] bounds = UiLayout.getBounds(14, i + 14);
			Rect rect = new Rect(bounds[0] - UiLayout.offsetX, bounds[1] - UiLayout.offsetY, bounds[2], bounds[3]);
			UiLayout.drawMarqueeText(g, questRows[questScroll + i][0], rect, i + questScroll);
		}
		if (questCursor + questScroll < questRows.length) {
			UiLayout.drawTextItem(g, questRows[questCursor + questScroll][1], 14, 8, UiLayout.getTextAnchor(),
					14089984, -1, questCursor + questScroll);
		}
		if (questCursor + questScroll < questRows.length) {
			short[] bounds = UiLayout.getBounds(14, 18);
			Rect rect = new Rect(bounds[0] - UiLayout.offsetX, bounds[1] - UiLayout.offsetY, bounds[2], bounds[3]);
			UiLayout.drawMarqueeText(g, questRows[questCursor + questScroll][2], rect, questCursor + questScroll);
		}
	}

	/**
	 * Stat rows show the current value plus statDiff, green with "+" when positive, red with "-"
	 * when negative and the default colour otherwise; row 4 uses items 34 and 35 and appends "%".
	 * Below come either the candidate list, whose row 0 is the back entry, or the three slot rows
	 * with names and icons.
	 */
	private static void drawEquipPage(Graphics g) {
		drawPanel(g, 2);
		for (int row = 0; row < statDiff.length; row++) {
			int statIdx = 0;
			switch (row) {
				case 0:
					statIdx = 1;
					break;
				case 1:
					statIdx = 3;
					break;
				case 2:
					statIdx = 4;
					break;
				case 3:
					statIdx = 5;
					break;
				case 4:
					statIdx = 6;
					break;
				default:
					break;
			}
			String sign = "";
			int color;
			if (statDiff[row] > 0) {
				color = 65280;
				sign = "+";
			} else if (statDiff[row] < 0) {
				color = 16711680;
				sign = "-";
			} else {
				color = 14089984;
			}
			if (row == 4) {
				UiLayout.drawTextItem(g, MainCanvas.player.stats[statIdx] + statDiff[row] + "%", 2, 34, 0, color, -1,
						12 - row);
				UiLayout.drawTextItem(g, sign, 2, 35, 0, color, -1, 32 - row);
			} else {
				UiLayout.drawTextItem(g, MainCanvas.player.stats[statIdx] + statDiff[row] + "", 2, 12 - row, 0,
						color, -1, 12 - row);
				UiLayout.drawTextItem(g, sign, 2, 32 - row, 0, color, -1, 32 - row);
			}
		}
		if (choosingEquip) {
			int visible = Math.min(itemList.getPageSize(), itemList.getItemCount());
			UiLayout.drawSelectedItem(g, 2, 15 + itemList.getCursorIndex());
			for (int i = 0; i < visible; i++) {
				if (i + itemList.getScrollOffset() == 0) {
					UiLayout.drawTextItem(g, "Tr\u1edf v\u1ec1", 2, 15, 0, 14089984, -1, 15);
				} else {
					Item item = itemList.getItem(i + itemList.getScrollOffset());
					UiLayout.drawTextItem(g, "Trang b\u1ecb" + item.getName(), 2, i + 15, 0, 14089984, -1, 15);
				}
			}
		} else {
			UiLayout.drawSelectedItem(g, 2, 15 + itemList.getCursorIndex());
			for (int i = 0; i < itemList.getPageSize(); i++) {
				// SLOT_NAMES has three entries, so page size plus scroll offset must stay within
				// three on this page.
				UiLayout.drawTextItem(g, SLOT_NAMES[i + itemList.getScrollOffset()], 2, 18 + i * 3, 0, 14089984, -1,
						18);
				Item item;
				if ((item = itemList.getItem(i + itemList.getScrollOffset())) != null) {
					UiLayout.drawTextItem(g, item.getName(), 2, 20 + i * 3, 0, 14089984, -1, 20);
					placeIcon(2, 19 + i * 3, item.getIconId());
					MainCanvas.drawSprite(g, icon);
				} else {
					UiLayout.drawTextItem(g, "Ch\u01b0a c\u00f3", 2, 20 + i * 3, 0, 14089984, -1, 20);
				}
			}
		}
		if (itemList.getItemCount() > 0) {
			drawScrollBar(g, 2, 27, itemList.getItemCount(), itemList.getPageSize(), itemList.getAbsoluteIndex());
		}
		if (itemList.getSelected() != null) {
			UiLayout.drawTextItem(g, itemList.getSelected().getDescription(), 2, 14, 17, 14089984, -1,
					15 + itemList.getAbsoluteIndex());
		}
		if (levelTooLow) {
			GameUtil.drawDialog(g, levelTooLowText, null, "Tr\u1edf v\u1ec1", 14089984);
		}
	}

	/**
	 * Rebuilds the name, info and bonus strings and the socketsFull and noGems flags for
	 * socketItems[socketIndex]; called on entry, on switching items and after every attempt.
	 */
	private static void refreshSocketInfo() {
		if (socketItems == null) {
			return;
		}
		UiLayout.lastFocusKey = -1;
		Item item;
		socketItemName = (item = socketItems[socketIndex]).getName();
		if (item.isSocketFull()) {
			socketInfo = "Kh\u00f4ng c\u00f2n ch\u1ed7 trang b\u1ecb";
			socketBonus = "";
			socketsFull = true;
			return;
		}
		int nextSocket = item.getSocketCount() + 1;
		short equipType;
		String materialName = (equipType = item.getKind()) == 1 ? "Lam M\u00e3 N\u00e3o"
				: equipType == 0 ? "H\u1ed3ng H\u1ed5 Ph\u00e1ch" : "H\u1eafc Di\u1ec7u Th\u1ea1ch";
		int materialCount;
		if ((materialCount = MainCanvas.player.getItemCount(item)) <= 0) {
			noGems = true;
		} else {
			noGems = false;
		}
		// Displayed rate by next socket number, e.g. an item with 2 sockets shows 85%; the table
		// has 11 entries, so nextSocket must be at most 10. The roll in update uses
		// Item.getSocketSuccessRate instead.
		int[] successRates = { 100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30 };
		socketInfo = "C\u00f3 " + materialName + materialCount + "&\u0110\u00e3 kh\u1ea3m b\u1ea3o th\u1ea1ch"
				+ (item.getSocketCount() - 1) + "/" + (item.state[5] - 1) + "&T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng: "
				+ successRates[nextSocket] + "%";
		short[] attrs;
		// Bonus after one more socket: element 4 is shown for kind 0, element 5 for kind 1 and
		// element 6, with "%", for any other kind.
		short attackPower = (attrs = item.computeBonus((short) (item.getSocketCount() + 1)))[4];
		short defensePower = attrs[5];
		short criticalPower = attrs[6];
		if (equipType == 0) {
			socketBonus = "C\u00f4ng k\u00edch+" + attackPower;
		} else if (equipType == 1) {
			socketBonus = "Ph\u00f2ng ng\u1ef1+" + defensePower;
		} else {
			socketBonus = "B\u1ea1o k\u00edch+" + criticalPower + "%";
		}
		socketsFull = false;
	}

	/**
	 * Draws the tab row, the item page with counts and icons, the selected description and the bag
	 * dialogs. A null list entry returns at once, so nothing after it, dialogs included, is drawn
	 * that frame.
	 */
	private static void drawBagPage(Graphics g) {
		drawPanel(g, 3);
		UiLayout.drawSelectedItem(g, 3, 5 + bagTab);
		int itemCount = Math.min(itemList.getItemCount(), itemList.getPageSize());
		UiLayout.drawSelectedItem(g, 3, 19 + itemList.getCursorIndex());
		if (itemCount != 0) {
			for (int i = 0; i < itemCount; i++) {
				Item item;
				if ((item = itemList.getItem(i + itemList.getScrollOffset())) == null) {
					return;
				}
				UiLayout.drawTextItem(g, item.getName(), 3, 24 + i * 3, 0, 14089984, -1, 24);
				UiLayout.drawTextItem(g, item.getCount() + "", 3, 25 + i * 3, 0, 14089984, -1, 25);
				placeIcon(3, 23 + i * 3, item.getIconId());
				MainCanvas.drawSprite(g, icon);
			}
			if (itemList.getSelected() != null) {
				UiLayout.drawTextItem(g, itemList.getSelected().getDescription(), 3, 18, 17, 14089984, -1,
						itemList.getAbsoluteIndex());
			}
			if (itemList.getItemCount() > 0) {
				drawScrollBar(g, 3, 36, itemList.getItemCount(), itemList.getPageSize(), itemList.getAbsoluteIndex());
			}
		} else {
			TextRenderer.drawMarquee(g, "Ch\u01b0a c\u00f3", 33, UiLayout.getBounds(3, 27));
		}
		if (bagActionMenu) {
			// The highlighted action gets its selected icon and frame only for this draw of panel
			// 16, then both are reset to -1 so the shared layout data is not left highlighted.
			UiLayout.setIconId(2 + bagActionIndex, UiLayout.getSelectedIconId(2 + bagActionIndex));
			UiLayout.setFrame(2 + bagActionIndex, UiLayout.getSelectedFrame(16, 2 + bagActionIndex));
			drawPanel(g, 16);
			UiLayout.setIconId(2 + bagActionIndex, (short) -1);
			UiLayout.setFrame(2 + bagActionIndex, (short) -1);
		} else if (quantityDialog) {
			drawPanel(g, 19);
			UiLayout.drawTextItem(g, sellText, 19, 5, 17, 240895, -1, 5);
			UiLayout.drawTextItem(g, itemList.getSelected().getName(), 19, 7, 17, 14089984, -1, 7);
			UiLayout.drawTextItem(g, quantity + "", 19, 4, 17, 14089984, -1, 4);
			UiLayout.drawTextItem(g, quantity * itemList.getSelected().getPrice(true) + "", 19, 6, 17, 14089984, -1,
					6);
		}
		if (cannotSell) {
			GameUtil.drawDialog(g, cannotSellText, null, "Tr\u1edf v\u1ec1", 14089984);
			return;
		}
		if (confirmReturnScroll) {
			GameUtil.drawDialog(g, returnScrollText, "X\u00e1c nh\u1eadn", "Quay l\u1ea1i", 14089984);
		}
	}

	/**
	 * Each row gets a bar proportional to level over cap, e.g. width 80 at 3 of 5 gives 48 pixels;
	 * only the cursor row gets marquee focus 0, the others 1. getSelected must be non-null, since
	 * its description is drawn unconditionally.
	 */
	private static void drawSkillPage(Graphics g) {
		drawPanel(g, 13);
		UiLayout.drawTextItem(g, player.stats[36] + "", 13, 13, 17, 14089984, -1, 13);
		UiLayout.drawSelectedItem(g, 13, 6 + itemList.getCursorIndex());
		for (int i = 0; i < itemList.getItemCount(); i++) {
			short[] bounds = UiLayout.getBounds(13, i + 9);
			Rect rect = new Rect(bounds[0] - UiLayout.offsetX, bounds[1] - UiLayout.offsetY, bounds[2], bounds[3]);
			short maxLevel = StatTable.skillStats[itemList.getItem(i + itemList.getScrollOffset()).getSkillIndex()][6];
			short curLevel = itemList.getItem(i + itemList.getScrollOffset()).state[4];
			if (maxLevel > 0) {
				int barWidth = bounds[2] * curLevel / maxLevel;
				g.setClip(0, 0, 320, 240);
				g.setColor(16763648);
				g.fillRoundRect(bounds[0] - UiLayout.offsetX, bounds[1] - UiLayout.offsetY + 1, barWidth,
						bounds[3] - 2, 3, 3);
			}
			UiLayout.drawMarqueeText(g, itemList.getItem(i + itemList.getScrollOffset()).getName() + " " + curLevel
					+ "/" + maxLevel, rect, i == itemList.getCursorIndex() ? 0 : 1);
		}
		drawFooter(g);
		UiLayout.drawTextItem(g, itemList.getSelected().getDescription(), 13, 4, 17, 14089984, -1,
				itemList.getAbsoluteIndex());
		if (skillUpgraded) {
			GameUtil.drawDialog(g, skillUpgradedText, null, "Tr\u1edf v\u1ec1", 14089984);
			return;
		}
		if (noSkillPoints) {
			GameUtil.drawDialog(g, noSkillPointsText, null, "Tr\u1edf v\u1ec1", 14089984);
			return;
		}
		if (skillMaxed) {
			GameUtil.drawDialog(g, skillMaxedText, null, "Tr\u1edf v\u1ec1", 14089984);
		}
	}

	private static void drawFooter(Graphics g) {
		drawPanel(g, 21);
	}

	/**
	 * The map replaces the whole options page while shown, and the confirmation text replaces the
	 * option list.
	 */
	private static void drawOptions(Graphics g) {
		if (showingMap) {
			MainCanvas.drawMap(g);
			return;
		}
		drawPanel(g, 7);
		if (confirmMainMenu) {
			TextDraw.drawString(g, mainMenuText, 160, 120, 33, 14089984);
			return;
		}
		UiLayout.drawTextItem(g, "T\u00f9y ch\u1ecdn", 7, 3, 17, 240895, 0, 0);
		UiLayout.drawSelectedItem(g, 7, 4 + optionIndex);
		for (int i = 0; i < OPTION_NAMES.length; i++) {
			UiLayout.drawTextItem(g, OPTION_NAMES[i], 7, i + 8, 17, 14089984, -1, 0);
		}
		UiLayout.drawTextItem(g, MainCanvas.helpEnabled ? "M\u1edf" : "\u0110\u00f3ng", 7, 13, 17, 14089984, -1, 0);
	}

	/**
	 * Read by setScreen(18) to choose the starting shop tab.
	 */
	public static void setLayoutMode(byte mode) {
		layoutMode = mode;
	}

	public static byte getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Rows use layout items 22 + 2i for the icon, 23 + 2i for the name and 32 + i for the unit
	 * price.
	 */
	private static void drawTrade(Graphics g) {
		drawPanel(g, 18);
		UiLayout.drawSelectedItem(g, 18, 6 + shopTab);
		UiLayout.drawItem(g, 18, 10);
		UiLayout.drawItem(g, 18, 12);
		UiLayout.drawTextItem(g, player.gold + "", 18, 20, 17, 14089984, -1, 20);
		int visibleItems = Math.min(itemList.getPageSize(), itemList.getItemCount());
		UiLayout.drawSelectedItem(g, 18, 15 + itemList.getCursorIndex());
		for (int i = 0; i < visibleItems; i++) {
			Item item = itemList.getItem(i + itemList.getScrollOffset());
			UiLayout.drawTextItem(g, item.getName(), 18, 23 + (i << 1), 0, 14089984, -1, 29);
			placeIcon(18, 22 + (i << 1), item.getIconId());
			MainCanvas.drawSprite(g, icon);
			UiLayout.drawTextItem(g, item.getPrice(false) + "", 18, i + 32, 0, 14089984, -1, 32);
		}
		if (itemList.getItemCount() > 0) {
			drawScrollBar(g, 18, 21, itemList.getItemCount(), itemList.getPageSize(), itemList.getAbsoluteIndex());
		}
		if (itemList.getSelected() != null) {
			UiLayout.drawTextItem(g, itemList.getSelected().getDescription(), 18, 14, 17, 14089984, -1,
					itemList.getAbsoluteIndex());
		}
		if (buyDialog) {
			drawPanel(g, 19);
			UiLayout.drawTextItem(g, "Mua", 19, 5, 17, 240895, -1, 5);
			UiLayout.drawTextItem(g, itemList.getSelected().getName(), 19, 7, 17, 14089984, -1, 7);
			UiLayout.drawTextItem(g, buyCount + "", 19, 4, 17, 14089984, -1, 4);
			UiLayout.drawTextItem(g, itemList.getSelected().getPrice(false) * buyCount + "", 19, 6, 17, 14089984, -1,
					6);
		}
		if (boughtOk) {
			GameUtil.drawDialog(g, boughtText, null, "Tr\u1edf v\u1ec1", 14089984);
			return;
		}
		if (notEnoughGold) {
			GameUtil.drawDialog(g, notEnoughGoldText, "X\u00e1c nh\u1eadn", "Tr\u1edf v\u1ec1", 14089984);
		}
	}

	private static void drawExchange(Graphics g) {
		drawPanel(g, 20);
		UiLayout.drawSelectedItem(g, 20, 9 + itemList.getCursorIndex());
		UiLayout.drawItem(g, 20, 40 + itemList.getCursorIndex());
		int visible = Math.min(itemList.getPageSize(), itemList.getItemCount());
		for (int i = 0; i < visible; i++) {
			Item item = itemList.getItem(i + itemList.getScrollOffset());
			UiLayout.drawTextItem(g, item.getName() + "x10", 20, i + 24, 0, 14089984, -1, -1);
			UiLayout.drawTextItem(g, EXCHANGE_PRICES[i + itemList.getScrollOffset()] + "", 20, i + 31, 0, 14089984,
					-1, -1);
			placeIcon(20, i + 17, item.getIconId());
			MainCanvas.drawSprite(g, icon);
		}
		// Key is 0x1000 | state[1], the same form as socket material keys; update reads it on the
		// next frame.
		exchangeItemKey = (short) (0x1000 | itemList.getSelected().state[1]);
		Item owned = (Item) MainCanvas.player.inventory.get(exchangeItemKey + "");
		short ownedCount = 0;
		if (owned != null) {
			ownedCount = owned.getCount();
		}
		UiLayout.drawTextItem(g, ownedCount + "", 20, 39, 0, 14089984, -1, -1);
		UiLayout.drawTextItem(g, MainCanvas.player.gold + "", 20, 38, 0, 14089984, -1, -1);
		if (itemList.getItemCount() > 0) {
			drawScrollBar(g, 20, 6, itemList.getItemCount(), itemList.getPageSize(), itemList.getAbsoluteIndex());
		}
		if (exchangeOk) {
			GameUtil.drawDialog(g, exchangeOkText, null, "Tr\u1edf v\u1ec1", 14089984);
			return;
		}
		if (exchangeFailed) {
			GameUtil.drawDialog(g, exchangeFailText, null, "Tr\u1edf v\u1ec1", 14089984);
		}
	}

	/**
	 * Step 0 lists craftable items with gold and skill points, step 1 the action menu, step 2 the
	 * three ingredients and the result. icon is nulled after each use so the next placeIcon builds
	 * a fresh sprite.
	 */
	private static void drawForge(Graphics g) {
		switch (forgeStep) {
			case 0: {
				drawPanel(g, 4);
				UiLayout.drawSelectedItem(g, 4, 12 + forgeTab);
				short[] goldBounds = UiLayout.getBounds(4, 17);
				TextRenderer.drawMarquee(g, player.gold + "", 33, goldBounds);
				short[] pointBounds = UiLayout.getBounds(4, 18);
				TextRenderer.drawMarquee(g, player.stats[36] + "", 33, pointBounds);
				int visible = Math.min(itemList.getPageSize(), itemList.getItemCount());
				if (itemList.getItemCount() > 0) {
					UiLayout.drawSelectedItem(g, 4, 14 + itemList.getCursorIndex());
				}
				for (int i = 0; i < visible; i++) {
					Item item = itemList.getItem(i + itemList.getScrollOffset());
					short[] bounds = UiLayout.getBounds(4, 20 + (i << 1));
					// The name is fitted into the row width minus the width of "90", leaving room
					// for the count, which is drawn 3 pixels after the returned text width.
					int textWidth = TextRenderer.drawFitted(g, item.getName(), 36, bounds,
							bounds[2] - g.getFont().stringWidth("90"));
					textWidth += 3;
					bounds[0] += textWidth;
					bounds[2] -= textWidth;
					TextRenderer.drawMarquee(g, String.valueOf(item.getCount()), 40, bounds);
					placeIcon(4, 19 + (i << 1), item.getIconId());
					MainCanvas.drawSprite(g, icon);
					icon = null;
				}
				Item selected;
				if ((selected = itemList.getSelected()) != null) {
					UiLayout.drawTextItem(g, selected.getName() + "&" + selected.getDescription(), 4, 25, 0, 14089984,
							-1, 17);
				}
				break;
			}
			case 1:
				drawPanel(g, 8);
				UiLayout.drawSelectedItem(g, 8, 5 + menuIndex);
				break;
			case 2: {
				Item selected = itemList.getSelected();
				drawPanel(g, 9);
				icon = null;
				short[] nameBounds = UiLayout.getBounds(9, 9);
				TextRenderer.drawMarquee(g, selected.getName(), 33, nameBounds);
				short[] pointBounds = UiLayout.getBounds(9, 10);
				TextRenderer.drawMarquee(g, player.stats[36] + "", 33, pointBounds);
				// Receptura: para (typ, id) dla każdego z trzech składników
				for (int i = 0; i < 3; i++) {
					short[] bounds = UiLayout.getBounds(9, 12 + (i << 1));
					// i + 1 << 1 parses as (i + 1) * 2, so ingredient i reads recipe[2i+2] and
					// recipe[2i+3], e.g. i 0 gives [2] and [3]; type-1 ingredients show "x3" and
					// others "x1".
					int textWidth = TextRenderer.drawFitted(g,
							Item.getMaterialName(recipe[i + 1 << 1], recipe[(i + 1 << 1) + 1]), 36, bounds,
							bounds[2] - 40);
					textWidth += 3;
					bounds[0] += textWidth;
					bounds[2] -= textWidth;
					if (recipe[i + 1 << 1] == 1) {
						TextRenderer.drawMarquee(g, "x3", 40, bounds);
					} else {
						TextRenderer.drawMarquee(g, "x1", 40, bounds);
					}
					placeIcon(9, 11 + (i << 1), Item.getMaterialIcon(recipe[i + 1 << 1], recipe[(i + 1 << 1) + 1]));
					MainCanvas.drawSprite(g, icon);
				}
				UiLayout.drawTextItem(g, forgeResult.getName() + "&" + forgeResult.getDescription(), 9, 17, 0,
						14089984, -1, 17);
				break;
			}
			default:
				break;
		}
		// The dialog shows a confirm button only for the purchase-offer message, matching the
		// check in update.
		if (forgeSucceeded || forgeFailed) {
			GameUtil.drawDialog(g, forgeMessage,
					"Ch\u01b0a \u0111\u1ee7 \u0111\u1ed9 thu\u1ea7n th\u1ee5c, b\u1ea1n c\u00f3 mu\u1ed1n mua kh\u00f4ng?"
							.equals(forgeMessage) ? "X\u00e1c nh\u1eadn" : null,
					"Tr\u1edf v\u1ec1", 14089984);
		}
	}

	/**
	 * Step 0 reuses gemTarget as scratch while listing equipped items and ends with it set to the
	 * selection, whose four slots are drawn. Step 1 shows the slot grid with the player's avatar
	 * and the destroy or locked dialogs. Step 2 lists the gems the player owns.
	 */
	private static void drawGemPage(Graphics g) {
		switch (gemStep) {
			case 0: {
				drawPanel(g, 5);
				int visible = Math.min(itemList.getPageSize(), itemList.getItemCount());
				if (itemList.getItemCount() > 0) {
					UiLayout.drawSelectedItem(g, 5, 21 + itemList.getCursorIndex());
				}
				for (int i = 0; i < visible; i++) {
					gemTarget = itemList.getItem(i + itemList.getScrollOffset());
					short[] bounds = UiLayout.getBounds(5, 6 + (i << 1));
					int textWidth = TextRenderer.drawFitted(g, SLOT_NAMES[i], 36, bounds, bounds[2] - 30);
					textWidth += 3;
					bounds[0] += textWidth;
					bounds[2] -= textWidth;
					if (gemTarget == null) {
						TextRenderer.drawMarquee(g, "Ch\u01b0a c\u00f3", 40, bounds);
					} else {
						TextRenderer.drawMarquee(g, gemTarget.getName(), 40, bounds);
						placeIcon(5, 5 + (i << 1), gemTarget.getIconId());
						MainCanvas.drawSprite(g, icon);
						icon = null;
					}
				}
				if ((gemTarget = itemList.getSelected()) != null) {
					for (int i = 0; i < gemTarget.slots.length; i++) {
						placeIcon(5, i + 11, Item.getMaterialIcon((short) 1, gemTarget.slots[i]));
						MainCanvas.drawSprite(g, icon);
						icon = null;
						short[] bounds = UiLayout.getBounds(5, i + 15);
						TextRenderer.drawMarquee(g, Item.getMaterialName((short) 1, gemTarget.slots[i]), 36, bounds);
					}
					return;
				}
				break;
			}
			case 1: {
				drawPanel(g, 5);
				drawPanel(g, 10);
				if (gemTarget != null) {
					for (int i = 0; i < gemTarget.slots.length; i++) {
						// Locked slots (-2) get no highlight or icon, but their name is still
						// drawn.
						if (gemTarget.slots[i] != -2) {
							UiLayout.drawSelectedItem(g, 10, i + 3);
							placeIcon(10, i + 3, Item.getMaterialIcon((short) 1, gemTarget.slots[i]));
							MainCanvas.drawSprite(g, icon);
							icon = null;
						}
						short[] bounds = UiLayout.getBounds(10, i + 7);
						TextRenderer.drawMarquee(g, Item.getMaterialName((short) 1, gemTarget.slots[i]), 36, bounds);
					}
				}
				UiLayout.drawSelectedItem(g, 10, 13 + menuIndex);
				Animation.frames = GameData.sheets;
				short[] bounds = UiLayout.getBounds(10, 2);
				// Avatar is drawn bottom-centred in layout item 2, and the returned frame is kept
				// for the next call.
				avatarFrame = player.avatar.draw(g, avatarFrame, bounds[0] + (bounds[2] >> 1) - UiLayout.offsetX,
						bounds[1] + bounds[3] - UiLayout.offsetY, player.avatarAction);
				if (confirmDestroyGem) {
					GameUtil.drawDialog(g, "Nh\u1ea5t \u0111\u1ecbnh ph\u00e1 h\u1ee7y b\u1ea3o th\u1ea1ch sao?",
							"X\u00e1c nh\u1eadn", "Tr\u1edf v\u1ec1", 14089984);
					return;
				}
				if (slotLocked) {
					GameUtil.drawDialog(g, "Hang n\u00e0y ch\u01b0a m\u1edf \u0111\u01b0\u1ee3c!", null,
							"Tr\u1edf v\u1ec1", 14089984);
					return;
				}
				break;
			}
			case 2: {
				drawPanel(g, 5);
				drawPanel(g, 11);
				int visible = Math.min(itemList.getPageSize(), itemList.getItemCount());
				// Called without a count check because drawScrollBar itself returns when the list
				// fits, including when it is empty.
				drawScrollBar(g, 11, 17, itemList.getItemCount(), itemList.getPageSize(), itemList.getAbsoluteIndex());
				if (itemList.getItemCount() > 0) {
					UiLayout.drawSelectedItem(g, 11, 7 + itemList.getCursorIndex());
				}
				if (visible != 0) {
					for (int i = 0; i < visible; i++) {
						Item item = itemList.getItem(i + itemList.getScrollOffset());
						short[] bounds = UiLayout.getBounds(11, 11 + (i << 1));
						int textWidth = TextRenderer.drawFitted(g, item.getName(), 36, bounds, bounds[2] - 40);
						textWidth += 3;
						bounds[0] += textWidth;
						bounds[2] -= textWidth;
						TextRenderer.drawMarquee(g, item.getCount() + "", 40, bounds);
						placeIcon(11, 10 + (i << 1), item.getIconId());
						MainCanvas.drawSprite(g, icon);
						icon = null;
					}
				} else {
					TextRenderer.drawMarquee(g, "Kh\u00f4ng \u0111\u1ee7 b\u1ea3o th\u1ea1ch", 33,
							UiLayout.getBounds(11, 13));
				}
				if (itemList.getSelected() != null) {
					UiLayout.drawTextItem(g, itemList.getSelected().getDescription(), 11, 16, 0, 14089984, -1, 16);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Draws four rows from achievementScroll with a done or not-done suffix from
	 * Achievements.unlocked, then the condition and reward of the cursor row; the scroll bar
	 * assumes 10 entries with 4 visible.
	 */
	private static void drawAchievements(Graphics g) {
		drawPanel(g, 6);
		drawScrollBar(g, 6, 16, 10, 4, achievementScroll);
		UiLayout.drawSelectedItem(g, 6, 6 + menuIndex);
		for (int i = 0; i < 4; i++) {
			int index;
			achievementText = Achievements.getTitle((byte) (index = i + achievementScroll));
			short[] bounds = UiLayout.getBounds(6, i + 11);
			TextRenderer.drawMarquee(g, achievementText
					+ (Achievements.unlocked[index] ? "(\u0111\u00e3 h.th\u00e0nh)" : "(ch\u01b0a h.th\u00e0nh)"), 36,
					bounds);
		}
		achievementText = "\u0110i\u1ec1u ki\u1ec7n ho\u00e0n th\u00e0nh: "
				+ Achievements.getDescription((byte) (achievementScroll + menuIndex)) + "&ph\u1ea7n th\u01b0\u1edfng: "
				+ Achievements.getReward((byte) (achievementScroll + menuIndex));
		UiLayout.drawTextItem(g, achievementText, 6, 15, 20, 62203, -1, 0);
	}

	public static void drawHelp(Graphics g) {
		drawPanel(g, 17);
	}

	/**
	 * Highlights the entry at menuIndex and labels the three STORE_OPTIONS rows.
	 */
	private static void drawStoreMenu(Graphics g) {
		drawPanel(g, 25);
		UiLayout.drawSelectedItem(g, 25, 4 + menuIndex);
		for (int i = 0; i < STORE_OPTIONS.length; i++) {
			UiLayout.drawTextItem(g, STORE_OPTIONS[i], 25, i + 8, 17, 14089984, -1, 0);
		}
	}
}
