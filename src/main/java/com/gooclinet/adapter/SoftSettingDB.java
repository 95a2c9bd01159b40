/*
 * A static wrapper over one SharedPreferences file. init must run before any getter or setter, and
 * MainApplication calls it at startup.
 */
package com.gooclinet.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The software settings, kept across restarts: five flags (index 1 real-time receiving, 2 auto,
 * 3 home play mode, 4 original picture aspect) and the number of panes.
 */
public class SoftSettingDB {
	/**
	 * Default per flag index. The flags are stored under the keys param0 to param4, and index 0
	 * defaults to false.
	 */
	private static final boolean[] DEFAULTS = { false, true, false, true, true };
	private static final int DEFAULT_VIEW_NUMS = 4;
	private static SharedPreferences mPrefs;

	public static void init(Context context) {
		mPrefs = context.getSharedPreferences("softsetting", Context.MODE_PRIVATE);
	}

	public static boolean[] getParam_System() {
		boolean[] params = new boolean[DEFAULTS.length];
		for (int i = 0; i < params.length; i++) {
			params[i] = mPrefs.getBoolean("param" + i, DEFAULTS[i]);
		}
		return params;
	}

	public static void saveParam_System(boolean[] params) {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Writes only as many keys as the array holds, so a shorter array leaves the later flags
		// unchanged.
		for (int i = 0; i < params.length; i++) {
			editor.putBoolean("param" + i, params[i]);
		}
		// commit writes synchronously, so a read right after sees the new values.
		editor.commit();
	}

	public static int getViewNums() {
		return mPrefs.getInt("viewNums", DEFAULT_VIEW_NUMS);
	}

	public static void saveViewNums(int viewNums) {
		mPrefs.edit().putInt("viewNums", viewNums).commit();
	}
}
