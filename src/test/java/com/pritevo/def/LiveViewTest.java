package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.sydefen.comm.SourceIdent;
import com.ui.pack.AllViewSet;
import com.ui.pack.FrameShowPTZ;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	private DvrStandIn dvr;
	private MainActivity main;
	private AllViewSet panes;
	private FrameShowPTZ panel;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		dvr = TestHost.dvr("dvr", 4);
		TestHost.store("dvr", dvr.port, "admin", 4);
		main = TestHost.startApp();
		panes = (AllViewSet) main.findViewById(R.id.view_set);
		panel = (FrameShowPTZ) main.findViewById(R.id.midle);
	}

	@After
	public void tearDown() {
		panes.stopPlay();
		dvr.stop();
	}

	static int[] pixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** Clicks the panel's item: row 0 devices, row 1 channels. */
	static void click(FrameShowPTZ panel, int row, int index) {
		ViewGroup rows = (ViewGroup) panel.getChildAt(0);
		((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(index).performClick();
	}

	@Test
	public void channelPlaysInFocusedPaneAndMoves() throws Exception {
		click(panel, 0, 0);
		click(panel, 1, 0);
		final View pane = panes.getChildAt(0);
		final int[] empty = pixels(pane);
		assertTrue(TestHost.waitFor(() -> !Arrays.equals(empty, pixels(pane))));
		final int[] first = pixels(pane);
		assertTrue(TestHost.waitFor(() -> !Arrays.equals(first, pixels(pane))));
		SourceIdent ident = panes.getFocusePlayIndet();
		assertEquals("dvr", ident.getRecordName());
		assertEquals(0, ident.getChanIndex());
	}
}
