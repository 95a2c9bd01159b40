/*
 * Robolectric tests of the app's screens and helpers, each starting from TestHost.reset so that
 * statics left by an earlier test do not leak in. Screen tests start the app with
 * TestHost.startApp, click a view, then build the activity that click started from the intent its
 * shadow recorded, and check what that activity shows. The rest check the settings store's
 * defaults, the expiry dialog, and the byte order used by the protocol classes and MyUtil.
 */
package com.pritevo.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.TimeOutCheckTool;
import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.protocol.TLV_V_LoginRequestEx;
import com.sydefen.protocol.TLV_V_SearchFileResponse;
import com.ui.pack.MainTab_scrolTab;

import common.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestHost.reset();
	}

	@Test
	public void splashOpensMainScreenAfterThreeSeconds() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// At 2 s nothing has been started; one more second reaches the splash's delay and the
		// splash finishes, so the start falls between 2 and 3 s.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(loading.getApplication()).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(loading.isFinishing());
		// startApp builds a fresh splash and main screen; the splash above served only for the
		// timing check.
		MainActivity main = TestHost.startApp();
		assertTrue(main.findViewById(R.id.maintab_fliptab_padui_style2).isShown());
		// Robolectric clears toasts per test, so a null here means starting showed no toast at
		// all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private Spinner spinner(Activity activity, int id) {
		// The cast is unchecked; an id of a view that is not a Spinner throws ClassCastException.
		return (Spinner) activity.findViewById(id);
	}

	@Test
	public void softSettingKeepsWhatIsChosen() {
		MainActivity main = TestHost.startApp();
		((MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2)).getTab(8).performClick();
		// Tab 8 of the main tab strip opens SoftSetting; Robolectric records the intent instead of
		// starting it, so the test builds the screen from it.
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		ActivityController<SoftSetting> setting = Robolectric.buildActivity(SoftSetting.class, intent).setup();
		// Defaults on empty storage: position 1 in the view count spinner and 0 in spinner3.
		assertEquals(1, spinner(setting.get(), R.id.id_viewnums_spinner1).getSelectedItemPosition());
		assertEquals(0, spinner(setting.get(), R.id.spinner3).getSelectedItemPosition());
		spinner(setting.get(), R.id.id_viewnums_spinner1).setSelection(0);
		spinner(setting.get(), R.id.spinner3).setSelection(1);
		// Selection listeners are run through the looper, so idling lets them store the choices
		// before the screen is torn down.
		ShadowLooper.idleMainLooper();
		setting.pause().stop().destroy();
		// Reinitializing from the application makes the second screen show what init loads from
		// storage.
		SoftSettingDB.init(RuntimeEnvironment.getApplication());
		// Built with no intent, which the screen accepts.
		SoftSetting again = Robolectric.buildActivity(SoftSetting.class).setup().get();
		assertEquals(0, spinner(again, R.id.id_viewnums_spinner1).getSelectedItemPosition());
		assertEquals(1, spinner(again, R.id.spinner3).getSelectedItemPosition());
	}

	@Test
	public void helpAndFeedback() {
		MainActivity main = TestHost.startApp();
		((MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2)).getTab(9).performClick();
		// Tab 9 opens help and feedback.
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Pritevo 1.0", ((TextView) help.findViewById(R.id.about_version)).getText().toString());
		// The version row runs an update check; UmengUpdateAgent here always answers "no update"
		// through a post to the main looper, so idling is needed before the newest-version toast
		// appears.
		help.findViewById(R.id.help_and_feedback_version_layout).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(help.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
		help.findViewById(R.id.txt_get_free_version).performClick();
		// The free version link starts a view intent; only its action is checked, not the address.
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(help).getNextStartedActivity().getAction());
		help.findViewById(R.id.help_and_feedback_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		// The help row opens the guide pages.
		help.findViewById(R.id.help_and_feedback_help).performClick();
		Intent guide = Shadows.shadowOf(help).getNextStartedActivity();
		HelpActivity pages = Robolectric.buildActivity(HelpActivity.class, guide).setup().get();
		View scroll = pages.findViewById(R.id.help_activity_scll);
		// A left drag of 280 px, from x=300 to x=20 along one row, turns the guide to its second
		// page, so the second dot is checked and the first is not.
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 100, 0));
		LinearLayout dots = (LinearLayout) pages.findViewById(R.id.lnl_select_sign_point);
		assertFalse(((CheckBox) dots.getChildAt(0)).isChecked());
		assertTrue(((CheckBox) dots.getChildAt(1)).isChecked());
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity main = TestHost.startApp();
		// Back asks first: the negative button leaves the screen running, the positive one
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs what the button click posted before isFinishing is read.
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void expiredCheckShowsExitDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// true, together with a dialog that is showing, is what counts as expired here; null is
		// passed as the second argument.
		assertTrue(new TimeOutCheckTool(activity, null).checkOutOfTimeDialog());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void softSettingsDefaultWhenNothingIsStored() {
		// Robolectric starts each test with empty storage, so these five system flags and the view
		// count 4 are the defaults with nothing stored.
		assertArrayEquals(new boolean[] { false, true, false, true, true }, SoftSettingDB.getParam_System());
		assertEquals(4, SoftSettingDB.getViewNums());
	}

	@Test
	public void protocolClassesWriteAndReadLittleEndian() throws Exception {
		TLV_V_LoginRequestEx login = new TLV_V_LoginRequestEx();
		login.deviceId = 0x01020304;
		// deviceId and flag sit at bytes 49-56 of the serialized login: 0x01020304 as 4,3,2,1,
		// then the low four bytes of flag 0x1122334455 as 0x55,0x44,0x33,0x22.
		login.flag = 0x1122334455L;
		byte[] bytes = login.serialize();
		assertArrayEquals(new byte[] { 4, 3, 2, 1, 0x55, 0x44, 0x33, 0x22 }, java.util.Arrays.copyOfRange(bytes, 49, 57));
		MyUtil util = new MyUtil();
		// ChangeByteOrder on int2bytes' result, bytes2int and bytes2short all come out
		// little-endian: {1, 0xff} reads as 0xff01.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, util.ChangeByteOrder(util.int2bytes(0x01020304), 4));
		assertEquals(0x01020304, util.bytes2int(new byte[] { 4, 3, 2, 1 }));
		assertEquals((short) 0xff01, util.bytes2short(new byte[] { 1, (byte) 0xff }));
		// long2bytes puts the lowest byte, 0x55, first.
		assertEquals(0x55, util.long2bytes(0x1122334455L)[0]);
		// Read from offset 1, so the leading 9 is skipped: result is 1, count is the byte 0xff
		// read as -1, and count2 is the bytes 2,1 read as 0x0102; the struct takes 4 bytes.
		TLV_V_SearchFileResponse response = TLV_V_SearchFileResponse.deserialize(new byte[] { 9, 1, (byte) 0xff, 2, 1 }, 1);
		assertEquals(1, response.result);
		assertEquals(-1, response.count);
		assertEquals(0x0102, response.count2);
		assertEquals(4, TLV_V_SearchFileResponse.GetStructSize());
	}
}
