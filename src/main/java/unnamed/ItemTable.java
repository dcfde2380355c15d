package unnamed;

/* Bảng nhiệm vụ (các nhiệm vụ của /bin/quest.bin). */
public final class ItemTable {
	public static final class Entry {
		public String name;
		public String description;
		// 0 chưa nhận, 1 đang làm, 99 đã xong chưa giao, 100 đã giao
		public short state;
		public short amount;

		Entry(String name, String description) {
			this.name = name;
			this.description = description;
		}
	}

	public static Entry[] entries = {
		new Entry("Diệt quái vật", "Đánh bại quái vật phía đông làng"),
		new Entry("Vũ khí mới", "Nhặt vũ khí quái vật làm rơi"),
		new Entry("Thu thập Da Sói", "Mang 3 Da Sói cho thợ rèn")
	};
}
