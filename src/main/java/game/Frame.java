package game;

/* Nhóm hàng của cửa hàng đang mở (chỉ số vào StatTable.equipIds/itemIds/skillIds); MainCanvas đặt khi NPC mở cửa hàng. */
public final class Frame {
	public static byte category;

	public static byte getCategory() {
		return category;
	}
}
