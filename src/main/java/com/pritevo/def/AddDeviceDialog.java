/*
 * Shows the dialog at once, then fills it from a background thread that sends one broadcast probe
 * and collects answers until two seconds pass with none. Each found device goes into mDevices and
 * the adapter together on the UI thread, so a row's index matches its device for the click
 * handler. The title then shows the count.
 */
package com.pritevo.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.ArrayAdapter;

import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * LAN search: broadcasts "SEARCH" by UDP to SEARCH_PORT on the phone's own network and lists the
 * devices that answer "DEVICE <port> <channels> <name>"; picking one opens SydeFenAdd filled.
 */
public class AddDeviceDialog {
	public static final int SEARCH_PORT = 8630;
	/**
	 * Touched only on the UI thread; kept parallel to mAdapter's rows.
	 */
	private final ArrayList<EyeDeviceInfo> mDevices = new ArrayList<EyeDeviceInfo>();
	private ArrayAdapter<String> mAdapter;

	public void WlanSearchDevices(final Activity activity) {
		mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.searching)
				.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EyeDeviceInfo device = mDevices.get(which);
						Intent intent = new Intent(activity, SydeFenAdd.class);
						intent.putExtra("addMode", 1);
						intent.putExtra("name", device.getDeviceName());
						intent.putExtra("address", device.getAddress());
						intent.putExtra("port", String.valueOf(device.getPort()));
						intent.putExtra("channels", String.valueOf(device.getChanTotal()));
						activity.startActivity(intent);
					}
				}).setNegativeButton(R.string.IDS_Btn_Quit, null).show();
		DhcpInfo dhcp = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		final int broadcast = dhcp.ipAddress & dhcp.netmask | ~dhcp.netmask;
		new Thread("lan-search") {
			public void run() {
				// GlobalUtil.lock is held for the whole search and released in finally on every
				// exit.
				GlobalUtil.lock.acquire();
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					// Each receive waits up to two seconds; the timeout that ends the loop is the
					// normal end of the search.
					socket.setSoTimeout(2000);
					byte[] probe = "SEARCH".getBytes();
					// The low byte goes first, matching how DhcpInfo packs the address into an
					// int.
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByAddress(new byte[] {
							(byte) broadcast, (byte) (broadcast >> 8), (byte) (broadcast >> 16), (byte) (broadcast >> 24) }),
							SEARCH_PORT));
					// Runs until a receive times out or fails; both exits close the socket in
					// finally.
					while (true) {
						// A fresh 256-byte buffer per packet; a longer answer is cut at 256 bytes.
						DatagramPacket packet = new DatagramPacket(new byte[256], 256);
						socket.receive(packet);
						final EyeDeviceInfo device = parseAnswer(packet);
						if (device != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									mDevices.add(device);
									mAdapter.add(device.getDeviceName() + " [" + device.getAddress() + ":" + device.getPort() + "]");
								}
							});
						}
					}
				} catch (SocketTimeoutException e) {
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (socket != null)
						socket.close();
					GlobalUtil.lock.release();
				}
				// Posted after every add, so the UI thread runs it after them and the count
				// includes every device found.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						dialog.setTitle(activity.getString(R.string.lan_found, mDevices.size()));
					}
				});
			}
		}.start();
	}

	/**
	 * The device of a search answer, at the address it came from; null for anything else.
	 */
	static EyeDeviceInfo parseAnswer(DatagramPacket packet) {
		// The split stops at 4 parts so the name may contain spaces. Example: "DEVICE 5000 4 Front
		// door" gives port 5000, 4 channels and the name "Front door".
		String[] parts = new String(packet.getData(), 0, packet.getLength()).split(" ", 4);
		try {
			// A port or channel count that is not a number throws and ends in null.
			if (parts.length == 4 && parts[0].equals("DEVICE"))
				return new EyeDeviceInfo(parts[3], EyeDeviceInfo.NETMODE_IP, packet.getAddress().getHostAddress(),
						Integer.parseInt(parts[1]), "", "", "", Integer.parseInt(parts[2]));
		} catch (NumberFormatException e) {
		}
		return null;
	}

	/**
	 * Works only after WlanSearchDevices has created mAdapter.
	 */
	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}
}
