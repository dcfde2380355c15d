package unnamed;

/* Bảng vật phẩm: loại 0 = trang bị, loại 1 = vật phẩm (thuốc, quyển, tài liệu, bảo thạch), loại 2 = kỹ năng.
   Cột 0 của equipStats/itemStats/skillStats là biểu tượng (0..7). */
public final class StatTable {
	// trang bị: {tên, miêu tả (không dùng), ghi chú hiệu quả}
	public static String[][] equipNames = {
		{"Kiếm Gỗ", "", ""},
		{"Kiếm Sắt", "", "Hút sinh mạng005000020"},
		{"Giáp Da", "", ""},
		{"Nhẫn Đồng", "", ""},
		{"Kiếm Thép", "", "Mục tiêu chảy máu005060030"}
	};
	// {biểu tượng, giá, cấp bậc cần, vị trí (0 vũ khí, 1 giáp, 4 trang sức), bộ (999 = không)}
	public static short[][] equipStats = {
		{0, 50, 1, 0, 999},
		{0, 300, 1, 0, 999},
		{1, 200, 1, 1, 999},
		{2, 250, 1, 4, 999},
		{0, 800, 3, 0, 999}
	};
	public static short[][] baseStats = {
		{0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0},
		{0, 20, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 25, 0, 2, 0, 0, 0, 0, 0}
	};

	// vật phẩm: 0-2 hồi huyết, 3-4 hồi ma, 5 Hồi Thành Quyển, 6 và 20 phương thuốc (ghi chú "M" + nhóm),
	// 7-16 hàng trao đổi, 17-19 đá đục lỗ (vũ khí, giáp, trang sức; Item.getSocketMaterialId), 21-31 bảo thạch khảm
	public static String[][] itemNames = {
		{"Tiểu Hồi Huyết Dược", "Hồi phục 50 sinh mạng", "REHP"},
		{"Trung Hồi Huyết Dược", "Hồi phục 150 sinh mạng", "REHP"},
		{"Đại Hồi Huyết Dược", "Hồi phục 400 sinh mạng", "REHP"},
		{"Tiểu Hồi Ma Dược", "Hồi phục 30 ma pháp", "REMP"},
		{"Đại Hồi Ma Dược", "Hồi phục 120 ma pháp", "REMP"},
		{"Hồi Thành Quyển", "Trở về thành", ""},
		{"Phương thuốc Kiếm Thép", "Kiếm Sắt, 3 Da Sói và 3 Quặng Sắt hợp thành Kiếm Thép", "M01"},
		{"Da Sói", "Hàng trao đổi", ""},
		{"Xương Thú", "Hàng trao đổi", ""},
		{"Lông Vũ", "Hàng trao đổi", ""},
		{"Nanh Độc", "Hàng trao đổi", ""},
		{"Vảy Rắn", "Hàng trao đổi", ""},
		{"Sừng Trâu", "Hàng trao đổi", ""},
		{"Quặng Sắt", "Hàng trao đổi", ""},
		{"Gỗ Quý", "Hàng trao đổi", ""},
		{"Tơ Nhện", "Hàng trao đổi", ""},
		{"Ngọc Trai", "Hàng trao đổi", ""},
		{"Hồng Hổ Phách", "Đục lỗ vũ khí", ""},
		{"Lam Mã Não", "Đục lỗ giáp", ""},
		{"Hắc Diệu Thạch", "Đục lỗ trang sức", ""},
		{"Phương thuốc Lam Bảo Thạch", "3 Hồng Bảo Thạch, 3 Tơ Nhện và 3 Ngọc Trai hợp thành Lam Bảo Thạch", "M02"},
		{"Hồng Bảo Thạch", "Công kích + 3", ""},
		{"Lam Bảo Thạch", "Phòng ngự + 3", ""},
		{"Lục Bảo Thạch", "Sinh mạng + 30", ""},
		{"Tử Bảo Thạch", "Ma pháp + 20", ""},
		{"Hoàng Bảo Thạch", "Bạo kích + 2%", ""},
		{"Huyết Tinh Thạch", "Hút sinh mạng", "Hút sinh mạng005000020"},
		{"Hôn Mê Thạch", "Mục tiêu hôn mê", "Mục tiêu hôn mê001030010"},
		{"Phá Giáp Thạch", "Mục tiêu phá vỡ", "Mục tiêu phá vỡ010060020"},
		{"Kinh Nghiệm Thạch", "Đạt được kinh nghiệm", "Đạt được kinh nghiệm010000100"},
		{"Kim Tiền Thạch", "Đạt được kim tiền", "Đạt được kim tiền010000100"},
		{"Tài Vận Thạch", "Vật phẩm đạt được", "Vật phẩm đạt được005000100"}
	};
	// {biểu tượng, giá, 0, loại (0 dùng được, 1 tài liệu, 4 bảo thạch, 3 và 2 phương thuốc)}
	public static short[][] itemStats = {
		{1, 20, 0, 0}, {1, 60, 0, 0}, {1, 150, 0, 0},
		{2, 20, 0, 0}, {2, 80, 0, 0},
		{3, 50, 0, 0},
		{3, 500, 0, 3},
		{4, 10, 0, 1}, {4, 10, 0, 1}, {4, 12, 0, 1}, {4, 12, 0, 1}, {4, 15, 0, 1},
		{4, 15, 0, 1}, {4, 20, 0, 1}, {4, 20, 0, 1}, {4, 25, 0, 1}, {4, 30, 0, 1},
		{5, 100, 0, 1}, {5, 100, 0, 1}, {5, 100, 0, 1},
		{3, 300, 0, 2},
		{6, 200, 0, 4}, {6, 200, 0, 4}, {6, 200, 0, 4}, {6, 200, 0, 4}, {6, 200, 0, 4},
		{7, 400, 0, 4}, {7, 400, 0, 4}, {7, 400, 0, 4}, {7, 400, 0, 4}, {7, 400, 0, 4}, {7, 400, 0, 4}
	};
	// thuốc: [0] hồi huyết, [2] hồi ma; bảo thạch: cộng vào trang bị; phương thuốc: [10] độ thuần thục nhận, [11] cần
	public static short[][] itemBonus = {
		{50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 120, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 10},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0},
		{0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0},
		{0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
	};

	// kỹ năng: 0 và 1 là hai kỹ năng ban đầu, 2 và 3 là tầng tiếp theo của chúng
	public static String[][] skillNames = {
		{"Kiếm Khí", "Phóng kiếm khí công kích kẻ địch", ""},
		{"Hộ Thể", "Tăng phòng ngự", ""},
		{"Kiếm Khí Tầng 2", "Kiếm khí mạnh hơn", ""},
		{"Hộ Thể Tầng 2", "Phòng ngự mạnh hơn", ""}
	};
	// {biểu tượng, loại, kỹ năng tầng tiếp theo (-1 = không có), 0, 0, 0, cấp tối đa}
	public static short[][] skillStats = {
		{6, 0, 2, 0, 0, 0, 5},
		{7, 0, 3, 0, 0, 0, 5},
		{6, 0, -1, 0, 0, 0, 10},
		{7, 0, -1, 0, 0, 0, 10}
	};
	public static short[][] skillBase = {
		{0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0}
	};

	// nhóm: 0 = hàng của cửa hàng; 1 và 2 = phương thuốc (cặp đầu tiên là thành phẩm, còn lại là ba tài liệu)
	public static short[][] equipIds = {
		{2, 3},
		{4, 1},
		{}
	};
	public static short[][] itemIds = {
		{0, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21},
		{7, 13},
		{22, 21, 15, 16}
	};
	public static short[][] skillIds = {
		{},
		{},
		{}
	};
	// {tên nhóm, "0" = trang bị trước, khác = vật phẩm trước}
	public static String[][] groupFlags = {
		{"Cửa hàng", "0"},
		{"Kiếm Thép", "0"},
		{"Lam Bảo Thạch", "1"}
	};
}
