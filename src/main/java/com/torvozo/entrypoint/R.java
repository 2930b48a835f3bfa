package com.torvozo.entrypoint;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099748;
        public static final int colorPrimary = 2131099749;
        public static final int colorPrimaryDark = 2131099750;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131230864;
        public static final int ic_launcher_foreground = 2131230865;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689517;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131755014;

        private style() {
        }
    }
}
