package unnamed;

/* Nhạc nền: GameMenu dừng khi mở menu và cho chạy lại khi đóng (nếu enabled). Trò chơi không có mã âm thanh. */
public final class ObjectPool {
	public static boolean enabled;
	public static boolean paused;

	public static void stop() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}
}
