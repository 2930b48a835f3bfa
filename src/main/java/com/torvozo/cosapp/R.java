package com.torvozo.cosapp;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int best_clip = (int) 2131296352L;

        private id() {
        }
    }

    public static final class color {
        public static final int ai_background = 2131099675;
        public static final int icon_momi_background = 2131099858;
        public static final int saving_loading_bar = 2131100001;

        public static final int saving_subtitle = 2131100002;

        public static final int saving_title_end = 2131100003;

        public static final int saving_title_start = 2131100004;

        private color() {
        }
    }

    public static final class drawable {
        public static final int best_layer = 2131230801;
        public static final int best_layer_end_cap = 2131230802;
        public static final int game_startup_small = 2131230857;
        public static final int game_startup_small_placeholder = 2131230858;
        public static final int icon_momi = 2131230867;
        public static final int launch_screen = 2131230868;
        public static final int launch_screen_ai = 2131230869;
        public static final int loading_background = 2131230870;
        public static final int loading_clip_progress = 2131230872;
        public static final int loading_progess_end_cap = 2131230873;
        public static final int loading_progress = 2131230874;
        public static final int logo_01_large_png = 2131230875;
        public static final int patch_notes = 2131230888;
        public static final int saving_popup = 2131230890;
        public static final int saving_popup_background = 2131230891;
        public static final int wide_screenshot = 2131230898;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int icon_momi_foreground = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int congratulationsorchestra = 2131623949;

        private raw() {
        }
    }

    public static final class string {
        public static final int saving = 2131689600;
        public static final int saving_progress = 2131689601;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_StartupTheme = 2131755323;

        private style() {
        }
    }
}
