package com.selvetix.htkjtrip.corpfoundation;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int rotate_anim = 2130772029;

        private anim() {
        }
    }

    public static final class attr {
        public static int border_color = 2130903112;
        public static int border_gap = 2130903113;
        public static int border_visible = 2130903114;
        public static int border_width = 2130903115;

        private attr() {
        }
    }

    public static final class color {
        public static int background_dialog = 2131034153;
        public static int btntextcolor = 2131034177;
        public static int btntextcolor_blue = 2131034178;
        public static int colorAccent = 2131034186;
        public static int colorPrimary = 2131034187;
        public static int colorPrimaryDark = 2131034188;
        public static int text_color_black = 2131034312;
        public static int text_color_black_light = 2131034313;
        public static int text_color_black_rest = 2131034314;
        public static int text_color_blue = 2131034315;
        public static int text_color_deep_blue = 2131034317;
        public static int text_color_deep_gray = 2131034318;
        public static int text_color_deep_red = 2131034319;
        public static int text_color_default = 2131034320;
        public static int text_color_gray = 2131034321;
        public static int text_color_gray_default = 2131034322;
        public static int text_color_light_gray = 2131034324;
        public static int text_color_lighter_gray = 2131034325;
        public static int text_color_red = 2131034327;
        public static int text_color_red_2 = 2131034328;
        public static int text_color_shallow_blue = 2131034329;
        public static int text_color_white = 2131034330;
        public static int text_loading_color_blue = 2131034332;
        public static int transparent = 2131034336;

        private color() {
        }
    }

    public static final class drawable {
        public static int icon_loading_back = 2131165417;
        public static int ios_confirm_bg = 2131165457;
        public static int ios_confirm_check_left_btn = 2131165458;
        public static int ios_confirm_check_right_btn = 2131165459;
        public static int ios_confirm_check_single_btn = 2131165460;
        public static int ios_confirm_left_btn = 2131165461;
        public static int ios_confirm_left_btn_select = 2131165462;
        public static int ios_confirm_right_btn = 2131165463;
        public static int ios_confirm_right_btn_select = 2131165464;
        public static int ios_confirm_single_btn = 2131165465;
        public static int ios_confirm_single_btn_select = 2131165466;
        public static int loading = 2131165471;

        private drawable() {
        }
    }

    public static final class id {
        public static int cancel_btn = 2131230850;
        public static int confirm_btn = 2131230864;
        public static int iv_loading = 2131230973;
        public static int layout = 2131230985;
        public static int message = 2131231031;
        public static int single_line = 2131231131;
        public static int tv_loading = 2131231250;

        private id() {
        }
    }

    public static final class layout {
        public static int ios_confirm = 2131427427;
        public static int layout_loading_view = 2131427448;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131492904;
        public static int cancel_permission = 2131492912;
        public static int go_to_grant_permission = 2131493021;
        public static int popup_window_permission_tips = 2131493067;
        public static int rationale = 2131493069;
        public static int request_permission_tips = 2131493078;

        private string() {
        }
    }

    public static final class style {
        public static int ios_confirm_style = 2131558932;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] TravelCircleImageView = {2130903112, 2130903113, 2130903114, 2130903115};
        public static int TravelCircleImageView_border_color = 0;
        public static int TravelCircleImageView_border_gap = 1;
        public static int TravelCircleImageView_border_visible = 2;
        public static int TravelCircleImageView_border_width = 3;

        private styleable() {
        }
    }
}
