package com.pribelia.webview;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int monochromeGrey = 2131100000;

        private color() {
        }
    }
}
