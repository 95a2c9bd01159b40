package cn.rentara.base;

public final class R {
	public static final class drawable {
		public static final int umeng_common_gradient_green = 0x7f02010b;
		public static final int umeng_common_gradient_orange = 0x7f02010c;
		public static final int umeng_common_gradient_red = 0x7f02010d;

		public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f02010e;
		public static final int umeng_update_btn_check_off_holo_light = 0x7f02010f;
		public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f020110;
		public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f020111;
		public static final int umeng_update_btn_check_on_holo_light = 0x7f020112;
		public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020113;
		public static final int umeng_update_button_cancel_bg_focused = 0x7f020114;
		public static final int umeng_update_button_cancel_bg_normal = 0x7f020115;
		public static final int umeng_update_button_cancel_bg_selector = 0x7f020116;
		public static final int umeng_update_button_cancel_bg_tap = 0x7f020117;
		public static final int umeng_update_button_check_selector = 0x7f020118;
		public static final int umeng_update_button_close_bg_selector = 0x7f020119;
		public static final int umeng_update_button_ok_bg_focused = 0x7f02011a;
		public static final int umeng_update_button_ok_bg_normal = 0x7f02011b;
		public static final int umeng_update_button_ok_bg_selector = 0x7f02011c;
		public static final int umeng_update_button_ok_bg_tap = 0x7f02011d;
		public static final int umeng_update_close_bg_normal = 0x7f02011e;
		public static final int umeng_update_close_bg_tap = 0x7f02011f;
		public static final int umeng_update_dialog_bg = 0x7f020120;
		public static final int umeng_update_title_bg = 0x7f020121;
		public static final int umeng_update_wifi_disable = 0x7f020122;
	}

	public static final class string {
		public static final int app_name = 0x7f080038;
		public static final int umeng_common_action_cancel = 0x7f08003d;
		public static final int umeng_common_action_continue = 0x7f08003c;
		public static final int umeng_common_action_info_exist = 0x7f080039;
		public static final int umeng_common_action_pause = 0x7f08003b;
		public static final int umeng_common_download_failed = 0x7f080043;
		public static final int umeng_common_download_finish = 0x7f080044;
		public static final int umeng_common_download_notification_prefix = 0x7f08003e;
		public static final int umeng_common_icon = 0x7f080047;
		public static final int umeng_common_info_interrupt = 0x7f08003a;
		public static final int umeng_common_network_break_alert = 0x7f080042;
		public static final int umeng_common_patch_finish = 0x7f080045;
		public static final int umeng_common_pause_notification_prefix = 0x7f08003f;
		public static final int umeng_common_silent_download_finish = 0x7f080046;
		public static final int umeng_common_start_download_notification = 0x7f080040;
		public static final int umeng_common_start_patch_notification = 0x7f080041;
		public static final int UMAppUpdate = 0x7f080050;
		public static final int UMBreak_Network = 0x7f080048;
		public static final int UMDialog_InstallAPK = 0x7f080054;
		public static final int UMGprsCondition = 0x7f08004e;
		public static final int UMIgnore = 0x7f080052;
		public static final int UMNewVersion = 0x7f08004a;
		public static final int UMNotNow = 0x7f080051;
		public static final int UMTargetSize = 0x7f08004d;
		public static final int UMToast_IsUpdating = 0x7f080053;
		public static final int UMUpdateCheck = 0x7f080055;
		public static final int UMUpdateContent = 0x7f08004b;
		public static final int UMUpdateNow = 0x7f08004f;
		public static final int UMUpdateSize = 0x7f08004c;
		public static final int UMUpdateTitle = 0x7f080049;
	}

	public static final class layout {
		public static final int umeng_common_download_notification = 0x7f030023;
		public static final int umeng_update_dialog = 0x7f030024;
	}

	public static final class id {
		public static final int umeng_common_icon_view = 0x7f0c011f;
		public static final int umeng_common_notification = 0x7f0c0123;
		public static final int umeng_common_notification_controller = 0x7f0c0120;
		public static final int umeng_common_progress_bar = 0x7f0c0126;
		public static final int umeng_common_progress_text = 0x7f0c0125;
		public static final int umeng_common_rich_notification_cancel = 0x7f0c0122;
		public static final int umeng_common_rich_notification_continue = 0x7f0c0121;
		public static final int umeng_common_title = 0x7f0c0124;
		public static final int umeng_update_content = 0x7f0c0129;
		public static final int umeng_update_id_cancel = 0x7f0c012c;
		public static final int umeng_update_id_check = 0x7f0c012a;
		public static final int umeng_update_id_close = 0x7f0c0128;
		public static final int umeng_update_id_ignore = 0x7f0c012d;
		public static final int umeng_update_id_ok = 0x7f0c012b;
		public static final int umeng_update_wifi_indicator = 0x7f0c0127;
	}


}
