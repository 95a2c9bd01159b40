/*
 * Stand-in for Umeng's update SDK: the update service always answers, through the listener and on
 * the main thread, that there is no newer version; nothing is downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** onUpdateReturned's status when there is no newer version. */
	public static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener mListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = mListener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	/**
	 * Shows nothing; the real agent shows its update dialog here.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
