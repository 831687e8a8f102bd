package io.gallero.sdk.ui_v2.creditcard;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int baseline_chevron_right_24 = 0x7f080099;
        public static int card_front_back = 0x7f0800a5;
        public static int card_front = 0x7f0800a4;
        public static int ic_help_outline_24 = 0x7f0800e0;
        public static int animated_card = 0x7f080093;
    }
}
