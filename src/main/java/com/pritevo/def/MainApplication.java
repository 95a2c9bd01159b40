/*
 * Runs once per process before any activity; SoftSettingDB and EyeDeviceManager need these calls
 * before their first use.
 */
package com.pritevo.def;

import android.app.Application;

import com.AppConfig;
import com.gooclinet.adapter.SoftSettingDB;

import common.device.EyeDeviceManager;

/**
 * Fills the shared settings before any screen reads them.
 */
public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.init(this);
		SoftSettingDB.init(this);
		EyeDeviceManager.getInstance().setContext(this);
	}
}
