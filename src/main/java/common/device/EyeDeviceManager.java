/*
 * Acts as a process-wide singleton that keeps the device list in memory and mirrors it to
 * SharedPreferences as one JSON array string, rewritten in full on every change. setContext must
 * come before loadStoreAll, saveDevice or removeDevice, because prefs() reads mContext. Changes
 * lock the manager, write storage, and then tell the single listener after the lock is released.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The devices stored on the phone, in the order they were added, kept across restarts.
 */
public class EyeDeviceManager {
	public interface DeviceManagerCallBack {
		void updataDeviceList();
	}

	private static final String PREFS = "devices";
	private static EyeDeviceManager mInstance;
	private Context mContext;
	private boolean mLoaded;
	private final LinkedList<EyeDeviceInfo> mDevices = new LinkedList<EyeDeviceInfo>();
	private DeviceManagerCallBack mListener;

	public static synchronized EyeDeviceManager getInstance() {
		if (mInstance == null)
			mInstance = new EyeDeviceManager();
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void setListener(DeviceManagerCallBack listener) {
		mListener = listener;
	}

	public synchronized void loadStoreAll() {
		// Clears the list first, so calling this twice never duplicates entries.
		mDevices.clear();
		try {
			// If a JSONException is thrown partway, the devices parsed before the bad entry stay
			// in the list and mLoaded is still set. name, netMode and chanTotal are required. The
			// other fields read back as "" or 0 when absent.
			JSONArray array = new JSONArray(prefs().getString(PREFS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				mDevices.add(new EyeDeviceInfo(o.getString("name"), o.getInt("netMode"), o.optString("address"),
						o.optInt("port"), o.optString("deviceId"), o.optString("user"), o.optString("password"),
						o.getInt("chanTotal")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLoaded = true;
	}

	public synchronized LinkedList<EyeDeviceInfo> findAllAtList() {
		// Returns a copy, so callers can iterate it without holding the lock while other threads
		// add or remove devices.
		return new LinkedList<EyeDeviceInfo>(mDevices);
	}

	public synchronized EyeDeviceInfo getDeviceInfo(String deviceName) {
		for (EyeDeviceInfo device : mDevices) {
			if (device.getDeviceName().equals(deviceName))
				return device;
		}
		return null;
	}

	/**
	 * Adds the device, or replaces the one named oldName in its place; false when the name is
	 * empty or another device has it.
	 */
	public boolean saveDevice(String oldName, EyeDeviceInfo device) {
		synchronized (this) {
			String name = device.getDeviceName();
			EyeDeviceInfo same = getDeviceInfo(name);
			// Keeping the same name while editing (name equals oldName) is allowed. A new device,
			// whose oldName is null, is refused when its name is already stored.
			if (name.length() == 0 || (same != null && !name.equals(oldName)))
				return false;
			// Renaming "Hall" to "Porch" finds Hall's index and sets Porch there, so the device
			// keeps its position. When oldName matches nothing, getDeviceInfo returns null,
			// indexOf(null) gives -1, and the device is appended.
			int index = mDevices.indexOf(getDeviceInfo(oldName));
			if (index == -1)
				mDevices.add(device);
			else
				mDevices.set(index, device);
			store();
		}
		// Runs outside the synchronized block, so the listener can call back into the manager
		// without holding its lock.
		notifyListener();
		return true;
	}

	public void removeDevice(String deviceName) {
		synchronized (this) {
			// An unknown name gives remove(null), which changes nothing, yet storage is still
			// rewritten and the listener still notified.
			mDevices.remove(getDeviceInfo(deviceName));
			store();
		}
		notifyListener();
	}

	/**
	 * Forgets the list and the listener; the next loadStoreAll reads them from storage again.
	 */
	public synchronized void close() {
		// mContext is kept, so loadStoreAll works right after close without another setContext.
		mListener = null;
		mDevices.clear();
		mLoaded = false;
	}

	private void notifyListener() {
		if (mListener != null)
			mListener.updataDeviceList();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void store() {
		JSONArray array = new JSONArray();
		try {
			for (EyeDeviceInfo device : mDevices) {
				array.put(new JSONObject().put("name", device.getDeviceName()).put("netMode", device.getNetMode())
						.put("address", device.getAddress()).put("port", device.getPort())
						.put("deviceId", device.getDeviceId()).put("user", device.getUser())
						.put("password", device.getPassword()).put("chanTotal", device.getChanTotal()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit() writes synchronously, so the data is on disk before saveDevice or removeDevice
		// returns.
		prefs().edit().putString(PREFS, array.toString()).commit();
	}
}
