/*
 * Plays channels from DvrStandIn servers through MainActivity's panes and control panel, and
 * checks pictures, item colours, PTZ, lock, stream, snapshot, record, sound and talk. setUp starts
 * a DvrStandIn named dvr with four channels and stores it, so it is device row 0 in the panel.
 * play() clicks a device and a channel, then waits for the pane's private mHasPicture flag.
 * Private pane fields are read through ReflectionHelpers, and dvr.log shows which commands reached
 * the device. tearDown stops every pane before stopping the server.
 */
package com.pritevo.def;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.PathInfo;
import com.ui.pack.AllViewSet;
import com.ui.pack.FrameShowPTZ;
import com.ui.pack.MainTab_scrolTab;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	/**
	 * Replaced with a new server in the lost-connection test, so tearDown stops whichever server
	 * is current.
	 */
	private DvrStandIn dvr;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private AllViewSet panes;
	private FrameShowPTZ panel;
	private MainTab_scrolTab tabs;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		dvr = TestHost.dvr("dvr", 4);
		// The stored entry uses the server's own port and the password admin; the login test
		// stores a second entry with a different password.
		TestHost.store("dvr", dvr.port, "admin", 4);
		main = TestHost.startApp();
		controller = TestHost.mainController;
		panes = (AllViewSet) main.findViewById(R.id.view_set);
		panel = (FrameShowPTZ) main.findViewById(R.id.midle);
		tabs = (MainTab_scrolTab) main.findViewById(R.id.maintab_fliptab_padui_style2);
	}

	@After
	public void tearDown() {
		// Panes are stopped before the server, so their connections end first.
		panes.stopPlay();
		dvr.stop();
	}

	private EyeVideoView pane(int index) {
		return (EyeVideoView) panes.getChildAt(index);
	}

	/**
	 * Snapshots the view's drawn pixels; two snapshots that differ show that the picture changed
	 * between them.
	 */
	private static int[] pixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** The panel's item: row 0 devices, row 1 channels. */
	private View item(int row, int index) {
		// Child 0 of the panel holds one row per list, and each row's first child holds the
		// clickable items.
		ViewGroup rows = (ViewGroup) panel.getChildAt(0);
		return ((ViewGroup) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getChildAt(index);
	}

	private int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Selects the device and plays the channel, and waits for its picture. */
	private void play(int device, int channel, final int pane) throws Exception {
		item(0, device).performClick();
		item(1, channel).performClick();
		// The pane argument only names the pane to wait on; the app itself picks the pane that
		// plays the channel.
		assertTrue(TestHost.waitFor(() -> ReflectionHelpers.<Boolean>getField(pane(pane), "mHasPicture")));
	}

	private Bitmap picture(int pane) {
		return ReflectionHelpers.getField(pane(pane), "mBitmap");
	}

	@Test
	public void channelPlaysInFocusedPaneAndMoves() throws Exception {
		play(0, 0, 0);
		final int[] first = pixels(pane(0));
		// Waits for a second frame that differs from the first, which shows the video is moving
		// and not a single still frame.
		assertTrue(TestHost.waitFor(() -> !Arrays.equals(first, pixels(pane(0)))));
		assertEquals("dvr", panes.getFocusPlayIdent().getRecordName());
		// The focused playing channel's item has background 0xffe65100, and an idle channel's item
		// has 0xff424242.
		assertEquals(0xffe65100, color(item(1, 0)));
		assertEquals(0xff424242, color(item(1, 1)));
	}

	@Test
	public void tapOnPaneSelectsItsDeviceAndChannel() throws Exception {
		// A second server with two channels becomes device row 1.
		DvrStandIn second = TestHost.dvr("second", 2);
		TestHost.store("second", second.port, "admin", 2);
		play(0, 0, 0);
		play(0, 1, 1);
		// Three plays fill panes 0 to 2, and the last leaves device second selected.
		play(1, 0, 2);
		assertEquals("second", panel.getSelectDevice().getDeviceName());
		pane(1).performClick();
		assertEquals("dvr", panel.getSelectDevice().getDeviceName());
		assertEquals(0xffe65100, color(item(1, 1)));
		// Tapping pane 1 selects device dvr: channel 1, focused, takes 0xffe65100, while channel
		// 0, still playing in pane 0, takes 0xff2e7d32.
		assertEquals(0xff2e7d32, color(item(1, 0)));
		second.stop();
	}

	@Test
	public void clickOnPlayingChannelStopsIt() throws Exception {
		play(0, 0, 0);
		item(1, 0).performClick();
		// Clicking the channel that is playing stops it, so no play ident remains and the pane
		// drops its picture.
		assertTrue(panes.getAllPlayIdent().isEmpty());
		assertFalse(ReflectionHelpers.<Boolean>getField(pane(0), "mHasPicture"));
	}

	@Test
	public void onePaneStretchedFillsTheScreen() throws Exception {
		// Spinner selections 0 and 1 in SoftSetting give a single pane that fills the set; pausing
		// the setting activity comes before main regains window focus and applies the layout.
		ActivityController<SoftSetting> setting = Robolectric.buildActivity(SoftSetting.class).setup();
		((Spinner) setting.get().findViewById(R.id.id_viewnums_spinner1)).setSelection(0);
		((Spinner) setting.get().findViewById(R.id.spinner2)).setSelection(1);
		TestHost.waitFor(() -> true);
		setting.pause();
		main.onWindowFocusChanged(true);
		assertEquals(View.GONE, pane(1).getVisibility());
		play(0, 0, 0);
		View view = pane(0);
		assertEquals(panes.getWidth(), view.getWidth());
		// The sample is three pixels right of the middle of the pixel array; it must not be opaque
		// black once the stretched picture is drawn.
		assertNotEquals(0xff000000, pixels(view)[view.getWidth() * view.getHeight() / 2 + 3]);
	}

	@Test
	public void wrongPasswordShowsLoginError() throws Exception {
		// The same server stored with another password becomes device row 1, and its login fails.
		TestHost.store("bad", dvr.port, "nope", 4);
		item(0, 1).performClick();
		item(1, 0).performClick();
		String error = main.getString(cn.rentara.common.R.string.IDS_UserInfoErr);
		// The pane shows the login error as its mText and no play ident is added.
		assertTrue(TestHost.waitFor(() -> error.equals(ReflectionHelpers.getField(pane(0), "mText"))));
		assertTrue(panes.getAllPlayIdent().isEmpty());
	}

	@Test
	public void pauseResumeAndAskedChannels() throws Exception {
		play(0, 0, 0);
		controller.pause();
		// Pausing the activity stops the pane from running.
		assertFalse(pane(0).isRunning());
		// The alarm intent arrives while paused and asks for channel 2; after resume that channel
		// has focus and pane 0 runs again.
		main.onNewIntent(new Intent().putExtra("comefrom", "alarm").putExtra("recordName", "dvr").putExtra("channel", "2"));
		controller.resume();
		assertTrue(pane(0).isRunning());
		assertEquals(2, panes.getFocusPlayIdent().getChanIndex());
		// A channel that is already playing gets the focus back without a new play, so two idents
		// remain, channels 0 and 2.
		main.onNewIntent(new Intent().putExtra("comefrom", "list_play").putExtra("recordName", "dvr").putExtra("channel", "0"));
		assertEquals(0, panes.getFocusPlayIdent().getChanIndex());
		assertEquals(2, panes.getAllPlayIdent().size());
	}

	@Test
	public void realTimeQueueDropsLateFramesUntilAKeyFrame() throws Exception {
		EyeFrameQueue queue = new EyeFrameQueue();
		// setRealTime and setQuality are called on the class, so the mode holds for every queue
		// until it is switched again.
		EyeFrameQueue.setRealTime();
		for (int i = 0; i <= EyeFrameQueue.LATE; i++)
			queue.put(new byte[] { (byte) i }, i == 0);
		queue.put(new byte[] { 9 }, false);
		assertNull(queue.take(1));
		// A key frame ends the dropping, and it is the next frame taken.
		queue.put(new byte[] { 7 }, true);
		assertArrayEquals(new byte[] { 7 }, queue.take(1));
		EyeFrameQueue.setQuality();
		// In quality mode nothing is dropped, so take returns the oldest frame, 0.
		for (int i = 0; i <= EyeFrameQueue.LATE; i++)
			queue.put(new byte[] { (byte) i }, false);
		assertArrayEquals(new byte[] { 0 }, queue.take(1));
	}

	@Test
	public void badFrameShowsNoPicture() {
		// The 18 bytes are passed with offset 0 and length 18; a frame that does not decode must
		// leave mHasPicture false.
		pane(0).onVideoFrame(new byte[] { 0, 0, 0, 0, 96, 1, 32, 1, 1, 0, 0, 0, 0, 0, 0, 1, 103, 9 }, 0, 18);
		assertFalse(ReflectionHelpers.<Boolean>getField(pane(0), "mHasPicture"));
	}

	private void press(int button) {
		// Panel child 1 holds the control buttons; a down then up touch makes the device log a
		// start and then a stop for the command.
		View view = ((ViewGroup) panel.getChildAt(1)).getChildAt(button);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Presses a lock button, types the password into the dialog and presses its positive button.
	 */
	private void lock(int button, String password) {
		press(button);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText3)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void ptzAndLockReachTheDevice() throws Exception {
		play(0, 0, 0);
		tabs.getTab(1).performClick();
		// Button 0 logs ptz 1 and button 4 logs ptz 5, so the command number is one more than the
		// button index.
		press(0);
		press(4);
		lock(10, "admin");
		lock(11, "admin");
		lock(10, "wrong");
		// An empty password only shows the lock_password_null toast and leaves the dialog open, so
		// no lock line is logged.
		lock(10, "");
		String empty = main.getString(R.string.lock_password_null);
		assertTrue(TestHost.waitFor(() -> empty.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(TestHost.waitFor(() -> dvr.log.contains("lock 0 refused")));
		// Login lines are removed first because their number depends on how often the panes
		// connected.
		dvr.log.removeIf(line -> line.startsWith("login"));
		assertEquals(Arrays.asList("ptz 1 start", "ptz 1 stop", "ptz 5 start", "ptz 5 stop", "lock 0", "lock 1",
				"lock 0 refused"), dvr.log);
	}

	@Test
	public void streamSwitchChangesPictureAndLabel() throws Exception {
		play(0, 0, 0);
		// Tab 10 brings up the stream bar as panel child 2; its tab 5 switches the stream and its
		// label.
		tabs.getTab(10).performClick();
		View stream = ((MainTab_scrolTab) panel.getChildAt(2)).getTab(5);
		stream.performClick();
		// The sub stream gives 176-pixel-wide pictures; a second click returns to the 352-pixel
		// stream.
		assertTrue(TestHost.waitFor(() -> picture(0).getWidth() == 176));
		assertEquals(main.getString(cn.rentara.common.R.string.switch_stream_sub), ((android.widget.TextView) stream).getText());
		stream.performClick();
		assertTrue(TestHost.waitFor(() -> picture(0).getWidth() == 352));
	}

	@Test
	public void snapshotsAndRecordAreSaved() throws Exception {
		// Frames sent every 40 ms let the recorded duration be checked as 0.04 s per frame.
		dvr.frameMillis = 40;
		play(0, 0, 0);
		tabs.getTab(3).performClick();
		// Each click of tab 3 saves one snapshot, so two clicks leave two files in the image
		// folder.
		tabs.getTab(3).performClick();
		assertEquals(2, PathInfo.getImageDir().listFiles().length);
		tabs.getTab(4).performClick();
		assertTrue(tabs.getTab(4).isSelected());
		// Tab 4 starts recording and puts the file path in slot 0 of GlobalUtil.luxiangFile.
		File file = new File(GlobalUtil.luxiangFile[0]);
		// Recording goes on while paused: the file grows past 1000 bytes and the path stays set.
		controller.pause();
		assertTrue(TestHost.waitFor(() -> file.length() > 1000));
		assertEquals(file.getPath(), GlobalUtil.luxiangFile[0]);
		controller.resume();
		// A second click stops recording and clears slot 0 to the empty string, which closes the
		// MP4 before it is read.
		tabs.getTab(4).performClick();
		assertEquals("", GlobalUtil.luxiangFile[0]);
		MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file));
		assertTrue(demuxer.getVideoTrack().nextFrame() != null);
		DemuxerTrackMeta meta = demuxer.getVideoTrack().getMeta();
		// For example, 50 frames must give a total duration of 2.0 s within 0.001 s.
		assertEquals(meta.getTotalFrames() * 0.04, meta.getTotalDuration(), 0.001);
	}

	private boolean tabsOn(boolean on) {
		// True when the record, sound and talk tabs, 4 to 6, all have the given selection.
		return tabs.getTab(4).isSelected() == on && tabs.getTab(5).isSelected() == on && tabs.getTab(6).isSelected() == on;
	}

	@Test
	public void soundAndTalkReachTheirDevices() throws Exception {
		final int[] written = { 0 };
		// Adds up the bytes written to AudioTrack, so sound playback shows as a non-zero total.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written[0] += data.length);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Each microphone read sleeps 100 ms and reports a full buffer, which paces the
				// talk audio sent to the device.
				SystemClock.sleep(100);
				return size;
			}
		});
		play(0, 0, 0);
		tabs.getTab(5).performClick();
		assertTrue(tabs.getTab(5).isSelected());
		assertTrue(TestHost.waitFor(() -> written[0] > 0));
		tabs.getTab(5).performClick();
		assertFalse(tabs.getTab(5).isSelected());
		tabs.getTab(6).performClick();
		// Talk is on once the device logs its talk audio line and tab 6 shows selected.
		assertTrue(TestHost.waitFor(() -> dvr.log.contains("talk audio 800") && tabs.getTab(6).isSelected()));
		tabs.getTab(4).performClick();
		play(0, 1, 1);
		// Playing in pane 1 moves the focus there, so the tabs show pane 1's state, all off.
		assertTrue(tabsOn(false));
		pane(0).performClick();
		// Tapping pane 0 again shows its sound, talk and record, all still on.
		assertTrue(tabsOn(true));
		// Stopping channel 0 ends its sound, talk and record, clears the record path and returns
		// the item to the idle colour.
		item(1, 0).performClick();
		assertTrue(tabsOn(false));
		assertEquals("", GlobalUtil.luxiangFile[0]);
		assertEquals(0xff424242, color(item(1, 0)));
	}

	@Test
	public void lostConnectionEndsSoundAndRecordAndIsMadeAgain() throws Exception {
		play(0, 0, 0);
		tabs.getTab(5).performClick();
		tabs.getTab(4).performClick();
		File file = new File(GlobalUtil.luxiangFile[0]);
		assertTrue(TestHost.waitFor(() -> file.length() > 1000));
		dvr.stop();
		int port = dvr.port;
		// Uses the same name, channel count and password as the first server, so the app can log
		// in again on the old port.
		dvr = new DvrStandIn("dvr", 4, "admin", "admin");
		// The old server's port frees once its accept thread has seen the close.
		assertTrue(TestHost.waitFor(() -> {
			try {
				return dvr.start(port) == port;
			} catch (java.io.IOException e) {
				return false;
			}
		}));
		// After the loss the tabs go off and the app logs in again by itself, with sound and
		// record ended.
		assertTrue(TestHost.waitFor(() -> tabsOn(false) && dvr.log.contains("login 1 ok")));
		assertFalse(pane(0).isAudio() || pane(0).isRecording());
		assertEquals("", GlobalUtil.luxiangFile[0]);
		// The recording cut off by the loss is still a readable MP4 with at least one frame.
		assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTrack().nextFrame() != null);
	}

	@Test
	public void actionsWithoutAPlayingPaneDoNothing() {
		// Snapshot, record and sound need a playing pane; with none, no file is saved, record
		// stays off and sound shows audio_fail.
		tabs.getTab(3).performClick();
		tabs.getTab(4).performClick();
		tabs.getTab(5).performClick();
		assertEquals(0, PathInfo.getImageDir().listFiles().length);
		assertFalse(tabs.getTab(4).isSelected());
		assertEquals(main.getString(R.string.audio_fail), ShadowToast.getTextOfLatestToast());
	}
}
