/*
 * Keeps a static listener list and one polling thread, made by the first addListener; mFetch is
 * never cleared, so only one thread is ever made. The thread polls while
 * GlobalUtil.OVSIAlarmConfig stays true. Each poll loads the stored devices if needed and sends
 * all their push IDs in one GET. It matches the single returned line to a device and posts the
 * alarm to the main thread, which opens or updates the alarm screen and tells the listeners.
 */
package com.pritevo.def;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gooclinet.adapter.AlarmMessage;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fetches the stored devices' alarms from the push server at GlobalUtil.pushURL once a second
 * while alarms are on, from the first listener's registration. Each alarm opens the alarm screen,
 * or queues on it when it shows, and the listeners hear OnViewAlarm.
 */
public class AlarmListener {
	public interface AlarmCallBack {
		void OnViewAlarm();
	}

	private static final String TAG = "AlarmListener";
	/**
	 * Changed by addListener and removeListener and iterated on the main thread, where show copies
	 * it first.
	 */
	private static final ArrayList<AlarmCallBack> mListeners = new ArrayList<AlarmCallBack>();
	private static Thread mFetch;

	public static void addListener(AlarmCallBack callBack) {
		mListeners.add(callBack);
		if (mFetch == null) {
			mFetch = new Thread("alarm fetch") {
				public void run() {
					// Checked before each poll, so clearing the flag stops the thread within about
					// a second.
					while (GlobalUtil.OVSIAlarmConfig) {
						fetch();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			mFetch.start();
		}
	}

	public static void removeListener(AlarmCallBack callBack) {
		mListeners.remove(callBack);
	}

	/**
	 * The push ID of a stored device: the prefix and its device ID, or its name for an IP device.
	 */
	private static String pushId(EyeDeviceInfo device) {
		// Example: with prefix "X", a NETMODE_ID device with ID 123 gives "X123"; an IP device
		// gives "X" plus its name.
		return GlobalUtil.push_IDPrefix
				+ (device.getNetMode() == EyeDeviceInfo.NETMODE_ID ? device.getDeviceId() : device.getDeviceName());
	}

	/**
	 * Asks for the next alarm of the stored devices; the answer is one line "push ID, tab, channel
	 * (1-based), tab, text", or empty. Alarms of devices not stored are dropped.
	 */
	private static void fetch() {
		EyeDeviceManager devMgr = EyeDeviceManager.getInstance();
		if (!devMgr.isLoaded()) {
			// Loads the stored devices first, so a poll that runs before any screen has loaded
			// them still has the list.
			devMgr.loadStoreAll();
		}
		LinkedList<EyeDeviceInfo> devices = devMgr.findAllAtList();
		try {
			StringBuilder url = new StringBuilder(GlobalUtil.pushURL).append("?company=").append(GlobalUtil.companyId);
			for (EyeDeviceInfo device : devices)
				url.append("&id=").append(URLEncoder.encode(pushId(device), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// Only the first line is read, so each poll yields at most one alarm.
			String line = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).readLine();
			conn.disconnect();
			if (line == null)
				return;
			// A line with fewer than two tabs leaves the array short; the index then throws and is
			// caught below as a logged warning.
			String[] alarm = line.split("\t", 3);
			for (EyeDeviceInfo device : devices) {
				// Every stored device with a matching push ID raises the alarm.
				if (pushId(device).equals(alarm[0]))
					show(new AlarmMessage(alarm[2], device.getDeviceName(), String.valueOf(Integer.parseInt(alarm[1]) - 1)));
			}
		} catch (Exception e) {
			Log.w(TAG, "push server: " + e);
		}
	}

	private static void show(final AlarmMessage alarmMessage) {
		// Posted to the main looper because the fetch thread may not touch views or start
		// activities.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// When the alarm screen is showing, the alarm joins its list instead of opening a
				// second screen.
				if (MessageActivity.showMessage) {
					MessageActivity.addMessage(alarmMessage);
				} else {
					Context context = EyeDeviceManager.getInstance().getContext().getApplicationContext();
					Intent intent = new Intent(context, MessageActivity.class);
					// Needed because the application context is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("alarmMessage", alarmMessage);
					context.startActivity(intent);
				}
				// Iterates a copy, so a callback may add or remove listeners during the loop.
				for (AlarmCallBack callBack : new ArrayList<AlarmCallBack>(mListeners))
					callBack.OnViewAlarm();
			}
		});
	}
}
