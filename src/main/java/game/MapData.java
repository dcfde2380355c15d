package game;

/* Các cảnh mà bản đồ (GameMenu, tùy chọn "Bản đồ") hiển thị: MainCanvas.showMap(maps[0]). */
public final class MapData {
	public static int[] maps = {0};
}
