/*
 * Runs record searches on SearchPage against a DvrStandIn and checks the toast each search ends
 * with, the names listed and the search line the server logs. setUp stores a four-channel server
 * named dvr, and open() starts the page for a stored device named in the current extra. Helpers
 * pick dialog rows, set start or end times, tap Search and wait for its toast. The counts follow
 * eight records per channel: 4 channels give 32, one channel or one type gives 8, and 51 channels
 * give 408.
 */
package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ui.pack.MainTab_scrolTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecordSearchTest {
	private DvrStandIn dvr;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		dvr = TestHost.dvr("dvr", 4);
		TestHost.store("dvr", dvr.port, "admin", 4);
	}

	@After
	public void tearDown() {
		dvr.stop();
	}

	private static SearchPage open(String device) {
		// setup() takes the page through create, start and resume before any helper clicks on it.
		return Robolectric.buildActivity(SearchPage.class, new Intent().putExtra("current", device)).setup().get();
	}

	/** Picks a row of the channel or type dialog. */
	private static void choose(SearchPage page, int layout, int item) {
		page.findViewById(layout).performClick();
		// The item click goes to the latest AlertDialog, and idling applies the choice to the
		// page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the start or end time of the day through its date and time dialogs. */
	private static void time(SearchPage page, int layout, int hour) {
		page.findViewById(layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date dialog is accepted unchanged, so the day stays at its default; only the hour is
		// set, with minutes at 0.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 0);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps Search and returns the toast it ends with. */
	private static String search(SearchPage page) throws Exception {
		// Clearing the toasts first keeps an earlier toast from being read as this search's
		// result.
		ShadowToast.reset();
		page.findViewById(R.id.searchFlies2).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	/** The listed names, joined by a space, all starting with prefix and holding part. */
	private static boolean listed(SearchPage page, String prefix, String part) {
		// Checks every listed name, so an empty list also returns true.
		for (int i = 0; i < page.recordFileList.getCount(); i++) {
			String name = (String) page.recordFileList.getItemAtPosition(i);
			if (!name.startsWith(prefix) || !name.contains(part))
				return false;
		}
		return true;
	}

	/** What the view draws: "picture " for its bitmap, then its text. */
	private static String drawn(View view) {
		StringBuilder drawn = new StringBuilder();
		// Only this drawBitmap overload and this drawText call are recorded; other drawing adds
		// nothing.
		view.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.append("picture ");
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text);
			}
		});
		return drawn.toString();
	}

	@Test
	public void playbackTabSearchesAllChannelsToday() throws Exception {
		MainActivity main = TestHost.startApp();
		((MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2)).getTab(7).performClick();
		ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		list.onListItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		SearchPage page = Robolectric.buildActivity(SearchPage.class, intent).setup().get();
		// The default search covers all channels for today: 32 records, each name starting with CH
		// and holding today's date as _yyyymmdd_.
		assertEquals("Records found:32", search(page));
		assertTrue(listed(page, "CH", String.format("_%tY%<tm%<td_", new Date())));
		// With all four channels the server logs the mask f, four set bits.
		assertTrue(dvr.log.contains("search f 0 255"));
	}

	@Test
	public void searchesOneChannelThenOneType() throws Exception {
		SearchPage page = open("dvr");
		choose(page, R.id.channellayout, 2);
		assertEquals("Records found:8", search(page));
		assertTrue(listed(page, "CH02_", ""));
		page = open("dvr");
		// Type row 2 keeps only names holding _T2, eight of them.
		choose(page, R.id.recodrtype, 2);
		assertEquals("Records found:8", search(page));
		assertTrue(listed(page, "CH", "_T2"));
	}

	@Test
	public void reportsNoRecordsAndRefusesEndBeforeStart() throws Exception {
		SearchPage page = open("dvr");
		time(page, R.id.starttimelayout, 20);
		// A start at 20:00 today finds nothing; an end at 10:00 before that start is refused
		// before any search runs.
		assertEquals("No records", search(page));
		time(page, R.id.endtimelayout, 10);
		assertEquals("The end time is before the start time", search(page));
	}

	@Test
	public void playsTappedRecordToTheEndAndGoesBack() throws Exception {
		SearchPage page = open("dvr");
		search(page);
		String name = (String) page.recordFileList.getItemAtPosition(3);
		// Row 3 is tapped; RecordPlay must ask the server for that same file name.
		page.recordFileList.performItemClick(null, 3, 3);
		ActivityController<RecordPlay> controller = Robolectric.buildActivity(RecordPlay.class,
				shadowOf(page).getNextStartedActivity()).setup();
		RecordPlay play = controller.get();
		View view = ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
		// Playback runs to the end, where the view draws its bitmap and then the Playback ended
		// text.
		assertTrue(TestHost.waitFor(() -> drawn(view).equals("picture Playback ended")));
		assertTrue(dvr.log.contains("vod 1 " + name));
		play.onBackPressed();
		assertTrue(play.isFinishing());
		controller.destroy();
		// After RecordPlay closes, the page shows its result list again as the content view's
		// first child.
		assertSame(page.recordFileList, ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void channelMasksAndCountsAbove255() throws Exception {
		dvr.stop();
		dvr = TestHost.dvr("big", 51);
		TestHost.store("big", dvr.port, "admin", 51);
		SearchPage page = open("big");
		// 51 channels give 408 records; the count is not capped by the mask width.
		assertEquals("Records found:408", search(page));
		// A back press between searches leaves the next search's count unchanged.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Records found:408", search(page));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		time(page, R.id.starttimelayout, 4);
		// A start at 04:00 gives 255 records.
		assertEquals("Records found:255", search(page));
		page = open("big");
		// Channel row 35 logs the mask 0 4: bit 2 of the second word is zero-based bit 34, the
		// 35th channel.
		choose(page, R.id.channellayout, 35);
		assertEquals("Records found:8", search(page));
		assertTrue(listed(page, "CH35_", ""));
		// All 51 channels log ffffffff and 7ffff, 32 and 19 set bits.
		assertTrue(dvr.log.containsAll(List.of("search ffffffff 7ffff 255", "search 0 4 255")));
	}
}
