/*
 * Holds fixed Vietnamese interface text as compile-time constants in one object, grouped by
 * screen: main menu, statistics, game controls, win message, settings, feedback and help. Every
 * member is a const val, so each use is inlined where it is read, and there is no state and no
 * initialization order to manage.
 */
package com.brarevel.vn.ui

/**
 * Vietnamese UI copy. User-facing text lives here.
 */
object T {
    const val appName = "Solitaire 3 in 1"
    /**
     * The tagline reads roughly "three classic solitaire styles · play offline", with a middle dot
     * separating its two phrases.
     */
    const val tagline = "Ba kiểu xếp bài cổ điển · Chơi offline"

    // Main menu
    const val play = "Chơi"
    const val playNow = "Chơi ngay"
    const val klondike = "Klondike"
    const val spider = "Spider"
    const val freecell = "FreeCell"
    /**
     * These descriptions state the column counts for each variant: 7 for Klondike, 10 for Spider
     * and 8 for FreeCell.
     */
    const val klondikeDesc = "7 cột · Rút 1 hoặc 3 lá · Luật cổ điển"
    const val spiderDesc = "10 cột · Gom đủ bộ K đến A để gỡ"
    const val freecellDesc = "8 cột · 4 ô trống · Mọi lá đều mở"
    const val continueGame = "Tiếp tục ván đang chơi"
    const val daily = "Thử thách hôm nay"
    const val dailyDesc = "Một ván Klondike mỗi ngày, giống nhau cho mọi người"
    const val close = "Đóng"
    const val settings = "Cài đặt"
    const val help = "Hướng dẫn"
    const val stats = "Thống kê"

    // Statistics screen
    const val played = "Đã chơi"
    const val won = "Thắng"
    const val streak = "Chuỗi thắng"
    const val bestTime = "Thời gian tốt nhất"
    const val noBest = "Chưa có"

    // Game chrome
    const val newGame = "Ván mới"
    const val playAgain = "Chơi ván mới"
    const val undo = "Hoàn tác"
    const val hint = "Gợi ý"
    const val autoFinish = "Hoàn tất"
    const val back = "Quay lại"
    const val moves = "Nước đi"
    /**
     * These two labels name the draw-three and draw-one modes, while draw3 below labels the
     * Klondike setting itself.
     */
    const val draw3On = "Rút 3 lá"
    const val draw3Off = "Rút 1 lá"

    // Win
    const val winTitle = "Chúc mừng!"
    const val winBody = "Bạn đã xếp xong toàn bộ 52 lá."
    const val time = "Thời gian"

    // Settings dialog
    const val draw3 = "Rút 3 lá (Klondike)"
    const val suits = "Số chất (Spider)"
    const val oneSuit = "1 chất (dễ)"
    const val twoSuits = "2 chất (vừa)"
    const val fourSuits = "4 chất (khó)"
    const val bigText = "Chữ lớn"
    /**
     * Joining two string literals with + still yields a compile-time constant, so const val is
     * allowed here.
     */
    const val dataNote = "Ứng dụng chơi hoàn toàn offline. Không xin quyền nào," +
        " không gửi dữ liệu ra ngoài."

    // Conditions / feedback
    const val needStock = "Cột trống phải được lấp đầy trước khi chia thêm bài"
    const val completed = "Đã gỡ"
    const val stockLeft = "Còn lại"

    // Help dialog
    const val resumeDesc = "Ván đang chơi dở"
    const val tutorial = "Cách chơi"
    const val howToPlay = "Cách chơi: bấm vào lá bài để chọn, sau đó bấm vào cột đích để đưa bài sang.\n" +
        "Bấm lại vào lá đang chọn để bỏ chọn."
    /**
     * The rule texts put a blank line (\n\n) after the goal sentence, then one "• " bullet per
     * line.
     */
    const val klondikeRules = "Mục tiêu: đưa cả 52 lá về 4 cọc, mỗi cọc một chất, xếp từ A đến K.\n\n" +
        "• 7 cột bài xếp giảm dần và xen kẽ màu đỏ/đen.\n" +
        "• Cột trống chỉ nhận lá K.\n" +
        "• Bấm vào bộ bài để rút. Khi hết bài, bấm lần nữa để xếp lại.\n" +
        "• Có thể rút 1 lá hoặc 3 lá, đổi trong Cài đặt."
    /**
     * The goal counts eight same-suit K→A runs, and dealing adds one card to each of the 10
     * columns.
     */
    const val spiderRules = "Mục tiêu: gom đủ 8 bộ K→A cùng chất để gỡ khỏi bàn.\n\n" +
        "• 10 cột bài. Lá xếp giảm dần, không cần cùng chất.\n" +
        "• Chỉ di chuyển được một dãy cùng chất liền nhau.\n" +
        "• Bấm bộ bài để chia thêm 10 lá (mỗi cột 1 lá).\n" +
        "• Cột trống nhận mọi lá bài.\n" +
        "• Muốn dễ hơn: chọn 1 chất trong Cài đặt."
    const val freecellRules = "Mục tiêu: đưa cả 52 lá về 4 cọc, mỗi cọc một chất, từ A đến K.\n\n" +
        "• 8 cột bài, tất cả lá đều mở sẵn.\n" +
        "• 4 ô trống, mỗi ô chứa được 1 lá.\n" +
        "• Xếp giảm dần và xen kẽ màu đỏ/đen."
    const val noMove = "Không còn nước đi nào"
    const val noHint = "Chưa tìm được nước đi gợi ý"
    const val nothingToUndo = "Không còn gì để hoàn tác"
}
