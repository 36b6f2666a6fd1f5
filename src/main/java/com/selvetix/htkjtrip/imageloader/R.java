package com.selvetix.htkjtrip.imageloader;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background_black = 2131034141;
        public static int background_black_alpha_80 = 2131034142;
        public static int background_gray_bottom = 2131034157;
        public static int background_gray_button = 2131034158;
        public static int background_gray_folder = 2131034159;
        public static int text_blue = 2131034311;
        public static int text_color_dark_gray = 2131034316;
        public static int text_color_default = 2131034320;
        public static int text_gray = 2131034331;
    }
    public static final class dimen {
        private dimen() {}

        public static int dimen_16dp = 2131099790;
    }
    public static final class drawable {
        private drawable() {}

        public static int bg_image_border = 2131165276;
        public static int bg_image_border_transparent = 2131165277;
        public static int icon_navibar_back = 2131165425;
        public static int icon_navibar_close = 2131165426;
        public static int icon_right_arrow = 2131165431;
        public static int icon_selected1 = 2131165432;
        public static int icon_selected2 = 2131165433;
        public static int icon_selected3 = 2131165434;
        public static int icon_selected4 = 2131165435;
        public static int icon_selected5 = 2131165436;
        public static int icon_selected6 = 2131165437;
        public static int icon_selected7 = 2131165438;
        public static int icon_selected8 = 2131165439;
        public static int icon_selected9 = 2131165440;
        public static int icon_unselected = 2131165450;
        public static int pic_default = 2131165514;
        public static int shape_radius_blue_finish_button = 2131165538;
        public static int shape_radius_gray_finish_button = 2131165540;
    }
    public static final class id {
        private id() {}

        public static int btn_finish = 2131230816;
        public static int btn_title_back = 2131230835;
        public static int btn_title_bar_function = 2131230837;
        public static int divider = 2131230891;
        public static int folder_title = 2131230928;
        public static int fragment_container = 2131230930;
        public static int gallery_bottom = 2131230933;
        public static int gallery_title = 2131230934;
        public static int imgFacePhoto1= 2131230950;
        public static int iv_choose_flag = 2131230969;
        public static int iv_close = 2131230970;
        public static int iv_picture = 2131230975;
        public static int iv_thumbnail = 2131230980;
        public static int layout_cancel = 2131230987;
        public static int main_container = 2131231025;
        public static int page_image = 2131231048;
        public static int pager_picture = 2131231049;
        public static int preview_view = 2131231058;
        public static int rl_choose_section = 2131231078;
        public static int root = 2131231088;
        public static int rv_folder = 2131231092;
        public static int rv_picture = 2131231093;
        public static int rv_thumbnail = 2131231095;
        public static int sure_to_take_pic = 2131231152;
        public static int tv_browse = 2131231223;
        public static int tv_folder_name = 2131231245;
        public static int tv_picture_count = 2131231259;
        public static int tv_title_back = 2131231272;
        public static int tv_title_bar_title = 2131231273;
        public static int view_picture_bottom = 2131231285;
        public static int view_picture_title = 2131231286;
    }
    public static final class layout {
        private layout() {}

        public static int activity_camera_picker = 2131427357;
        public static int activity_picker = 2131427369;
        public static int fragment_folder = 2131427413;
        public static int fragment_gallery = 2131427414;
        public static int fragment_view_picture = 2131427422;
        public static int imageloader_layout_bottom = 2131427425;
        public static int imageloader_layout_title = 2131427426;
        public static int item_browse = 2131427428;
        public static int item_folder = 2131427437;
        public static int item_gallery = 2131427438;
        public static int item_thumbnail = 2131427441;
    }
    public static final class string {
        private string() {}

        public static int album = 2131492895;
        public static int app_name = 2131492904;
        public static int browse = 2131492908;
        public static int dialog_text_ok = 2131492953;
        public static int done = 2131492954;
        public static int select_done = 2131493082;
        public static int tips = 2131493116;
        public static int title_choose_picture = 2131493119;
        public static int title_picture = 2131493120;
    }
}
