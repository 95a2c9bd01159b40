/*
 * Lets the user send a time-sync setting to one device, chosen by the "current" intent extra.
 * initData fills four text fields with the phone's 12/24-hour setting, its zone offset in whole
 * hours and the current time as seconds plus a millisecond remainder. The sync button then has
 * configTimeSync parse those fields, build a DeviceConfig with a callback and send them. Results
 * come back through the callback and are shown as toasts on the UI thread.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydefen.comm.DeviceConfig;
import com.umeng.analytics.MobclickAgent;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.Calendar;
import java.util.Locale;

public class DSetTimeSyncActivity extends Activity {
	private static final String TAG = DSetTimeSyncActivity.class.getSimpleName();

	private final Context mContext = DSetTimeSyncActivity.this;

	/**
	 * Encoded from the 12/24 field at send time: the text "24" gives 0 and any other text gives 1.
	 */
	private byte mIsTwelve;
	private byte mZone;
	private int mSec;
	private int mUSec;
	private EditText mEtIsTwelve;
	private EditText mEtZone;
	private EditText mEtSec;
	private EditText mEtUSec;
	EyeDeviceInfo mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.dset_timesync);

		// initView must run first, because initData writes into the text fields that it looks up.
		initView();
		initData();

	}

	private void initView() {
		mEtIsTwelve = (EditText) findViewById(R.id.editText_istwelve);
		mEtZone = (EditText) findViewById(R.id.editText_zone);
		mEtSec = (EditText) findViewById(R.id.editText_sec);
		mEtUSec=(EditText) findViewById(R.id.editText_usec);
		
		Button btnSync = (Button) findViewById(R.id.button_sync);
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				configTimeSync();
			}
		});
	}

	private void initData() {
		String recordName = getIntent().getStringExtra("current");
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		mDevice = deviceMgr.getDeviceInfo(recordName);
		// An unknown record leaves every field empty, so a later sync fails on parsing the empty
		// text or on the null device.
		if (mDevice == null) {
			return;
		}
		
		String timeSystem = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		// An unset setting reads as null and, like any value other than "24", shows as 12.
		if ("24".equals(timeSystem)) {
			mEtIsTwelve.setText("24");
		} else
		{
			mEtIsTwelve.setText("12");
		}
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int zone = cal.get(Calendar.ZONE_OFFSET);
		// ZONE_OFFSET is the raw offset in milliseconds without daylight saving, and integer
		// division truncates, so +5:30 (19,800,000 ms) shows as 5.
		int hours = zone / 60 / 60 / 1000;
		mEtZone.setText(hours + "");
		
		// Seconds since the epoch go here, and the next field gets the milliseconds within that
		// second, 0 to 999.
		mEtSec.setText(System.currentTimeMillis() / 1000 + "");
		mEtUSec.setText(System.currentTimeMillis() % 1000 + "");

		
	}

	private void configTimeSync() {
		DeviceConfig.DeviceConfigCallBack callBack = new DeviceConfig.DeviceConfigCallBack() {
			@Override
			public void onErrorBack(final int error) {
			}

			@Override
			public void onTimeSync(final short enabled) {
				// Posting through runOnUiThread shows the toast on the UI thread, whatever thread
				// delivers the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "onTimeSync " + enabled);

						// Only a reported value of 1 counts as success; any other value shows the
						// failure toast.
						if (enabled == 1) {
							Toast.makeText(mContext, " TimeSync Success!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mContext, " TimeSync Fail!", Toast.LENGTH_LONG).show();
						}
					}
				});
			}

			@Override
			public void onNoRecognize(final short tlvType) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "Unknown tlv " + tlvType, Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		DeviceConfig deviceConfig = new DeviceConfig(callBack, mDevice);
		String time = mEtIsTwelve.getText().toString();
		if (time.equals("24")) {
			mIsTwelve = 0;
		} else {
			mIsTwelve = 1;
		}
		boolean filled = mDevice != null;
		try {
			// Masking keeps the low eight bits, so a negative offset keeps its sign (-5 becomes
			// 0xFB, the byte -5), while out-of-range input wraps (300 becomes 44).
			mZone = (byte) (Integer.parseInt(mEtZone.getText().toString()) & 0xFF);
			mSec = Integer.parseInt(mEtSec.getText().toString());
			mUSec = Integer.parseInt(mEtUSec.getText().toString());
		} catch (NumberFormatException e) {
			filled = false;
		}
		// With no device, or a field that is not a number, nothing is sent.
		if (!filled) {
			Toast.makeText(mContext, " TimeSync Fail!", Toast.LENGTH_LONG).show();
			return;
		}
		deviceConfig.configTimeSync(mIsTwelve, mZone, mSec, mUSec);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking needs paired onResume and onPause calls from each
		// activity.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
