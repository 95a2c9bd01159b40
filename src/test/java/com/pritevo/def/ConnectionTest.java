/*
 * Robolectric tests of device connections. They check the status UpdataStatus reports for online,
 * offline and bad-login devices, lookup of ID devices, the timeout toast, and DSetTimeSyncActivity
 * against DvrStandIn's clock. They also check that the stored order survives a reload, and that
 * EyeSocketWrap joins split packets, splits joined ones and refuses bad ones.
 */
package com.pritevo.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sydefen.comm.EyeSocketWrap;
import com.sydefen.comm.UpdataStatus;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.EyeBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private DvrStandIn dvr;
	/**
	 * Holds the latest status reported for each device name.
	 */
	private final HashMap<String, Integer> status = new HashMap<String, Integer>();
	private final List<Boolean> lbs = new ArrayList<Boolean>();
	private final UpdataStatus.OnStatusCallBack callBack = new UpdataStatus.OnStatusCallBack() {
		public void onStatus(EyeDeviceInfo device, int value) {
			status.put(device.getDeviceName(), value);
		}

		public void onLBSStatus(boolean connect) {
			lbs.add(connect);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		dvr = TestHost.dvr("dvr", 4);
	}

	@After
	public void tearDown() {
		// Stops the status checks before the dvr goes away.
		UpdataStatus.close(true);
		dvr.stop();
	}

	@Test
	public void statusIsOnlineOfflineOrLoginError() throws Exception {
		TestHost.store("up", dvr.port, "admin", 4);
		// Nothing listens on loopback port 1 here, so this device reports offline.
		TestHost.store("down", 1, "admin", 4);
		// The same dvr with a login it does not accept reports STATUS_LOGIN_ERR, not offline.
		TestHost.store("wrong", dvr.port, "nope", 4);
		UpdataStatus.updataStatus(callBack, UpdataStatus.CHECK_ALL);
		assertTrue(TestHost.waitFor(() -> status.size() == 3));
		assertEquals(UpdataStatus.STATUS_ONLINE, (int) status.get("up"));
		assertEquals(UpdataStatus.STATUS_OFFLINE, (int) status.get("down"));
		assertEquals(UpdataStatus.STATUS_LOGIN_ERR, (int) status.get("wrong"));
	}

	@Test
	public void deviceByIdIsReachedThroughTheLookupServer() throws Exception {
		EyeDeviceManager.getInstance().saveDevice(null, new EyeDeviceInfo("byId", EyeDeviceInfo.NETMODE_ID, "", 0,
				dvr.deviceId, "admin", "admin", 4));
		dvr.startLookup(8100, dvr.port);
		UpdataStatus.updataStatus(callBack, UpdataStatus.CHECK_ALL);
		assertTrue(TestHost.waitFor(() -> status.containsKey("byId")));
		assertEquals(UpdataStatus.STATUS_ONLINE, (int) status.get("byId"));
		// The first report from the lookup path says it connected.
		assertEquals(true, lbs.get(0));
	}

	@Test
	public void lookupServerDownShowsTimeout() throws Exception {
		EyeDeviceManager.getInstance().saveDevice(null, new EyeDeviceInfo("byId", EyeDeviceInfo.NETMODE_ID, "", 0,
				dvr.deviceId, "admin", "admin", 4));
		// No lookup service is started in this test, so the ID device can only time out, shown as
		// the IDS_Time_Out toast.
		TestHost.startApp();
		String timeout = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.IDS_Time_Out);
		assertTrue(TestHost.waitFor(() -> timeout.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void timeSyncSetsTheDeviceClock() throws Exception {
		TestHost.store("dvr", dvr.port, "admin", 4);
		DSetTimeSyncActivity sync = Robolectric.buildActivity(DSetTimeSyncActivity.class,
				new Intent().putExtra("current", "dvr")).setup().get();
		((EditText) sync.findViewById(R.id.editText_sec)).setText("1700000000");
		sync.findViewById(R.id.button_sync).performClick();
		assertTrue(TestHost.waitFor(() -> " TimeSync Success!".equals(ShadowToast.getTextOfLatestToast())));
		// The seconds typed in reach the device clock unchanged.
		assertEquals(1700000000L, dvr.clock);
		((EditText) sync.findViewById(R.id.editText_sec)).setText("now");
		ShadowToast.reset();
		sync.findViewById(R.id.button_sync).performClick();
		// The Fail toast is checked without waitFor, so a non-numeric value is refused before
		// anything is sent.
		assertEquals(" TimeSync Fail!", ShadowToast.getTextOfLatestToast());
		// "none" is not a stored device, so the sync fails even with valid fields.
		sync = Robolectric.buildActivity(DSetTimeSyncActivity.class, new Intent().putExtra("current", "none")).setup().get();
		((EditText) sync.findViewById(R.id.editText_zone)).setText("0");
		((EditText) sync.findViewById(R.id.editText_sec)).setText("1");
		((EditText) sync.findViewById(R.id.editText_usec)).setText("0");
		ShadowToast.reset();
		sync.findViewById(R.id.button_sync).performClick();
		assertEquals(" TimeSync Fail!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void devicesStayInOrderAfterRestart() {
		TestHost.store("b", 1, "admin", 4);
		TestHost.store("a", 2, "admin", 8);
		// close then loadStoreAll reads the list back from storage, as a restart would.
		EyeDeviceManager.getInstance().close();
		EyeDeviceManager.getInstance().loadStoreAll();
		List<EyeDeviceInfo> devices = EyeDeviceManager.getInstance().findAllAtList();
		// "b" was added first and stays first: the order is insertion order, not sorted by name.
		assertEquals("b", devices.get(0).getDeviceName());
		assertEquals(8, devices.get(1).getChanTotal());
		assertEquals(2, devices.get(1).getPort());
	}

	/** Parses what it is given and keeps each TLV's type and length. */
	private final List<String> tlvs = new ArrayList<String>();
	private final EyeSocketWrap wrap = new EyeSocketWrap(new EyeParseParam(),
			(type, data, pos, len) -> tlvs.add(type + ":" + len), new EyeBuffer(1024), null);

	@Test
	public void parserJoinsSplitPacketsAndSplitsJoinedOnes() throws Exception {
		// Builds a TLV of type 42 with a four-byte payload, which the handler reports as "42:4".
		byte[] one = EyeProtocolPacker.createPacket(42, new byte[] { 1, 0, 0, 0 }, 1);
		byte[] two = EyeProtocolPacker.createPacket(40, new byte[] { 4, 0 }, 2);
		// A packet cut after five bytes is accepted but nothing is delivered until the rest
		// arrives.
		assertTrue(wrap.writeRawData(one, 0, 5));
		assertTrue(tlvs.isEmpty());
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		rest.write(one, 5, one.length - 5);
		rest.write(two);
		// One write holding the tail of the first packet and all of the second delivers both, in
		// order.
		assertTrue(wrap.writeRawData(rest.toByteArray(), 0, rest.size()));
		assertEquals("[42:4, 40:2]", tlvs.toString());
	}

	@Test
	public void parserRefusesBadLengths() {
		byte[] packet = EyeProtocolPacker.createPacket(42, new byte[] { 1, 0, 0, 0 }, 1);
		packet[0] = 2;
		// A packet with a changed first byte is refused whole.
		assertFalse(wrap.writeRawData(packet, 0, packet.length));
		byte[] tlv = EyeProtocolPacker.createPacket(42, new byte[] { 1, 0, 0, 0 }, 1);
		tlv[10] = 9;
		// A fresh wrap and buffer keep the first refused packet from affecting this check, and
		// neither handler ever runs.
		assertFalse(new EyeSocketWrap(new EyeParseParam(), (type, data, pos, len) -> tlvs.add("x"),
				new EyeBuffer(1024), null).writeRawData(tlv, 0, tlv.length));
		assertTrue(tlvs.isEmpty());
	}
}
