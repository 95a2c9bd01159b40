package com.pritevo.def;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensMainScreen() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(loading.getApplication()).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		main.onWindowFocusChanged(true);
		assertTrue(main.findViewById(R.id.maintab_fliptab_padui_style2).isShown());
	}
}
