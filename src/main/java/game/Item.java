/*
 * Represents one inventory entry, either equipment, a consumable item or a skill, as a short array
 * whose first two entries choose a row of the StatTable tables; most getters switch on that type
 * to read the matching table. Equipment also keeps its own stat copy, four gem slots and an effect
 * table parsed from its note text. refreshBonuses rebuilds those stats and effects from the base
 * row, the upgrade level and the gems each time. Instances come from createItem (fresh, level 1)
 * or create (restored from saved arrays, which become the item's own storage).
 */
package game;

import unnamed.StatTable;

public final class Item {
    /**
     * Index 0 is the type (0 equipment, 1 item, 2 skill, as the table switches show), 1 the table
     * row, 2 the count, 3 the code, 4 the level, and 5 its cap checked by isSocketFull.
     */
    public short[] state = new short[6];
    /**
     * Twelve columns copied from a base row; for equipment every column is overwritten as base
     * plus bonus whenever bonuses are rebuilt.
     */
    public short[] stats = new short[12];
    /**
     * Indexed directly by level, so only levels 0 to 10 are valid; level 6 gives 50.
     */
    private static int[] successRates;
    private boolean idAssigned;
    /**
     * One row per effectNames entry with three bytes each; stays null for skills.
     */
    public byte[][] effectValues = null;
    /**
     * Gem item rows, -1 meaning empty; only equipment allocates slots.
     */
    public short[] slots = null;
    /**
     * The order here fixes the row of each effect in effectValues.
     */
    private static String[] effectNames;

    static {
        successRates = new int[]{100, 100, 90, 90, 90, 70, 50, 40, 30, 20, 20};
        effectNames = new String[]{"Hút sinh mạng", "Hút công kích", "Phòng ngự miễn thương", "Mục tiêu hôn mê", "Mục tiêu chảy máu", "Mục tiêu phá vỡ", "Mục tiêu suy yếu", "Phụ thêm tổn thương", "Đạt được kinh nghiệm", "Đạt được kim tiền", "Vật phẩm đạt được"};
    }

    private Item() {
    }

    /**
     * Returns the table row for any type, not only for skills.
     */
    public final short getSkillIndex() {
        return this.state[1];
    }

    public final short getCount() {
        return this.state[2];
    }

    public final String getName() {
        switch(this.state[0]) {
            case 0:
                return StatTable.equipNames[this.state[1]][0];
            case 1:
                return StatTable.itemNames[this.state[1]][0];
            case 2:
                return StatTable.skillNames[this.state[1]][0];
            default:
                return "Không có tên";
        }
    }

    /**
     * For equipment, the text is built from the live stats, with '&' before each added line; only
     * positive columns 4, 5, 6, 1 and 3 appear, in that order.
     */
    public final String getDescription() {
        switch(this.state[0]) {
            case 0:
                StringBuffer buffer = new StringBuffer();
                // getStat reads the static table, so the required level ignores upgrades.
                buffer.append("Cần cấp bậc" + this.getStat(2));
                if(this.stats[4] > 0) {
                    buffer.append("&Công kích + " + this.stats[4]);
                }

                if(this.stats[5] > 0) {
                    buffer.append("&Phòng ngự + " + this.stats[5]);
                }

                if(this.stats[6] > 0) {
                    buffer.append("&Bạo kích + " + this.stats[6] + "%");
                }

                if(this.stats[1] > 0) {
                    buffer.append("&Sinh mạng + " + this.stats[1]);
                }

                if(this.stats[3] > 0) {
                    buffer.append("&Ma pháp + " + this.stats[3]);
                }

                return buffer.toString();
            case 1:
                return StatTable.itemNames[this.state[1]][1];
            case 2:
                return StatTable.skillNames[this.state[1]][1];
            default:
                return "Không có miêu tả";
        }
    }

    public final String getNote() {
        switch(this.state[0]) {
            case 0:
                return StatTable.equipNames[this.state[1]][2];
            case 1:
                return StatTable.itemNames[this.state[1]][2];
            case 2:
                return StatTable.skillNames[this.state[1]][2];
            default:
                return "Không có miêu tả";
        }
    }

    /**
     * Equipment adds 100 per level above 1, and selling divides by 5 with truncation: a base of
     * 500 at level 3 costs 700 and sells for 140. An unknown type gives -1, or 0 when selling.
     */
    public final short getPrice(boolean selling) {
        short price;
        switch(this.state[0]) {
            case 0:
                price = (short)(StatTable.equipStats[this.state[1]][1] + (this.state[4] - 1) * 100);
                break;
            case 1:
                price = StatTable.itemStats[this.state[1]][1];
                break;
            case 2:
                price = StatTable.skillStats[this.state[1]][6];
                break;
            default:
                price = -1;
        }

        return selling?(short)(price / 5):price;
    }

    public final short getKind() {
        switch(this.state[0]) {
            case 0:
                return StatTable.equipStats[this.state[1]][3];
            case 1:
                return StatTable.itemStats[this.state[1]][3];
            case 2:
                return StatTable.skillStats[this.state[1]][1];
            default:
                return -1;
        }
    }

    public final short getIconId() {
        switch(this.state[0]) {
            case 0:
                return StatTable.equipStats[this.state[1]][0];
            case 1:
                return StatTable.itemStats[this.state[1]][0];
            case 2:
                return StatTable.skillStats[this.state[1]][0];
            default:
                return -1;
        }
    }

    /**
     * Two different rows with the same display name also count as equal.
     */
    public final boolean equals(Object other) {
        if(other.getClass() != this.getClass()) {
            return false;
        } else {
            return this == other || this.getName().equals(((Item)other).getName());
        }
    }

    /**
     * Reads the static table row, not this item's adjusted stats.
     */
    public final short getStat(int column) {
        switch(this.state[0]) {
            case 0:
                return StatTable.equipStats[this.state[1]][column];
            case 1:
                return StatTable.itemStats[this.state[1]][column];
            case 2:
                return StatTable.skillStats[this.state[1]][column];
            default:
                return -1;
        }
    }

    /**
     * For type 1 this returns the StatTable row itself, shared by every item of that row, not a
     * copy.
     */
    public final short[] getStatArray() {
        switch(this.state[0]) {
            case 0:
                return this.stats;
            case 1:
                return StatTable.itemBonus[this.state[1]];
            case 2:
                return this.stats;
            default:
                return null;
        }
    }

    public static Item createItem(short type, short index) {
        if(index < 0 || type < 0) {
            return null;
        }

        Item item;
        (item = new Item()).state[0] = type;
        item.state[1] = index;
        // Code packs the type into the upper bits and the index into the lower 12 bits
        item.state[3] = (short) (type << 12 | index);
        switch(type) {
            case 0:
                System.arraycopy(StatTable.baseStats[item.state[1]], 0, item.stats, 0, item.stats.length);
                item.state[4] = 1;
                item.state[5] = 10;
                item.slots = new short[4];

                for(byte i = 0; i < item.slots.length; ++i) {
                    item.slots[i] = -1;
                }

                item.effectValues = parseEffects(type, index);
                break;
            case 1:
                item.effectValues = parseEffects(type, index);
                break;
            case 2:
                System.arraycopy(StatTable.skillBase[item.state[1]], 0, item.stats, 0, item.stats.length);
        }

        return item;
    }

    /**
     * The saved arrays are adopted, not copied, so later changes to this item also write into
     * them.
     */
    public static Item create(short[] savedState, short[] savedSlots) {
        if(savedState[1] < 0 || savedState[0] < 0) {
            return null;
        }

        Item item;
        (item = new Item()).state = savedState;
        switch(savedState[0]) {
            case 0:
                System.arraycopy(StatTable.baseStats[item.state[1]], 0, item.stats, 0, item.stats.length);
                // Slots and effectValues must be set before recalcStats, because refreshBonuses
                // reads the slots and writes the effect rows.
                item.slots = savedSlots;
                item.effectValues = parseEffects(savedState[0], savedState[1]);
                item.recalcStats();
                break;
            case 1:
                item.effectValues = parseEffects(savedState[0], savedState[1]);
                break;
            case 2:
                System.arraycopy(StatTable.skillBase[item.state[1]], 0, item.stats, 0, item.stats.length);
        }

        return item;
    }

    public final short getCode() {
        return this.state[3];
    }

    // Gem index of the upgrade material for this equipment's kind (GameMenu: 1 Lam Mã Não, 0 Hồng Hổ Phách, else Hắc Diệu Thạch); bag key is 0x1000|id
    public final short getSocketMaterialId() {
        switch(this.getKind()) {
            case 0:
                return 17;
            case 1:
                return 18;
            default:
                return 19;
        }
    }

    // Skill: the next level within this tier, then the next tier's id (StatTable.skillStats[.][2]); below 0 = maxed
    public final short getNextLevel() {
        // Example: at level 2 with column 6 equal to 5 this returns 3; at level 4 it returns the
        // next tier id.
        return this.state[4] + 1 < StatTable.skillStats[this.state[1]][6] ? (short)(this.state[4] + 1) : StatTable.skillStats[this.state[1]][2];
    }

    public static final boolean sameName(Item first, Item second) {
        return first.getName().equals(second.getName());
    }

    /**
     * Returns the ten consumables at rows 7 to 16.
     */
    public static final Item[] createExchangeItems() {
        int count = 0;
        Item[] items = new Item[10];

        for(short i = 0; i < 10; ++i) {
            items[count++] = createItem((short)1, (short)(i + 7));
        }

        return items;
    }

    /**
     * A group selects the id lists and a kind picks equipment, items or skills, each entry freshly
     * created; any other kind returns null.
     */
    public static final Item[] filterItems(byte group, byte kind) {
        int equipCount = StatTable.equipIds[group].length;
        int itemCount = StatTable.itemIds[group].length;
        int skillCount = StatTable.skillIds[group].length;
        int count = 0;
        switch(kind) {
            case 0:
                Item[] equips = new Item[equipCount];

                for(int i = 0; i < equipCount; ++i) {
                    equips[count++] = createItem((short)0, StatTable.equipIds[group][i]);
                }

                return equips;
            case 1:
                Item[] items = new Item[itemCount];

                for(int i = 0; i < itemCount; ++i) {
                    items[count++] = createItem((short)1, StatTable.itemIds[group][i]);
                }

                return items;
            case 2:
                Item[] skills = new Item[skillCount];

                for(int i = 0; i < skillCount; ++i) {
                    skills[count++] = createItem((short)2, StatTable.skillIds[group][i]);
                }

                return skills;
            default:
                return null;
        }
    }

    public final void addSocket() {
        ++this.state[4];
        this.recalcStats();
    }

    /**
     * The level is 1-based. For kind 0 (attack, column 4) and kind 1 (defence, column 5), the
     * bonus is 2 << (level - 2): level 2 gives 2 and level 5 gives 16. Level 1 shifts by -1, which
     * Java treats as 31, giving 0. For kind 4, column 6 gets (level - 1) * 2, or 25 when the level
     * equals the cap: level 4 with cap 10 gives 6. Other kinds get no bonus.
     */
    public final short[] computeBonus(short level) {
        --level;
        short[] bonus = new short[12];
        switch(this.getKind()) {
            case 0:
                bonus[4] = (short)(2 << level - 1);
                break;
            case 1:
                bonus[5] = (short)(2 << level - 1);
                break;
            case 4:
                if(level + 1 == this.state[5]) {
                    bonus[6] = 25;
                } else {
                    bonus[6] = (short)(level << 1);
                }
        }

        return bonus;
    }

    /**
     * Unlike getSocketMaterialId, kinds other than 0, 1 and 4 fall back to 17, not 19.
     */
    public final int getSpriteId() {
        int spriteId = 17;
        switch(this.getKind()) {
            case 0:
                spriteId = 17;
                break;
            case 1:
                spriteId = 18;
                break;
            case 4:
                spriteId = 19;
        }

        return spriteId;
    }

    public static int getSocketSuccessRate(int level) {
        return successRates[level];
    }

    public final int getNextTierId() {
        return this.state[0] != 2?-1:StatTable.skillStats[this.state[1]][2];
    }

    /**
     * Only the first call takes effect. createItem's packed code is not counted as assigned, so
     * the first call replaces it.
     */
    public final void setCode(int code) {
        if(!this.idAssigned) {
            this.idAssigned = true;
            this.state[3] = (short)code;
        }

    }

    /**
     * Sets each stat to base plus the level bonus, then refreshBonuses recomputes them together
     * with the gems.
     */
    private void recalcStats() {
        short[] bonus = this.computeBonus(this.state[4]);

        for(int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = (short)(StatTable.baseStats[this.state[1]][i] + bonus[i]);
        }

        this.refreshBonuses();
    }

    public final short getSocketCount() {
        return this.state[4];
    }

    public final boolean isSocketFull() {
        return this.state[4] == this.state[5];
    }

    /**
     * The static form of getIconId, taking a type and index pair such as those listed by
     * getRecipe.
     */
    public static short getMaterialIcon(short type, short index) {
        if(index < 0) {
            return -1;
        } else {
            switch(type) {
                case 0:
                    return StatTable.equipStats[index][0];
                case 1:
                    return StatTable.itemStats[index][0];
                case 2:
                    return StatTable.skillStats[index][0];
                default:
                    return -1;
            }
        }
    }

    /**
     * Index -1 and -2 give two different fixed placeholder texts, and a negative type gives null.
     */
    public static String getMaterialName(short type, short index) {
        if(type < 0) {
            return null;
        } else if(index == -1) {
            return "Chưa có gì";
        } else if(index == -2) {
            return "Không mở ra";
        } else {
            switch(type) {
                case 0:
                    return StatTable.equipNames[index][0];
                case 1:
                    return StatTable.itemNames[index][0];
                case 2:
                    return StatTable.skillNames[index][0];
                default:
                    return "Không có tên";
            }
        }
    }

    /**
     * Caps sums above 127 at 127; 100 plus 50 gives 127.
     */
    private static byte clampAdd(int value, int amount) {
        return (value += amount) > 127?(byte)127:(byte)value;
    }

    /**
     * Clears every effect row, starts the totals from the level bonus, and adds each filled slot's
     * itemBonus row and parsed effects. Each stat is then its base plus the total: base attack 10,
     * level 3 of kind 0 (+4) and a gem with 5 attack give 19.
     */
    public final void refreshBonuses() {
        byte index = (byte)(effectNames.length - 1);

        for(byte i = index; i >= 0; --i) {
            this.effectValues[i][0] = 0;
            this.effectValues[i][1] = 0;
            this.effectValues[i][2] = 0;
        }

        short[] gemTotals = this.computeBonus(this.state[4]);

        for(int slot = 0; slot < this.slots.length; ++slot) {
            if(this.slots[slot] >= 0) {
                for(index = (byte)(gemTotals.length - 1); index >= 0; --index) {
                    gemTotals[index] = (short)(gemTotals[index] + StatTable.itemBonus[this.slots[slot]][index]);
                }

                // The gem is read as a type 1 item by its row index, so its effect rows line up
                // with this item's.
                byte[][] gemEffects = parseEffects((short)1, this.slots[slot]);

                for(int effect = 0; effect < gemEffects.length; ++effect) {
                    this.effectValues[effect][0] = clampAdd(this.effectValues[effect][0], gemEffects[effect][0]);
                    this.effectValues[effect][1] = clampAdd(this.effectValues[effect][1], gemEffects[effect][1]);
                    this.effectValues[effect][2] = clampAdd(this.effectValues[effect][2], gemEffects[effect][2]);
                }
            }
        }

        for(index = (byte)(gemTotals.length - 1); index >= 0; --index) {
            this.stats[index] = (short)(StatTable.baseStats[this.state[1]][index] + gemTotals[index]);
        }

    }

    // Each effect name found in the note is followed by three 3-character numbers
    private static byte[][] parseEffects(short type, short index) {
        // Only the first occurrence of each name is used. The nine characters after it are read as
        // three signed 3-character numbers, so "010005020" gives 10, 5 and 20. Names that are
        // absent leave zeros, and non-numeric text throws NumberFormatException.
        String note;
        switch(type) {
            case 0:
                note = StatTable.equipNames[index][2];
                break;
            case 1:
                if((note = StatTable.itemNames[index][2]) == null) {
                    return null;
                }
                break;
            default:
                return null;
        }

        byte[][] effects = new byte[effectNames.length][3];

        for(byte effect = (byte)(effectNames.length - 1); effect >= 0; --effect) {
            int found;
            if((found = note.indexOf(effectNames[effect])) >= 0) {
                int pos = found + effectNames[effect].length();
                int start = pos;
                pos += 3;
                byte first = Byte.parseByte(note.substring(start, pos));
                start = pos;
                pos += 3;
                byte second = Byte.parseByte(note.substring(start, pos));
                start = pos;
                pos += 3;
                byte third = Byte.parseByte(note.substring(start, pos));
                effects[effect][0] = first;
                effects[effect][1] = second;
                effects[effect][2] = third;
            }
        }

        return effects;
    }

    /**
     * Stores only the gem's row index and leaves stats unchanged until refreshBonuses runs. A null
     * gem or an occupied slot returns false.
     */
    public final boolean insertGem(Item gem, byte slot) {
        if(gem == null) {
            return false;
        } else if(this.slots[slot] == -1) {
            this.slots[slot] = gem.state[1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * The group number is the text from just after the first 'M' up to index 3, so a note starting
     * "M12" gives group 12. If groupFlags[group][1] parses to 0, equipment pairs come first;
     * otherwise items come first.
     */
    public static short[] getRecipe(Item source)
    {
        String note = source.getNote();
        byte group = (byte) Integer.parseInt(note.substring(note.indexOf('M') + 1, 3));
        int order = Integer.parseInt(StatTable.groupFlags[group][1]);
        int equipCount = StatTable.equipIds[group].length;
        int itemCount = StatTable.itemIds[group].length;
        // Pairs of (type, index) for every entry of the group
        short[] list = new short[equipCount + itemCount << 1];

        int i;
        if(order == 0) {
            for(i = 0; i < equipCount; ++i) {
                list[i << 1] = 0;
                list[(i << 1) + 1] = StatTable.equipIds[group][i];
            }

            for(i = 0; i < itemCount; ++i) {
                // Item pairs start right after the equipment pairs.
                list[2 * (i + equipCount)] = 1;
                list[2 * (i + equipCount) + 1] = StatTable.itemIds[group][i];
            }
        } else {
            for(i = 0; i < itemCount; ++i) {
                list[i << 1] = 1;
                list[(i << 1) + 1] = StatTable.itemIds[group][i];
            }

            for(i = 0; i < equipCount; ++i) {
                list[2 * (i + itemCount)] = 0;
                list[2 * (i + itemCount) + 1] = StatTable.equipIds[group][i];
            }
        }

        return list;
    }
}
