/*
 * Fills the form from the extras, and in edit mode overwrites it from the stored device. The mode
 * decides which fields are hidden, address and port or device ID, and which one must be non-empty.
 * save builds a new EyeDeviceInfo from the form and passes the old name to EyeDeviceManager; the
 * screen closes only when that save succeeds.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

/**
 * Adds a device by IP/domain and port (addMode 1) or by device ID (addMode 2), or edits the
 * device named by "recordName" when "gengxin" is true. "name", "address", "port" and "channels"
 * fill the form (a device found by LAN search).
 */
public class SydeFenAdd extends Activity {
	private int mAddMode;
	/**
	 * Null when adding; otherwise the stored name being edited.
	 */
	private String mOldName;
	private EditText mName;
	private EditText mAddress;
	private EditText mPort;
	private EditText mId;
	private EditText mUser;
	private EditText mPassword;
	private EditText mChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sydefen_add);
		mName = (EditText) findViewById(R.id.add_name);
		mAddress = (EditText) findViewById(R.id.add_address);
		mPort = (EditText) findViewById(R.id.add_port);
		mId = (EditText) findViewById(R.id.add_id);
		mUser = (EditText) findViewById(R.id.add_user);
		mPassword = (EditText) findViewById(R.id.add_password);
		mChannels = (EditText) findViewById(R.id.add_channels);
		Intent intent = getIntent();
		// A missing addMode means an IP device.
		mAddMode = intent.getIntExtra("addMode", EyeDeviceInfo.NETMODE_IP);
		mName.setText(intent.getStringExtra("name"));
		mAddress.setText(intent.getStringExtra("address"));
		mPort.setText(intent.getStringExtra("port"));
		mChannels.setText(intent.getStringExtra("channels"));
		if (intent.getBooleanExtra("gengxin", false)) {
			mOldName = intent.getStringExtra("recordName");
			EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(mOldName);
			// Edit mode takes the stored device's mode and ignores any addMode extra.
			mAddMode = device.getNetMode();
			mName.setText(mOldName);
			mAddress.setText(device.getAddress());
			mPort.setText(String.valueOf(device.getPort()));
			mId.setText(device.getDeviceId());
			mUser.setText(device.getUser());
			mPassword.setText(device.getPassword());
			mChannels.setText(String.valueOf(device.getChanTotal()));
		}
		// Only the chosen mode's fields show, but the hidden fields are still read on save.
		if (mAddMode == EyeDeviceInfo.NETMODE_IP) {
			mId.setVisibility(View.GONE);
		} else {
			mAddress.setVisibility(View.GONE);
			mPort.setVisibility(View.GONE);
		}
		findViewById(R.id.add_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Stores the device and returns, or tells why it is refused and stores nothing.
	 */
	private void save() {
		String name = text(mName);
		// 0 means accepted; any other value is the string resource to show.
		int message = 0;
		if (name.length() == 0) {
			message = R.string.add_name_empty;
		} else if (text(mAddMode == EyeDeviceInfo.NETMODE_IP ? mAddress : mId).length() == 0) {
			message = R.string.add_no_address;
		} else if (!EyeDeviceManager.getInstance().saveDevice(mOldName, new EyeDeviceInfo(name, mAddMode,
				text(mAddress), number(mPort), text(mId), text(mUser), mPassword.getText().toString(), number(mChannels)))) {
			message = R.string.add_name_used;
		}
		if (message == 0)
			finish();
		else
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static int number(EditText edit) {
		try {
			return Integer.parseInt(text(edit));
		} catch (NumberFormatException e) {
			// An empty or non-numeric port or channel count is stored as 0.
			return 0;
		}
	}
}
