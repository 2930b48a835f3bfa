package com.torvozo.util;

/** @noinspection ALL*/
public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int athene_icon = 2131230800;

        private drawable() {
        }
    }

    public static final class string {
        public static final int title_bluestacks_etc2 = 2131689606;
        public static final int title_unitranslate_dynamicfeature = 2131689607;
        public static final int title_vivox_dynamicfeature = 2131689608;

        private string() {
        }
    }

    public static final class style {
        public static final int Fullscreen_Base = 2131755177;
        public static final int Fullscreen_BlackBackground = 2131755178;

        private style() {
        }
    }

    public static final class xml {
        public static final int cos_backup_rules = 2131886081;

        private xml() {
        }
    }
}
