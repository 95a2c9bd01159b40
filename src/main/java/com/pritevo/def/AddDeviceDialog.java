package com.pritevo.def;

import android.app.Activity;

public class AddDeviceDialog {
	public void WlanSearchDevices(Activity activity) {
	}

	public void notifyDataSetChanged() {
	}
}
