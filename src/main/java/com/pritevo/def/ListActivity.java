/*
 * Rebuilds the row data from EyeDeviceManager on each resume and after a delete, so mDevices keeps
 * the same order as the rows and a position picks the right device. Row, edit and delete events
 * arrive from SlidingLeftItemAdapter through its interface, and every device is identified by its
 * name.
 */
package com.pritevo.def;

import android.content.Intent;

import com.ui.pack.SlidingLeftItemAdapter;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The stored devices; each row slides left to its edit (top) and delete buttons. A row click plays
 * the device's channel 0 on the main screen (comefrom 3, device settings) or searches its records
 * (comefrom 5, remote playback).
 */
public class ListActivity extends android.app.ListActivity implements SlidingLeftItemAdapter.SlidingAdapterInterface {
	/**
	 * In the same order as the adapter rows.
	 */
	private LinkedList<EyeDeviceInfo> mDevices;

	@Override
	protected void onResume() {
		super.onResume();
		showDevices();
	}

	private void showDevices() {
		mDevices = EyeDeviceManager.getInstance().findAllAtList();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (EyeDeviceInfo device : mDevices) {
			Map<String, String> map = new HashMap<String, String>();
			// IP devices show their address; other devices show their device ID.
			String address = device.getNetMode() == EyeDeviceInfo.NETMODE_IP ? device.getAddress() : device.getDeviceId();
			map.put("g_text", device.getDeviceName() + "[" + address + "]");
			map.put("g_channel", String.valueOf(device.getChanTotal()));
			data.add(map);
		}
		setListAdapter(new SlidingLeftItemAdapter(this, data));
	}

	@Override
	public void onSlideItemLeftClick(int position) {
		Intent intent = new Intent(this, SydeFenAdd.class);
		// Edit mode: SydeFenAdd loads the named device and saves over it.
		intent.putExtra("gengxin", true);
		intent.putExtra("recordName", mDevices.get(position).getDeviceName());
		startActivity(intent);
	}

	@Override
	public void onSlideItemRightClick(int position) {
		EyeDeviceManager.getInstance().removeDevice(mDevices.get(position).getDeviceName());
		// Reloads so that positions match the shortened list.
		showDevices();
	}

	@Override
	public void onListItemClick(int position) {
		String name = mDevices.get(position).getDeviceName();
		// A missing comefrom defaults to 3, so anything but 5 plays live.
		if (getIntent().getIntExtra("comefrom", 3) == 5) {
			Intent intent = new Intent(this, SearchPage.class);
			intent.putExtra("current", name);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("comefrom", "list_play");
			intent.putExtra("recordName", name);
			// Channel passed as a string; 0 is the first channel.
			intent.putExtra("channel", "0");
			startActivity(intent);
			// Finished so that going back skips this list.
			finish();
		}
	}
}
