package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void splashOpensMainScreenWithTabs() {
		MainActivity main = TestHost.startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.maintab_fliptab_padui_style2).getVisibility());
		assertTrue(main.findViewById(R.id.view_set).isShown());
	}
}
