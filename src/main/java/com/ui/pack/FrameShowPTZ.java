/*
 * Builds its views in code: a device panel of two scrolling rows, a 4-column grid of PTZ buttons
 * and a more-tab row, of which show keeps exactly one visible. setDevices rebuilds the device row
 * from the list and a local status map that updataStatus fills. refreshFrameShowPTZ rebuilds the
 * channel row. Clicks go out through OnFrameShowPTZListener by position, by channel or by PTZ
 * action.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentara.common.R;

import com.sydefen.comm.UpdataStatus;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The panel under the panes: the stored devices (each coloured by its status) with an add item,
 * the selected device's channels (playing ones green, the focused one orange), and in its place
 * the PTZ controller or the more-tab row when asked.
 */
public class FrameShowPTZ extends LinearLayout {
	private static final int COLOR_OFF = 0xff424242;
	private static final int COLOR_ONLINE = 0xff2e7d32;
	private static final int COLOR_LOGIN_ERR = 0xffc62828;
	private static final int COLOR_FOCUS = 0xffe65100;
	/**
	 * Index of the stream-switch tab in more_tab_arr; it is hidden unless
	 * GlobalUtil.SHOWSWITCHSTREAM is set.
	 */
	private static final int TAB_STREAM = 5;
	/**
	 * Order matters: a button's index selects its case in ptz. Indexes 0 to 9 are paired press and
	 * release actions, and 10 and 11 are lock and unlock.
	 */
	private static final int[] PTZ_LABELS = { R.string.IDS_Up, R.string.IDS_Down, R.string.IDS_Left,
			R.string.IDS_Right, R.string.IDS_ZoomIn, R.string.IDS_ZoomOut, R.string.IDS_OpticalIn,
			R.string.IDS_OpticalOut, R.string.IDS_FocusIn, R.string.IDS_FocusOut, com.pritevo.def.R.string.lock,
			com.pritevo.def.R.string.unlock };
	private final LinearLayout mDevicePanel;
	private final LinearLayout mDeviceRow;
	private final LinearLayout mChannelRow;
	private final GridLayout mController;
	private final MainTab_scrolTab mMoreTab;
	/**
	 * Last status reported per device name; names never reported are drawn as offline.
	 */
	private final HashMap<String, Integer> mStatus = new HashMap<String, Integer>();
	private OnFrameShowPTZListener mListener;
	private LinkedList<EyeDeviceInfo> mDevices = new LinkedList<EyeDeviceInfo>();
	/**
	 * The selected device, kept only while the list given to setDevices still holds an equal
	 * device.
	 */
	private EyeDeviceInfo mSelect;

	public FrameShowPTZ(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDevicePanel = new LinearLayout(context);
		mDevicePanel.setOrientation(VERTICAL);
		mDeviceRow = new LinearLayout(context);
		mChannelRow = new LinearLayout(context);
		mDevicePanel.addView(scroll(mDeviceRow));
		mDevicePanel.addView(scroll(mChannelRow));
		addView(mDevicePanel);
		mController = new GridLayout(context);
		// 12 buttons in 4 columns make 3 rows.
		mController.setColumnCount(4);
		for (int i = 0; i < PTZ_LABELS.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(PTZ_LABELS[i]);
			button.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Press is sent on touch down and release on up or cancel, so a cancelled
					// touch still sends the release.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						ptz(index, true);
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						ptz(index, false);
					// Returning false leaves the event to the button, which keeps its own pressed
					// look and click handling.
					return false;
				}
			});
			mController.addView(button);
		}
		addView(mController);
		mMoreTab = new MainTab_scrolTab(context, null);
		mMoreTab.setTabs(getResources().getStringArray(com.pritevo.def.R.array.more_tab_arr));
		mMoreTab.getTab(TAB_STREAM).setVisibility(GlobalUtil.SHOWSWITCHSTREAM ? VISIBLE : GONE);
		// 48 dp in pixels, e.g. 96 at density 2.0; the cast truncates.
		addView(mMoreTab, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
		// Starts with the device panel shown.
		showPTZ();
	}

	private HorizontalScrollView scroll(View row) {
		HorizontalScrollView scroll = new HorizontalScrollView(getContext());
		scroll.addView(row);
		return scroll;
	}

	private TextView item(String text, int color, OnClickListener listener) {
		TextView item = new TextView(getContext());
		// 12 dp of padding, e.g. 36 px at density 3.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		item.setPadding(pad, pad, pad, pad);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(0xffffffff);
		item.setText(text);
		item.setBackgroundColor(color);
		item.setOnClickListener(listener);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);
		item.setLayoutParams(params);
		return item;
	}

	private void ptz(int index, boolean press) {
		OnFrameShowPTZListener l = mListener;
		if (l == null)
			return;
		switch (index) {
		case 0:
			if (press) l.ptz_up_press(); else l.ptz_up_release();
			break;
		case 1:
			if (press) l.ptz_down_press(); else l.ptz_down_release();
			break;
		case 2:
			if (press) l.ptz_left_press(); else l.ptz_left_release();
			break;
		case 3:
			if (press) l.ptz_right_press(); else l.ptz_right_release();
			break;
		case 4:
			if (press) l.ptz_bigger_press(); else l.ptz_bigger_release();
			break;
		case 5:
			if (press) l.ptz_smaller_press(); else l.ptz_smaller_release();
			break;
		case 6:
			if (press) l.ptz_lighten_press(); else l.ptz_lighten_release();
			break;
		case 7:
			if (press) l.ptz_darken_press(); else l.ptz_darken_release();
			break;
		case 8:
			if (press) l.ptz_irisBigger_press(); else l.ptz_irisBigger_release();
			break;
		case 9:
			if (press) l.ptz_irisSmaller_press(); else l.ptz_irisSmaller_release();
			break;
		case 10:
			// Lock and unlock act only on release; their press is ignored.
			if (!press) l.ptz_lock_release();
			break;
		case 11:
			if (!press) l.ptz_unlock_release();
			break;
		}
	}

	public void setOnFrameShowCtrlListener(OnFrameShowPTZListener listener) {
		mListener = listener;
	}

	public void setOnMainTab_FlipTabTabClickListener(MainTab_scrolTab.OnMainTab_FlipTabTabClickListener listener) {
		mMoreTab.setOnMainTab_FlipTabTabClickListener(listener);
	}

	/**
	 * Shows the devices and channels in place of the controller and the more-tab row.
	 */
	public void showPTZ() {
		show(mDevicePanel);
	}

	private void show(View panel) {
		// Exactly one of the three is visible after any call.
		mDevicePanel.setVisibility(panel == mDevicePanel ? VISIBLE : GONE);
		mController.setVisibility(panel == mController ? VISIBLE : GONE);
		mMoreTab.setVisibility(panel == mMoreTab ? VISIBLE : GONE);
	}

	public boolean isPTZ_ControllerShow() {
		return mController.getVisibility() == VISIBLE;
	}

	public void showPTZ_Controller(boolean show) {
		// Hiding the controller returns to the device panel, not to the more-tab row.
		show(show ? mController : mDevicePanel);
	}

	public boolean isMoreTabShow() {
		return mMoreTab.getVisibility() == VISIBLE;
	}

	public void showMoreTab(boolean show) {
		show(show ? mMoreTab : mDevicePanel);
	}

	public void setDevices(LinkedList<EyeDeviceInfo> devices) {
		mDevices = devices;
		// indexOf compares with equals, so the selection survives a reloaded list and is replaced
		// by the list's own instance.
		int select = devices.indexOf(mSelect);
		mSelect = select == -1 ? null : devices.get(select);
		mDeviceRow.removeAllViews();
		for (int i = 0; i < devices.size(); i++) {
			final int position = i;
			EyeDeviceInfo device = devices.get(i);
			Integer status = mStatus.get(device.getDeviceName());
			// Unknown or offline is grey, online is green, and any other status is red.
			TextView item = item(device.getDeviceName(), status == null || status == UpdataStatus.STATUS_OFFLINE
					? COLOR_OFF : status == UpdataStatus.STATUS_ONLINE ? COLOR_ONLINE : COLOR_LOGIN_ERR,
					new OnClickListener() {
						public void onClick(View v) {
							// position is the index in the list given here, so it is valid only
							// while that list stays unchanged.
							if (mListener != null)
								mListener.device_click(position, false);
						}
					});
			// The selected device is shown in bold.
			item.setTypeface(device.equals(mSelect) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			mDeviceRow.addView(item);
		}
		// The add item always comes last, after the devices.
		mDeviceRow.addView(item("+", COLOR_OFF, new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.add_device_click();
			}
		}));
	}

	public void updataStatus(EyeDeviceInfo device, int status) {
		if (device == null)
			return;
		mStatus.put(device.getDeviceName(), status);
		// Redraws the whole device row from the list last given.
		setDevices(mDevices);
	}

	/**
	 * create is true when the selection follows the focused pane.
	 */
	public void selectDevice(int position, boolean create) {
		// position indexes the list last given to setDevices; outside that range, get throws.
		mSelect = mDevices.get(position);
		setDevices(mDevices);
	}

	public EyeDeviceInfo getSelectDevice() {
		return mSelect;
	}

	/**
	 * Shows the device's channels; those in playChannels play, focusChannel has the focused pane
	 * (-1 for none).
	 */
	public void refreshFrameShowPTZ(final EyeDeviceInfo device, int focusChannel, final ArrayList<Integer> playChannels) {
		mChannelRow.removeAllViews();
		for (int i = 0; i < device.getChanTotal(); i++) {
			final int channel = i;
			// Orange needs both focus and play. Focus 2 with playChannels [0, 2] gives labels 1
			// green, 2 grey and 3 orange.
			int color = i == focusChannel && playChannels.contains(i) ? COLOR_FOCUS
					: playChannels.contains(i) ? COLOR_ONLINE : COLOR_OFF;
			mChannelRow.addView(item(String.valueOf(i + 1), color, new OnClickListener() {
				public void onClick(View v) {
					// Whether the channel plays is looked up at click time in the list given at
					// refresh time.
					if (mListener != null)
						mListener.channel_click(device.getDeviceName(), channel, playChannels.contains(channel));
				}
			}));
		}
	}

	public void clearChannels() {
		mChannelRow.removeAllViews();
	}

	public void setFocusStreamType(boolean main) {
		// The label names the stream the focused pane uses.
		mMoreTab.getTab(TAB_STREAM).setText(main ? R.string.switch_stream_main : R.string.switch_stream_sub);
	}
}
