package com.selvetix.htkjtrip.leoma;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int frame_anim_fade_in = 0x7f020009;
        public static int frame_anim_fade_out = 0x7f02000a;
        public static int frame_anim_from_bottom = 0x7f02000b;
        public static int frame_anim_from_left = 0x7f02000c;
        public static int frame_anim_from_right = 0x7f02000d;
        public static int frame_anim_from_right_immediately = 0x7f02000e;
        public static int frame_anim_from_top = 0x7f02000f;
        public static int frame_anim_to_bottom = 0x7f020010;
        public static int frame_anim_to_left = 0x7f020011;
        public static int frame_anim_to_left_immediately = 0x7f020012;
        public static int frame_anim_to_right = 0x7f020013;
        public static int frame_anim_to_top = 0x7f020014;
        public static int frame_anim_zoom_in = 0x7f020015;
        public static int frame_anim_zoom_out = 0x7f020016;
        public static int frame_anime_stay = 0x7f02001f;

        private animator() {
        }
    }

    public static final class color {
        public static int colorAccent = 0x7f05004a;
        public static int colorPrimary = 0x7f05004b;
        public static int colorPrimaryDark = 0x7f05004c;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c0028;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f0d0007;

        private style() {
        }
    }
}
