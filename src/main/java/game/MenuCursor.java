package game;

import java.util.Enumeration;
import unnamed.Equipment;
import unnamed.Player;

public final class MenuCursor {

    public static MenuCursor instance = new MenuCursor();

    private static final byte[] pageSizes = {3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 3, 4, 7, 3, 3, 3, 3};

    private static byte[][] savedPositions = new byte[16][2];

    private int mode;

    private int scrollOffset;

    private int cursorIndex;

    private ObjectList items = new ObjectList(this, (byte) 0);

    private MenuCursor() {
    }

    public final boolean run() {
        int oldScrollOffset = this.scrollOffset;
        int oldCursorIndex = this.cursorIndex;

        if (Equipment.isKeyPressed(1)) {
            // Moving up
            if (this.cursorIndex > 0) {
                this.cursorIndex--;
            } else if (this.scrollOffset > 0) {
                this.scrollOffset--;
            } else {
                this.scrollOffset = Math.max(this.items.size() - pageSizes[this.mode], 0);
                this.cursorIndex = this.items.size() - this.scrollOffset - 1;
            }
        } else if (Equipment.isKeyPressed(2)) {
            // Moving down
            if (this.cursorIndex < pageSizes[this.mode] - 1 && this.cursorIndex < this.items.size() - 1) {
                this.cursorIndex++;
            } else if (this.scrollOffset < this.items.size() - pageSizes[this.mode]) {
                this.scrollOffset++;
            } else {
                this.cursorIndex = 0;
                this.scrollOffset = 0;
            }
        }

        return oldScrollOffset != this.scrollOffset || oldCursorIndex != this.cursorIndex;
    }

    public final void reloadItems() {
        this.items.clear();

        Player player = MainCanvas.player;

        switch (this.mode) {
            default:
                break;

            case 0: {
                // Equipment entries at key slots 20, 21 and 24
                this.items.add((Item) player.equipment.get(new StringBuffer().append(player.stats[20]).toString()));
                this.items.add((Item) player.equipment.get(new StringBuffer().append(player.stats[21]).toString()));
                this.items.add((Item) player.equipment.get(new StringBuffer().append(player.stats[24]).toString()));
                break;
            }

            case 1: {
                // Unequipped equipment of type 0
                this.items.add(null);
                Enumeration keys = MainCanvas.player.equipment.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if (((item = (Item) player.equipment.get(keys.nextElement())).getKind() == 0 && !player.isEquipped(item)) && Player.isSetMatch(item)) {
                        this.items.add(item);
                    }

                    System.out.println(item.getName());
                }
                break;
            }

            case 2: {
                // Unequipped equipment of type 1
                this.items.add(null);
                Enumeration keys = player.equipment.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if (((item = (Item) player.equipment.get(keys.nextElement())).getKind() == 1 && !player.isEquipped(item)) && Player.isSetMatch(item)) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 3: {
                // Unequipped equipment of type 4
                this.items.add(null);
                Enumeration keys = MainCanvas.player.equipment.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if (((item = (Item) player.equipment.get(keys.nextElement())).getKind() == 4 && !player.isEquipped(item)) && Player.isSetMatch(item)) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 4: {
                // Inventory items of type 0
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).getKind() == 0) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 5: {
                // All unequipped equipment
                if (MainCanvas.player.equipment == null) {
                    return;
                }

                Enumeration keys = MainCanvas.player.equipment.keys();

                while (keys.hasMoreElements()) {
                    Item item = (Item) player.equipment.get(keys.nextElement());

                    if (!player.isEquipped(item)) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 6: {
                // Inventory items of type 4
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).getKind() == 4) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 7: {
                // Inventory items of type 1
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).getKind() == 1) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 8: {
                // Items of the current category, filter 0
                Item[] filteredItems = Item.filterItems(Frame.getCategory(), (byte) 0);

                for (int i = 0; i < filteredItems.length; i++) {
                    this.items.add(filteredItems[i]);
                }
                break;
            }

            case 9: {
                // Items of the current category, filter 1
                Item[] filteredItems = Item.filterItems(Frame.getCategory(), (byte) 1);

                for (int i = 0; i < filteredItems.length; i++) {
                    this.items.add(filteredItems[i]);
                }
                break;
            }

            case 10: {
                // The player's skills
                for (int i = 0; i < player.skills.length; i++) {
                    this.items.add(player.skills[i]);
                }
                break;
            }

            case 12: {
                // The exchange goods (items 7-16)
                Item[] exchangeItems = Item.createExchangeItems();

                for (int i = 0; i < exchangeItems.length; i++) {
                    this.items.add(exchangeItems[i]);
                }
                break;
            }

            case 13: {
                // Inventory items of type 3
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).getKind() == 3) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 14: {
                // Inventory items of type 2
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).getKind() == 2) {
                        this.items.add(item);
                    }
                }
                break;
            }

            case 15: {
                // Inventory: stones (IDs 21-31)
                Enumeration keys = MainCanvas.player.inventory.keys();

                while (keys.hasMoreElements()) {
                    Item item;
                    if ((item = (Item) player.inventory.get(keys.nextElement())).state[1] >= 21 && item.state[1] <= 31) {
                        this.items.add(item);
                        System.out.println(new StringBuffer("LIST>> LIST_ITEM_STONE ADD >>").append(item.getName()).toString());
                    }
                }
                break;
            }
        }

        // Keep the cursor inside the reloaded list
        if (this.scrollOffset + this.cursorIndex >= this.items.size() - 1) {
            this.scrollOffset = Math.max(this.items.size() - pageSizes[this.mode], 0);
            this.cursorIndex = this.items.size() - this.scrollOffset - 1;
        }
    }

    public final void setMode(int newMode, boolean resetPosition) {
        savedPositions[this.mode][0] = (byte) this.scrollOffset;
        savedPositions[this.mode][1] = (byte) this.cursorIndex;
        this.mode = (byte) newMode;

        if (resetPosition) {
            this.cursorIndex = 0;
            this.scrollOffset = 0;
        } else {
            this.scrollOffset = savedPositions[this.mode][0];
            this.cursorIndex = savedPositions[this.mode][1];
        }

        this.reloadItems();
    }

    public final Item getSelected() {
        if (this.items.size() > 0) {
            return (Item) this.items.get(this.scrollOffset + this.cursorIndex);
        }

        return null;
    }

    public final int getAbsoluteIndex() {
        return this.scrollOffset + this.cursorIndex;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final int getCursorIndex() {
        return this.cursorIndex;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final Item getItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            return (Item) this.items.get(index);
        }

        System.out.println(new StringBuffer("List.elementAt(index), index illgal,index = ").append(index).toString());
        return null;
    }

    public final int getPageSize() {
        return pageSizes[this.mode];
    }

    public final void removeAt(int index) {
        ObjectList.removeAt(this.items, index);
    }

    public final void reset() {
        this.items.clear();
    }

    static int peekCursorIndex(MenuCursor menu) {
        return menu.cursorIndex;
    }

    static int peekScrollOffset(MenuCursor menu) {
        return menu.scrollOffset;
    }

    static int decrementScrollOffset(MenuCursor menu) {
        return menu.scrollOffset--;
    }

    static int decrementCursorIndex(MenuCursor menu) {
        return menu.cursorIndex--;
    }
}
