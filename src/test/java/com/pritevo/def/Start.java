/*
 * Launches the app against a running DvrStandIn device and saves a PNG of the splash and of the
 * main screen. The one test starts the device, its ID lookup and LAN search answers and the alarm
 * push server, then resets the app's statics and stores the device. It then builds
 * LoadingActivity, runs the main looper past the splash delay, and builds MainActivity from the
 * intent the splash started. The order matters: the main screen exists only after the splash's
 * delayed start, and the stored device must be in place before the app reads its device list. save
 * renders an activity's window into a bitmap and writes it under target/screens.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.DvrStandIn;
import standin.PushServer;

/**
 * Starts the app as a launcher would, with the device stand-in running on 127.0.0.1:8000 (its
 * lookup server on 8100, the alarm push server on 8200, its LAN
 * search answer on AddDeviceDialog.SEARCH_PORT) and stored, and saves a picture of each screen it reaches under
 * target/screens. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		DvrStandIn dvr = new DvrStandIn("DVR", 4, "admin", "admin");
		// start returns the port it bound (8000 here), and the lookup server answers the device's
		// ID with that port.
		dvr.startLookup(8100, dvr.start(8000));
		// The search answer names port 8000 as well, so a device found on the LAN and the stored
		// one reach the same server.
		dvr.startLanSearch(AddDeviceDialog.SEARCH_PORT, 8000);
		PushServer push = new PushServer();
		push.start(8200);
		TestHost.reset();
		TestHost.store("DVR", 8000, "admin", 4);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		save(loading, "1-splash");
		// Three seconds of looper time let the splash's delayed start run; the intent it started
		// is then taken from the application's shadow and used to build MainActivity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(loading.getApplication()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Focus is reported by hand, as TestHost.startApp does.
		main.onWindowFocusChanged(true);
		TestHost.waitFor(() -> false);
		save(main, "2-main");
		// Stopping closes the servers' sockets and ends their accept loops, so a later run can
		// bind the same fixed ports.
		dvr.stop();
		push.stop();
	}

	static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 makes
		// createBitmap throw, so the activity must already be set up.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing real pixels relies on the NATIVE graphics mode set on this class.
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a run from the project root writes
		// into its target folder.
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		// mkdirs creates the folder on the first run and does nothing after; a file of the same
		// name is overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}
