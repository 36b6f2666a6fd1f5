package com.selvetix.htkjtrip.share;

public final class R {
	private R() {
	}

	public static final class anim {
		public static int share_sdk_push_enter = 2130772030;
		public static int share_sdk_push_exit = 2130772031;

		private anim() {
		}
	}

	public static final class color {
		public static int share_sdk_button_text_color = 2131034294;
		public static int share_sdk_dialog_bg_color = 2131034295;
		public static int share_sdk_divider_bg_color = 2131034296;
		public static int share_sdk_lighter_gray = 2131034297;
		public static int share_sdk_transparent = 2131034298;
		public static int share_sdk_where_color = 2131034299;

		private color() {
		}
	}

	public static final class drawable {
		public static int icon_share_sdk_clipboard = 2131165441;
		public static int icon_share_sdk_email = 2131165442;
		public static int icon_share_sdk_message = 2131165443;
		public static int icon_share_sdk_pressed = 2131165444;
		public static int icon_share_sdk_qq = 2131165445;
		public static int icon_share_sdk_sina = 2131165446;
		public static int icon_share_sdk_wechat_circle = 2131165447;
		public static int icon_share_sdk_wechat_friend = 2131165448;
		public static int icon_share_sdk_wxwork = 2131165449;
		public static int share_sdk_alert_dialog = 2131165545;
		public static int share_sdk_gridview_item_selector = 2131165546;
		public static int share_sdk_toast_frame = 2131165547;

		private drawable() {
		}
	}

	public static final class id {
		public static int item_imageView_share_sdk = 2131230955;
		public static int item_textView_share_sdk = 2131230956;
		public static int share_sdk_cancel_btn = 2131231122;
		public static int share_sdk_gridView = 2131231123;
		public static int toast_message = 2131231190;

		private id() {
		}
	}

	public static final class layout {
		public static int alter_share_sdk_item = 2131427373;
		public static int common_share_sdk_toast = 2131427377;
		public static int share_view_layout = 2131427482;

		private layout() {
		}
	}

	public static final class string {
		public static int app_name = 2131492904;
		public static int cancel = 2131492911;
		public static int ok = 2131493058;
		public static int share_sdk_app_not_install = 2131493083;
		public static int share_sdk_cancel = 2131493084;
		public static int share_sdk_cancel_info_button_text = 2131493085;
		public static int share_sdk_connect_fail = 2131493086;
		public static int share_sdk_copy = 2131493087;
		public static int share_sdk_copy_fail_hint = 2131493088;
		public static int share_sdk_copy_success_hint = 2131493089;
		public static int share_sdk_email = 2131493090;
		public static int share_sdk_failure = 2131493091;
		public static int share_sdk_finish = 2131493092;
		public static int share_sdk_im = 2131493093;
		public static int share_sdk_more_info_button_text = 2131493094;
		public static int share_sdk_none = 2131493095;
		public static int share_sdk_param_error = 2131493096;
		public static int share_sdk_qq = 2131493097;
		public static int share_sdk_qzone = 2131493098;
		public static int share_sdk_select_enail_send = 2131493099;
		public static int share_sdk_sina = 2131493100;
		public static int share_sdk_sms = 2131493101;
		public static int share_sdk_success = 2131493102;
		public static int share_sdk_tencent = 2131493103;
		public static int share_sdk_wechat = 2131493104;
		public static int share_sdk_wechat_circle = 2131493105;
		public static int share_sdk_weixin_friend_line_not_support_tip = 2131493106;
		public static int share_sdk_where = 2131493107;
		public static int share_sdk_wxwork = 2131493108;

		private string() {
		}
	}

	public static final class style {
		public static int ShareSDKTravelDialog_Alert = 2131558641;
		public static int dialogWindowAnim = 2131558930;
		public static int text_14_999999 = 2131558934;
		public static int text_15_009fde = 2131558935;
		public static int text_15_333333 = 2131558936;
		public static int text_17_333333 = 2131558937;

		private style() {
		}
	}
}
