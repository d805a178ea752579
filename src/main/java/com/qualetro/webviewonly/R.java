package com.qualetro.webviewonly;

public final class R {
    private R() {}

    public static final class drawable {
        public static int action_button_background = 2131230799;
        public static int app_icon = 2131230800;
        public static int browser_item_selector = 2131230801;
        public static int player_logo_square = 2131230903;
        public static int wemenu_logo = 2131230907;

        private drawable() {}
    }

    public static final class id {
        public static int optimize_folder_button = 2131361965;
        public static int player_view = 2131361967;
        public static int video_list = 2131362037;
        public static int browser_panel = 2131361859;
        public static int browser_title = 2131361860;
        public static int browser_hint = 2131361858;
        public static int row_title = 2131361977;
        public static int row_details = 2131361975;
        public static int row_preview = 2131361976;
        public static int row_actions = 2131361974;

        private id() {}
    }

    public static final class layout {
        public static int player_activity_main = 2131558446;
        public static int browser_row = 2131558428;

        private layout() {}
    }


    public static final class string {
        public static int app_name = 2131755036;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820549;
        public static int Theme_WeMenuPlayer = 2131820843;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {}
    }
}
