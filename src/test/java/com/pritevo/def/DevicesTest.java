/*
 * Robolectric tests of the device screens. They add devices by address, by ID and from a LAN
 * search, and check that they are kept after a reload. They cover editing and deleting from the
 * settings list, where row clicks lead, that only one list row stays slid open, the input
 * SydeFenAdd refuses, and how AddDeviceDialog parses a search answer.
 */
package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ui.pack.MainTab_scrolTab;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Same order as the values passed to save: name, address, port, ID, channels.
	 */
	private static final int[] FIELDS = { R.id.add_name, R.id.add_address, R.id.add_port, R.id.add_id, R.id.add_channels };
	private MainActivity main;
	private final EyeDeviceManager devices = EyeDeviceManager.getInstance();

	@Before
	public void setUp() {
		TestHost.reset();
	}

	/** The add screen as MainActivity.addDevice opens it. */
	private static Intent add(int addMode) {
		// addMode 1 adds by address and 2 adds by device ID, as the tests use them.
		return new Intent().putExtra("comefrom", 0).putExtra("gengxin", false).putExtra("addMode", addMode);
	}

	/** Opens SydeFenAdd, fills name, address, port, ID and channels (null: as it stands) and saves. */
	private static SydeFenAdd save(Intent intent, String... values) {
		SydeFenAdd add = Robolectric.buildActivity(SydeFenAdd.class, intent).setup().get();
		for (int i = 0; i < values.length; i++) {
			// A null leaves the field as the screen filled it, such as a search result or a device
			// being edited.
			if (values[i] != null)
				((EditText) add.findViewById(FIELDS[i])).setText(values[i]);
		}
		add.findViewById(R.id.add_save).performClick();
		return add;
	}

	/** Opens the device list from a bottom tab of the main screen (0 settings, 7 playback). */
	private ListActivity list(int tab) {
		((MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2)).getTab(tab).performClick();
		// The tab click only starts ListActivity, so the list is built from the intent it started.
		return Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** An item of the main screen's device row. */
	private View panelItem(int index) {
		// Follows a fixed nesting of the main layout down to the row that holds one item per
		// device, so a layout change breaks this lookup.
		ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.midle)).getChildAt(0);
		return ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(index);
	}

	private static View row(ListActivity list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		for (EyeDeviceInfo device : devices.findAllAtList())
			names.append(device.getDeviceName()).append(':').append(device.getPort()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void addsByIpAndByIdAndKeepsThemAfterRestart() {
		main = TestHost.startApp();
		// A finishing screen means the save was accepted.
		assertTrue(save(add(1), "Gate", "127.0.0.1", "8001", null, "4").isFinishing());
		save(add(1), "Hall", "localhost", "8002");
		// A device added by ID gets port 0, as names() shows below as "Shop:0".
		save(add(2), "Shop", null, null, "80001");
		ListActivity list = list(0);
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Gate", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
		// The channel field was left as it stood, so the ID device shows 0 channels.
		assertEquals("80001 0 channels", ((TextView) row(list, 2).findViewById(R.id.info)).getText().toString());
		devices.close();
		devices.loadStoreAll();
		assertEquals("Gate:8001 Hall:8002 Shop:0", names());
		assertEquals(4, devices.getDeviceInfo("Gate").getChanTotal());
		assertEquals("80001", devices.getDeviceInfo("Shop").getDeviceId());
	}

	@Test
	public void lanSearchFindsStandInAndAddsIt() throws Exception {
		main = TestHost.startApp();
		DvrStandIn dvr = new DvrStandIn("Yard", 8, "admin", "admin");
		int port = dvr.start(0);
		// Answers LAN searches on AddDeviceDialog.SEARCH_PORT with the dvr's port.
		dvr.startLanSearch(AddDeviceDialog.SEARCH_PORT, port);
		try {
			panelItem(0).performClick();
			// Clicks the first device-row item, then item 2 of its dialog, which starts the LAN
			// search.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Waits until the single answer appears in the search dialog.
			assertTrue(TestHost.waitFor(() -> dialog.getListView().getCount() == 1));
			shadowOf(dialog).clickOnItem(0);
			save(shadowOf(main).getNextStartedActivity());
			assertEquals("Yard:" + port, names());
			assertEquals("127.0.0.1", devices.getDeviceInfo("Yard").getAddress());
			assertEquals(8, devices.getDeviceInfo("Yard").getChanTotal());
			// The multicast lock must be released once the search ends.
			assertTrue(TestHost.waitFor(() -> !GlobalUtil.lock.isHeld()));
		} finally {
			dvr.stop();
		}
	}

	@Test
	public void editsOneDeletesAnother() {
		main = TestHost.startApp();
		TestHost.store("Gate", 8001, "admin", 4);
		TestHost.store("Hall", 8002, "admin", 1);
		ListActivity list = list(0);
		// Opens the edit screen for Hall. The save below changes only its name and port.
		row(list, 1).findViewById(R.id.top).performClick();
		assertTrue(save(shadowOf(list).getNextStartedActivity(), "Porch", null, "9002").isFinishing());
		row(list, 0).findViewById(R.id.delete).performClick();
		assertEquals("Porch:9002", names());
		// The main screen's device row follows the edit and the delete without a restart.
		assertEquals("Porch", ((TextView) panelItem(0)).getText().toString());
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void rowClickPlaysOnMainScreenOrOpensSearch() {
		main = TestHost.startApp();
		TestHost.store("Gate", 8001, "admin", 4);
		ListActivity settings = list(0);
		row(settings, 0).findViewById(R.id.item_ll).performClick();
		Intent play = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
		// A settings row starts MainActivity playing channel 0 of that device.
		assertEquals("list_play Gate 0", play.getStringExtra("comefrom") + " " + play.getStringExtra("recordName") + " "
				+ play.getStringExtra("channel"));
		// Tab 7 opens the same list in playback mode, where a row opens SearchPage for the device.
		ListActivity playback = list(7);
		row(playback, 0).findViewById(R.id.item_ll).performClick();
		Intent search = shadowOf(playback).getNextStartedActivity();
		assertEquals(SearchPage.class.getName(), search.getComponent().getClassName());
		assertEquals("Gate", search.getStringExtra("current"));
	}

	private static void slide(View row) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The x position goes 300, 200, 100, 0 at y 30, a 300-pixel drag to the left.
		for (int i = 0; i < actions.length; i++)
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 300 - 100 * i, 30, 0));
	}

	@Test
	public void onlyOneRowStaysSlidOpen() {
		main = TestHost.startApp();
		TestHost.store("Gate", 8001, "admin", 4);
		TestHost.store("Hall", 8002, "admin", 1);
		ListActivity list = list(0);
		ShadowLooper.idleMainLooper();
		View gate = list.getListView().getChildAt(0);
		View hall = list.getListView().getChildAt(1);
		slide(gate);
		int open = gate.getScrollX();
		slide(hall);
		// Lets the scroll animations run, and computeScroll applies their end positions before
		// they are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		gate.computeScroll();
		hall.computeScroll();
		assertTrue(open > 0);
		assertEquals(0, gate.getScrollX());
		// Sliding Hall open closed Gate, and Hall opened as far as Gate had.
		assertEquals(open, hall.getScrollX());
	}

	private static void assertRefused(SydeFenAdd add, int message) {
		assertFalse(add.isFinishing());
		assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesEmptyNameUsedNameAndNoAddressOrId() {
		TestHost.store("Gate", 8001, "admin", 4);
		// A name of only a space counts as empty.
		assertRefused(save(add(1), " ", "127.0.0.1"), R.string.add_name_empty);
		assertRefused(save(add(2), "Gate", null, null, "80001"), R.string.add_name_used);
		// In address mode an empty address is refused even with an ID filled in. The next line
		// shows the same for an empty ID in ID mode.
		assertRefused(save(add(1), "Hall", "", "8002", "80001"), R.string.add_no_address);
		assertRefused(save(add(2), "Hall", "127.0.0.1", "8002", ""), R.string.add_no_address);
		assertEquals("Gate:8001", names());
	}

	private static DatagramPacket packet(String answer) throws Exception {
		return new DatagramPacket(answer.getBytes(), answer.length(), InetAddress.getByName("127.0.0.1"), 1);
	}

	@Test
	public void searchAnswerIsParsed() throws Exception {
		// After "DEVICE", the next two words are port 8001 and 16 channels, and everything after
		// them, spaces included, is the name.
		EyeDeviceInfo device = AddDeviceDialog.parseAnswer(packet("DEVICE 8001 16 Front door"));
		assertEquals("Front door 127.0.0.1 8001 16", device.getDeviceName() + " " + device.getAddress() + " "
				+ device.getPort() + " " + device.getChanTotal());
		// A wrong first word, a missing name or a non-numeric port each give null.
		assertNull(AddDeviceDialog.parseAnswer(packet("SEARCH")));
		assertNull(AddDeviceDialog.parseAnswer(packet("DEVICE 8001 4")));
		assertNull(AddDeviceDialog.parseAnswer(packet("DEVICE port 4 Gate")));
	}
}
