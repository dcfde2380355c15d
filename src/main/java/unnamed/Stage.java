package unnamed;

/* Bảng nhân vật: đường cong trưởng thành, trang bị ban đầu, kỹ năng ban đầu, trang bị được phép dùng. */
public final class Stage {
	// [đường cong][thuộc tính 0..11][hệ số bậc 3, bậc 2, bậc 1, hằng số] (x100), với L = cấp - 1
	// 0 sinh mạng, 2 ma pháp, 4 công kích, 5 phòng ngự, 6 bạo kích, 11 kinh nghiệm lên cấp
	public static short[][][] growthTables = {
		{
			{0, 0, 2000, 10000},
			{0, 0, 0, 0},
			{0, 0, 1000, 5000},
			{0, 0, 0, 0},
			{0, 0, 300, 1000},
			{0, 0, 200, 500},
			{0, 0, 0, 500},
			{0, 0, 0, 0},
			{0, 0, 0, 0},
			{0, 0, 0, 0},
			{0, 0, 0, 0},
			{0, 1000, 2000, 10000}
		}
	};
	// trang bị ban đầu của nhân vật
	public static short[][] startItems = {{0}};
	// {chỉ số allowedItems, 0, 0, kỹ năng thứ nhất, 0, kỹ năng thứ hai}
	public static short[][] stageTable = {{0, 0, 0, 0, 0, 1}};
	public static short[][] allowedItems = {{0, 1, 2, 3, 4}};
}
