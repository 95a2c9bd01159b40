package com.pritevo.def;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DvrStandIn;

/**
 * The host's part in tests: the phone's loopback network, stored devices, the app started as a
 * launcher starts it, and waiting while the main looper runs.
 */
public class TestHost {
	/**
	 * Resets what a previous test left in the app's statics and gives the phone a loopback Wi-Fi
	 * network (127.0.0.1/8).
	 */
	public static void reset() {
		// EyeDeviceManager is closed and given the application context again before loadStoreAll,
		// so its device list is reloaded from this test's storage.
		UpdataStatus.close(true);
		EyeDeviceManager.getInstance().close();
		EyeDeviceManager.getInstance().setContext(RuntimeEnvironment.getApplication());
		EyeDeviceManager.getInstance().loadStoreAll();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		// Robolectric's MulticastLock has no binder, so the app's toString of a new one fails.
		GlobalUtil.lock = wifi.createMulticastLock("test wifi");
	}

	public static EyeDeviceInfo store(String name, int port, String password, int channels) {
		// The user is always admin; only the name, port, password and channel count vary.
		EyeDeviceInfo device = new EyeDeviceInfo(name, EyeDeviceInfo.NETMODE_IP, "127.0.0.1", port, "", "admin",
				password, channels);
		EyeDeviceManager.getInstance().saveDevice(null, device);
		return device;
	}

	public static DvrStandIn dvr(String name, int channels) throws Exception {
		DvrStandIn dvr = new DvrStandIn(name, channels, "admin", "admin");
		// Port 0 takes any free port; the chosen one is then in dvr.port, which callers pass on to
		// store.
		dvr.start(0);
		return dvr;
	}

	/**
	 * Launches LoadingActivity, runs past the splash and returns the main screen, focused.
	 */
	/** The main screen startApp last started. */
	public static ActivityController<MainActivity> mainController;

	public static MainActivity startApp() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Three seconds cover the splash delay, which the splash test measures as between 2 and 3
		// s.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The splash's start is read from the application's shadow and replayed to build
		// MainActivity.
		Intent next = Shadows.shadowOf(loading.getApplication()).getNextStartedActivity();
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = mainController.get();
		// Focus is reported by hand before the screen is returned.
		main.onWindowFocusChanged(true);
		return main;
	}

	/**
	 * Runs the main looper until the condition holds, at most 10 s.
	 */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each pass runs all work already posted to the main looper, then checks the condition
			// on this thread; an exception from the condition ends the wait and is thrown on.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}
}
