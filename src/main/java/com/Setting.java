/*
 * Holds app-wide static settings (vendor identity strings, loading and check flags, key fields and
 * an optional SoftInfo) that other code reads or sets directly.
 */
package com;

import com.testService.SoftInfo;

public class Setting {
	public static final String companyName = "SampleVendor";
	public static final String companyIdentity = "LT4a7a46c58f0b9";
	// 控制loading界面关闭时机
	public static boolean loadingClose = false;
	/**
	 * TimeOutCheckTool compares the current date against these cut-off fields; the month is
	 * one-based.
	 */
	public static final int standYear = 2014;
	public static final int standMonth = 8;//1~12
	public static final int standDay = 31;
	public static final boolean isTimeCheck = false;
	public static final boolean isVIP = true;
	public static boolean isNeed2CheckFromNet = false;
	public static boolean isNeed2CheckFromLocal = false;
	public static String KEY1 = "YOUR_KEY1";
	public static String KEY2 = "YOUR_KEY2";
	public static SoftInfo softInfo = null;
}
