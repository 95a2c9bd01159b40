/*
 * Listens for connectivity broadcasts and, whenever the active network is connected, queues a full
 * status check of all devices.
 */
package com.testService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydefen.comm.UpdataStatus;

/**
 * Has the devices' status checked again when the phone's network comes back.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	/**
	 * Static, so only the first instance that calls getAddress registers, for the life of the
	 * process.
	 */
	public static boolean isRegister = false;

	/**
	 * Registers a receiver for network changes, once for the whole app.
	 */
	public void getAddress(Context context) {
		if (isRegister)
			return;
		// Registering on the application context keeps the receiver alive after the calling screen
		// is gone.
		context.getApplicationContext().registerReceiver(this,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isRegister = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// The null callback keeps the one UpdataStatus already holds. CHECK_ALL also rechecks
		// devices that already have a status.
		if (info != null && info.isConnected())
			UpdataStatus.updataStatus(null, UpdataStatus.CHECK_ALL);
	}
}
