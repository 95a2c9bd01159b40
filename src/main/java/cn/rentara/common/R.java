package cn.rentara.common;

public final class R {
    public static final class string {
        public static final int device_offline = 0x7f08002d;
        public static final int err_maxuser = 0x7f08002c;
        public static final int switch_stream_main = 0x7f080036;
        public static final int switch_stream_sub = 0x7f080037;
        public static final int luxiangend = 0x7f08002a;
        public static final int IDS_ConSerFail = 0x7f080025;
        public static final int IDS_ConnectServer = 0x7f080024;
        public static final int IDS_ChannelErr = 0x7f08002e;
        public static final int IDS_LoginErr = 0x7f080031;
        public static final int IDS_ConnectSuc = 0x7f08002f;
        public static final int IDS_UserInfoErr = 0x7f080027;
        public static final int IDS_InternetOff = 0x7f080033;
        public static final int channel_no_video = 0x7f080032;
        public static final int IDS_LoginSuc = 0x7f080030;
        public static final int IDS_FILE = 0x7f080028;
        public static final int record_play_end = 0x7f08002b;
        public static final int IDS_ChangeChannel = 0x7f080026;
        public static final int IDS_ZoomIn = 0x7f08001f;
        public static final int IDS_OpticalOut = 0x7f080020;
        public static final int IDS_Up = 0x7f08001c;
        public static final int IDS_Left = 0x7f08001a;
        public static final int IDS_Down = 0x7f08001d;
        public static final int IDS_FocusIn = 0x7f080023;
        public static final int IDS_CHECK_FAIL = 0x7f080029;
        public static final int IDS_OpticalIn = 0x7f080021;
        public static final int IDS_Right = 0x7f08001b;
        public static final int IDS_Btn_OK = 0x7f080034;
        public static final int IDS_ZoomOut = 0x7f08001e;
        public static final int file_open_failed = 0x7f080035;
        public static final int IDS_FocusOut = 0x7f080022;

    }

    public static final class drawable {
        public static final int moveableview_speaker = 0x7f0200cd;
        public static final int video_background = 0x7f020123;
        public static final int moveableview_sound = 0x7f0200cb;
    }
}
