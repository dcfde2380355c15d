package unnamed;

/* Bảng nhiệm vụ (các nhiệm vụ của /bin/quest.bin). */
public final class ItemTable {
	public static final class Entry {
		public String name;
		public String description;
		public String reward;
		// 0 chưa nhận, 1 đang làm, 99 đã xong chưa giao, 100 đã giao
		public short state;

		Entry(String name, String description, String reward) {
			this.name = name;
			this.description = description;
			this.reward = reward;
		}
	}

	public static Entry[] entries = {
		new Entry("Diệt quái vật", "Đánh bại quái vật phía đông làng", "Kinh nghiệm +100"),
		new Entry("Vũ khí mới", "Nhặt vũ khí quái vật làm rơi", "Kim tiền +200"),
		new Entry("Thu thập Da Sói", "Mang 3 Da Sói cho thợ rèn", "Độ thuần thục +5")
	};
}
