package unnamed;

/* Cờ toàn cục của kịch bản; flags[10] != 0: chưa thể dùng Hồi Thành Quyển. */
public final class FlagTable {
	public static short[] flags = new short[16];

	// các nhiệm vụ đã nhận mà chưa giao
	public static int[] getQuestIds() {
		int[] ids = new int[ItemTable.entries.length];
		int count = 0;
		for (int i = 0; i < QuestGroup.groups.length; i++) {
			if (QuestGroup.groups[i] == null) {
				continue;
			}
			for (int j = 0; j < QuestGroup.groups[i].count; j++) {
				ItemTable.Entry entry = ItemTable.entries[QuestGroup.groups[i].entries[j]];
				if (entry.state > 0 && entry.state < 100) {
					ids[count++] = QuestGroup.groups[i].entries[j];
				}
			}
		}
		int[] result = new int[count];
		System.arraycopy(ids, 0, result, 0, count);
		return result;
	}
}
