package game;

/* Các điểm thu phí SMS 0..6: 0 kích hoạt trò chơi, 1 bản đầy đủ (cửa hàng), 4 kim tiền, 5 độ thuần thục, 6 tăng 1 cấp. */
public final class GameEngine {
	public static boolean[] enabled = {true, true, true, true, true, true, true};
	// điều dịch vụ thanh toán đã báo: điểm đã trả tiền
	public static boolean[] cleared = new boolean[7];
	// số lần mua thành công của mỗi điểm
	static int[] counts = new int[7];

	static int[] verifyEntry(int n) {
		enabled = new boolean[n];
		cleared = new boolean[n];
		counts = new int[n];
		for (int i = 0; i < n; i++) {
			enabled[i] = true;
		}
		return counts;
	}

	static void enterStage(byte id, boolean forced) {
		PurchaseScreen.open(id, forced);
	}
}
