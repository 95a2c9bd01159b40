/*
 * Process-wide settings kept in public static fields that any class reads and writes directly,
 * with no locking. Tests overwrite them too, as AlarmTest does with pushURL. luxiangFile has nine
 * entries, so pane indexes from 0 to 8 are the only ones it can hold.
 */
package com.video.h264;

import android.net.wifi.WifiManager;

/**
 * Settings shared by every screen; AppConfig.init fills them from the resources.
 */
public class GlobalUtil {
	public static boolean OVSIAlarmConfig;
	public static String pushURL;
	public static String push_IDPrefix;
	public static String companyId;
	public static boolean NEEDP2P;
	public static boolean ADMob;
	public static int VideoSearchCount;
	public static int CheckMode;
	public static String CompanyName;
	public static String CompanyIdentity;
	public static String CompanyName2;
	public static String CompanyIdentity2;
	public static boolean ONLYLANUDP;
	public static boolean AUDIO_REQ;
	public static boolean IS_DOORPWD_ENCRY;
	public static boolean NEEDCHECKLICENSE;
	public static boolean SHOWRECORDCONTROL;
	public static boolean PTT;
	public static boolean TIMELIMIT;
	public static int[] TimeArray;
	public static boolean DEBUG;
	public static boolean LOG_DEBUG;
	public static boolean ImproveDigHole;
	public static boolean ONLYFORWARDING;
	public static boolean SHOWSWITCHSTREAM;
	public static boolean IsDrawBgBitmap;
	public static boolean OVSIUSEMODE;
	/** Today as yyyyMMdd. */
	public static String date;
	/**
	 * Held while a LAN device search runs. DevicesTest waits for isHeld() to turn false once the
	 * search ends, so whoever acquires it must release it.
	 */
	public static WifiManager.MulticastLock lock;
	/** The files being recorded, one entry per pane; "" when a pane does not record. */
	public static String[] luxiangFile = { "", "", "", "", "", "", "", "", "" };
}
