/*
 * Robolectric tests of the alarm push path. Each test runs a DvrStandIn device stored as "dvr" and
 * a PushServer whose /alarm URL the app fetches through GlobalUtil.pushURL. raise() asks the
 * PushServer over HTTP to deliver an alarm, and the app answers by starting MessageActivity, which
 * the tests build by hand from the started intent. They cover showing, playing, queueing,
 * cancelling, ignoring back, dropping alarms for unknown devices, and surviving a server that
 * never answers.
 */
package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gooclinet.adapter.AlarmMessage;
import com.ui.pack.AllViewSet;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.ServerSocket;
import java.net.URL;

import standin.DvrStandIn;
import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private DvrStandIn dvr = new DvrStandIn("dvr", 4, "admin", "admin");
	private PushServer push = new PushServer();
	private String pushUrl;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		MessageActivity.showMessage = false;
		// Robolectric's MediaPlayer needs media info for a data source, so every source gets a
		// 1000 ms duration; that is what lets isPlaying pass below.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// start(0) binds a free port and returns it, and the device is stored under that port with
		// four channels.
		TestHost.store("dvr", dvr.start(0), "admin", 4);
		pushUrl = "http://127.0.0.1:" + push.start(0);
		GlobalUtil.pushURL = pushUrl + "/alarm";
	}

	@After
	public void tearDown() {
		dvr.stop();
		push.stop();
	}

	private void raise(String id, int channel, String text) throws Exception {
		// The query values go unencoded, so ids and texts used here contain no spaces or reserved
		// characters.
		new URL(pushUrl + "/raise?id=" + id + "&channel=" + channel + "&text=" + text).openStream().close();
	}

	private Intent nextStarted() throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes each intent it returns, so the one-element array keeps
		// the hit that the lambda saw.
		assertTrue(TestHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return next[0];
	}

	private MessageActivity alarmScreen() throws Exception {
		Intent intent = nextStarted();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch started activities itself, so the screen is built from the
		// intent.
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	private String shownText(MessageActivity screen) {
		return ((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString();
	}

	@Test
	public void alarmShowsAndSeePlaysItsChannel() throws Exception {
		MainActivity main = TestHost.startApp();
		// The alarm id is "PT" followed by the device's name here, and by its device ID in the
		// door test below.
		raise("PTdvr", 2, "Motion");
		MessageActivity screen = alarmScreen();
		assertTrue(main.isFinishing());
		assertEquals("Motion", shownText(screen));
		assertTrue(screen.alarmAudio.isPlaying());
		screen.findViewById(R.id.seeJB).performClick();
		Intent see = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), see.getComponent().getClassName());
		assertEquals("alarm", see.getStringExtra("comefrom"));
		assertEquals("dvr", see.getStringExtra("recordName"));
		// The alarm raised channel 2 and the intent carries "1", which the main screen uses as
		// channel index 1 below.
		assertEquals("1", see.getStringExtra("channel"));
		assertTrue(screen.isFinishing());
		MainActivity next = Robolectric.buildActivity(MainActivity.class, see).setup().get();
		// Robolectric does not give window focus during setup, so it is delivered here before the
		// focused pane is read.
		next.onWindowFocusChanged(true);
		AllViewSet panes = (AllViewSet) next.findViewById(R.id.view_set);
		assertEquals(1, panes.getFocusPlayIdent().getChanIndex());
		// Stops the pane's playback before tearDown stops the dvr.
		panes.stopPlay();
	}

	@Test
	public void cancelShowsNextAlarmThenCloses() throws Exception {
		TestHost.startApp();
		int[] heard = new int[1];
		AlarmListener.AlarmCallBack counter = () -> heard[0]++;
		AlarmListener.addListener(counter);
		raise("PTdvr", 1, "First");
		MessageActivity screen = alarmScreen();
		raise("PTdvr", 3, "Second");
		// Waits until both alarms have been heard, so the second is already queued when the first
		// is cancelled.
		assertTrue(TestHost.waitFor(() -> heard[0] == 2));
		AlarmListener.removeListener(counter);
		assertEquals("First", shownText(screen));
		screen.findViewById(R.id.caneJB).performClick();
		assertEquals("Second", shownText(screen));
		// The first cancel moves to the queued alarm and keeps the screen open. Only the cancel
		// that empties the queue finishes it.
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.caneJB).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backKeepsAlarmScreen() throws Exception {
		TestHost.startApp();
		raise("PTdvr", 1, "Motion");
		MessageActivity screen = alarmScreen();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		// Cancels the one alarm so the screen closes.
		screen.findViewById(R.id.caneJB).performClick();
	}

	@Test
	public void alarmOfUnknownDeviceIsDroppedAndIdDeviceMatches() throws Exception {
		EyeDeviceManager.getInstance().saveDevice(null,
				new EyeDeviceInfo("door", EyeDeviceInfo.NETMODE_ID, "", 0, "80001", "admin", "admin", 1));
		TestHost.startApp();
		raise("PTnobody", 1, "Stranger");
		raise("PT80001", 1, "Door");
		// The unknown id starts no activity, so the first intent started is the door alarm,
		// matched by the stored device ID 80001.
		AlarmMessage alarm = (AlarmMessage) nextStarted().getSerializableExtra("alarmMessage");
		assertEquals("Door", alarm.alarminfo());
		assertEquals("door", alarm.recordName());
	}

	@Test
	public void fetchOutlastsServerThatDoesNotAnswer() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(10000);
			GlobalUtil.pushURL = "http://127.0.0.1:" + silent.getLocalPort() + "/alarm";
			TestHost.startApp();
			// Blocks until the app connects, or fails after ten seconds. The server then never
			// answers, and the app must still fetch from the working URL set next.
			silent.accept();
			GlobalUtil.pushURL = pushUrl + "/alarm";
			raise("PTdvr", 1, "Motion");
			assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}
}
