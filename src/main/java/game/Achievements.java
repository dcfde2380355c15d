/*
 * Tracks fourteen achievements, whose ids index unlocked, descriptions and the reward switch.
 * Values arrive through addProgress or direct checkMilestones calls. Each value is compared with
 * per-category thresholds, and unlock is called for every threshold reached. unlock sets the flag
 * once, applies the reward and shows a floating message. Each description holds title, condition
 * and reward text separated by "|" and "||", which the three getters cut apart.
 */
package game;

import unnamed.Player;

public final class Achievements {
    /**
     * Running totals for addProgress; slot 0 feeds the category 0 checks and slot 1 the category 2
     * checks, and no other slot is written here.
     */
    public static int[] progress = new int[4];
    /**
     * One flag per achievement id; once it is true, unlock skips that id and applyReward may act
     * on it.
     */
    public static boolean[] unlocked = new boolean[14];
    /**
     * The order must match the ids used in checkMilestones and applyReward; each entry is
     * title|condition||reward, so a title may not contain '|'.
     */
    private static String[] descriptions = {
            "Người mới chơi|Chơi khoảng 15 phút trở lên||Kim tiền +1000",
            "Người chơi mức trung bình|Chơi khoảng 2h trở lên||Kim tiền +1000",
            "Người chơi lâu|Chơi từ 5h trở lên||Kim tiền +5000",
            "Người chơi ruột|Chơi từ 20h trở lên||Kim tiền +10000",
            "Tân nhân vương|Cấp bậc đạt cấp 10||Thương hại +5",
            "Sơ học giả|Độ thuần thục đạt 100 trở lên||Lực công kích +3",
            "Nhập môn học đồ|Độ thuần thục đạt 150 trở lên||Lực công kích +10",
            "Đả tạo đại sư|Độ thuần thục đạt 200 trở lên||Lực công kích +20",
            "Cao thủ|Độ thuần thục đạt 250 trở lên||Kim tiền +3000",
            "Vệ đạo giả|Giết địch 100 trở lên||Pháp lực +10",
            "Trừ ma giả|Giết địch 1000 trở lên||Sinh mạng +50",
            "Đồ ma giả|Giết địch 3000 trở lên||Pháp lực +50 sinh mạng +100",
            "Lược hữu phú dư|Kim tiền đạt 10000 trở lên||Lực công kích +10",
            "Tài phú chí tôn|Kim tiền đạt 50000 trở lên||Pháp lực +100 Sinh mạng +100"
    };

    /**
     * Always returns false. Slot 0 is checked as category 0 and slot 1 as category 2; any other
     * index changes nothing.
     */
    public static boolean addProgress(byte index, int amount) {
        switch (index) {
            case 0:
                progress[index] += amount;
                checkMilestones(MainCanvas.player, (byte) 0, progress[index]);
                return false;
            case 1:
                progress[index] += amount;
                checkMilestones(MainCanvas.player, (byte) 2, progress[index]);
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns true only the first time an id is unlocked. The flag is set before applyReward
     * because applyReward acts only on ids already unlocked.
     */
    private static boolean unlock(Player player, byte id) {
        if (unlocked[id]) {
            return false;
        } else {
            unlocked[id] = true;
            applyReward(player, id);
            player.addFloatText(0, "Thành tựu:" + getTitle(id), (byte) 1);
            return true;
        }
    }

    private static void applyReward(Player player, byte id) {
        // Needs the flag set and a non-null player; ids 0 to 3 and 8 add experience, id 4 changes
        // nothing, and the rest add to stats slots 1, 3 or 4.
        if (unlocked[id] && player != null) {
            switch (id) {
                case 0:
                    player.addExperience(1000);
                    break;
                case 1:
                    player.addExperience(1000);
                    break;
                case 2:
                    player.addExperience(5000);
                    break;
                case 3:
                    player.addExperience(10000);
                    break;
                case 4:
                    break;
                case 5:
                    player.stats[4] += 3;
                    break;
                case 6:
                    player.stats[4] += 10;
                    break;
                case 7:
                    player.stats[4] += 20;
                    break;
                case 8:
                    player.addExperience(3000);
                    break;
                case 9:
                    player.stats[3] += 10;
                    break;
                case 10:
                    player.stats[1] += 50;
                    break;
                case 11:
                    player.stats[3] += 50;
                    player.stats[1] += 100;
                    break;
                case 12:
                    player.stats[4] += 10;
                    break;
                case 13:
                    player.stats[3] += 100;
                    player.stats[1] += 100;
            }
        }
    }

    /**
     * Text before the first '|', so "A|B||C" gives "A".
     */
    public static String getTitle(byte id) {
        int end = descriptions[id].indexOf("|");
        return descriptions[id].substring(0, end);
    }

    /**
     * From after the first '|' up to the '||', so "A|B||C" gives "B".
     */
    public static String getDescription(byte id) {
        int start = descriptions[id].indexOf("|") + 1;
        int end = descriptions[id].indexOf("||");
        return descriptions[id].substring(start, end);
    }

    /**
     * Everything after '||', so "A|B||C" gives "C".
     */
    public static String getReward(byte id) {
        int start = descriptions[id].indexOf("||") + 2;
        int end = descriptions[id].length();
        return descriptions[id].substring(start, end);
    }

    /**
     * Re-applies only the stat rewards (ids 4 to 7 and 9 to 13) of achievements already unlocked
     * and skips the experience rewards; ids not yet unlocked are ignored by applyReward.
     */
    public static void applyUnlockedRewards(Player player) {
        applyReward(player, (byte) 5);
        applyReward(player, (byte) 6);
        applyReward(player, (byte) 7);
        applyReward(player, (byte) 9);
        applyReward(player, (byte) 10);
        applyReward(player, (byte) 11);
        applyReward(player, (byte) 12);
        applyReward(player, (byte) 13);
        applyReward(player, (byte) 4);
    }

    public static void checkMilestones(Player player, byte id, int value) {
        // Outside states 4 and 24 the value is ignored, so nothing unlocks until a later call made
        // in one of those states.
        if (MainCanvas.state == 4 || MainCanvas.state == 24) {
            switch (id) {
                case 0:
                    // The thresholds are multiples of 3600000, so value is counted in
                    // milliseconds, and 900000 is 15 minutes. This category unlocks on
                    // MainCanvas.player, not on the player argument.
                    if (value >= 3600000 * 20) {
                        unlock(MainCanvas.player, (byte) 3);
                    }

                    if (value >= 3600000 * 5) {
                        unlock(MainCanvas.player, (byte) 2);
                    }

                    if (value >= 3600000 * 2) {
                        unlock(MainCanvas.player, (byte) 1);
                    }

                    if (value >= 900000) {
                        unlock(MainCanvas.player, (byte) 0);
                    }
                    break;
                case 1:
                    // Checked from highest to lowest; unlock skips ids already set, so a first
                    // value of 210 unlocks 7, 6 and 5 together, and later calls add nothing new.
                    if (value >= 250) {
                        unlock(player, (byte) 8);
                    }

                    if (value >= 200) {
                        unlock(player, (byte) 7);
                    }

                    if (value >= 150) {
                        unlock(player, (byte) 6);
                    }

                    if (value >= 100) {
                        unlock(player, (byte) 5);
                    }
                    break;
                case 2:
                    // A value of 1500 reaches ids 10 and 9 but not 11.
                    if (value >= 3000) {
                        unlock(player, (byte) 11);
                    }

                    if (value >= 1000) {
                        unlock(player, (byte) 10);
                    }

                    if (value >= 100) {
                        unlock(player, (byte) 9);
                    }
                    break;
                case 3:
                    if (value >= 50000) {
                        unlock(player, (byte) 13);
                    }

                    if (value >= 10000) {
                        unlock(player, (byte) 12);
                    }
                    break;
                case 4:
                    if (value >= 10) {
                        unlock(player, (byte) 4);
                    }
                    break;
            }
        }
    }

}
