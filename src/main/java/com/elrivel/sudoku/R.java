package com.elrivel.sudoku;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int badge_locked_bg = 2131034146;
        public static int badge_locked_stroke = 2131034147;
        public static int badge_unlocked_bg = 2131034148;
        public static int badge_unlocked_stroke = 2131034149;
        public static int bg_screen = 2131034150;
        public static int brand = 2131034151;
        public static int brand_dark = 2131034152;
        public static int brand_light = 2131034153;
        public static int divider = 2131034210;
        public static int easy = 2131034211;
        public static int hard = 2131034216;
        public static int ic_launcher_background = 2131034219;
        public static int medium = 2131034819;
        public static int pad_bg = 2131034877;
        public static int pad_ripple = 2131034878;
        public static int pad_stroke = 2131034879;
        public static int text_primary = 2131034900;
        public static int text_secondary = 2131034901;

        private color() {
        }
    }

    public static final class drawable {
        public static int badge_locked = 2131165305;
        public static int badge_unlocked = 2131165306;
        public static int bg_card = 2131165307;
        public static int ic_launcher_foreground = 2131165331;
        public static int pause_overlay = 2131165413;
        public static int table_cell = 2131165414;

        private drawable() {
        }
    }

    public static final class id {
        public static int badgesContainer = 2131230801;
        public static int board = 2131230807;
        public static int btnAchievements = 2131230810;
        public static int btnBack = 2131230811;
        public static int btnCheckUpdates = 2131230812;
        public static int btnContinue = 2131230813;
        public static int btnEasy = 2131230814;
        public static int btnErase = 2131230815;
        public static int btnHard = 2131230816;
        public static int btnHint = 2131230817;
        public static int btnMedium = 2131230818;
        public static int btnNotes = 2131230819;
        public static int btnNum1 = 2131230820;
        public static int btnNum2 = 2131230821;
        public static int btnNum3 = 2131230822;
        public static int btnNum4 = 2131230823;
        public static int btnNum5 = 2131230824;
        public static int btnNum6 = 2131230825;
        public static int btnNum7 = 2131230826;
        public static int btnNum8 = 2131230827;
        public static int btnNum9 = 2131230828;
        public static int btnPause = 2131230829;
        public static int btnRestart = 2131230830;
        public static int pauseOverlay = 2131231056;
        public static int tableContainer = 2131231132;
        public static int tvDifficulty = 2131231181;
        public static int tvMistakes = 2131231182;
        public static int tvSummary = 2131231183;
        public static int tvTimer = 2131231184;
        public static int tvVersion = 2131231185;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_achievements = 2131427356;
        public static int activity_game = 2131427357;
        public static int activity_main = 2131427358;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int achievements = 2131755035;
        public static int again = 2131755036;
        public static int app_name = 2131755038;
        public static int badges_title = 2131755040;
        public static int check_updates = 2131755057;
        public static int checking_updates = 2131755058;
        public static int col_avg = 2131755060;
        public static int col_best = 2131755061;
        public static int col_difficulty = 2131755062;
        public static int col_total = 2131755063;
        public static int col_wins = 2131755064;
        public static int continue_game = 2131755065;
        public static int difficulty_easy = 2131755067;
        public static int difficulty_hard = 2131755068;
        public static int difficulty_medium = 2131755069;
        public static int download_failed = 2131755070;
        public static int empty_value = 2131755071;
        public static int erase = 2131755072;
        public static int hint = 2131755079;
        public static int install_error = 2131755081;
        public static int later = 2131755083;
        public static int menu_subtitle = 2131755122;
        public static int menu_title = 2131755123;
        public static int new_game = 2131755186;
        public static int no_empty_cells = 2131755187;
        public static int no_records = 2131755188;
        public static int notes = 2131755189;
        public static int notes_off = 2131755190;
        public static int notes_on = 2131755191;
        public static int pause = 2131755197;
        public static int paused_hint = 2131755198;
        public static int paused_title = 2131755199;
        public static int records_subtitle = 2131755200;
        public static int records_title = 2131755201;
        public static int restart = 2131755202;
        public static int restart_confirm = 2131755203;
        public static int restart_now = 2131755204;
        public static int row_total = 2131755205;
        public static int rustore_not_installed = 2131755206;
        public static int rustore_outdated = 2131755207;
        public static int rustore_unauthorized = 2131755208;
        public static int select_cell = 2131755213;
        public static int skip_version = 2131755216;
        public static int summary_best = 2131755218;
        public static int summary_games = 2131755219;
        public static int title_hints = 2131755220;
        public static int title_level = 2131755221;
        public static int title_mistakes = 2131755222;
        public static int title_time = 2131755223;
        public static int to_menu = 2131755224;
        public static int up_to_date = 2131755225;
        public static int update_available_message = 2131755226;
        public static int update_available_title = 2131755227;
        public static int update_check_failed = 2131755228;
        public static int update_notes = 2131755229;
        public static int update_now = 2131755230;
        public static int update_ready_message = 2131755231;
        public static int update_ready_title = 2131755232;
        public static int version_format = 2131755233;
        public static int win_achievements = 2131755234;
        public static int win_message = 2131755235;
        public static int win_new_record = 2131755236;
        public static int win_title = 2131755237;

        private string() {
        }
    }

    public static final class style {
        public static int NumberPadButton = 2131820854;
        public static int SectionTitle = 2131820886;
        public static int Theme_Sudoku = 2131821175;

        private style() {
        }
    }
}
