package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class FrameShowPTZ extends LinearLayout {
	public FrameShowPTZ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFrameShowCtrlListener(OnFrameShowPTZListener listener) {
	}

	public void setOnMainTab_FlipTabTabClickListener(MainTab_scrolTab.OnMainTab_FlipTabTabClickListener listener) {
	}

	public boolean isPTZ_ControllerShow() {
		return false;
	}

	public void showPTZ_Controller(boolean show) {
	}

	public void showPTZ() {
	}

	public boolean isMoreTabShow() {
		return false;
	}

	public void showMoreTab(boolean show) {
	}

	public void selectDevice(int position, boolean create) {
	}

	public EyeDeviceInfo getSelectDevice() {
		return null;
	}

	public void setDevices(LinkedList<EyeDeviceInfo> devices) {
	}

	public void refreshFrameShowPTZ(EyeDeviceInfo device, int focusChannel, ArrayList<Integer> playChannels) {
	}

	public void clearChannels() {
	}

	public void setFoceSteamType(boolean main) {
	}

	public void updataStatus(EyeDeviceInfo device, int status) {
	}
}
