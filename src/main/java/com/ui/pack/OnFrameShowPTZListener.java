/*
 * Callbacks from the device and channel panel. Each PTZ move, zoom, light and iris control reports
 * a press and a separate release, so a command can run for as long as it is held; lock and unlock
 * report only the release.
 */
package com.ui.pack;

/**
 * What the device and channel panel and its PTZ controller report.
 */
public interface OnFrameShowPTZListener {
	void ptz_up_press();

	void ptz_up_release();

	void ptz_down_press();

	void ptz_down_release();

	void ptz_left_press();

	void ptz_left_release();

	void ptz_right_press();

	void ptz_right_release();

	void ptz_bigger_press();

	void ptz_bigger_release();

	void ptz_smaller_press();

	void ptz_smaller_release();

	void ptz_lighten_press();

	void ptz_lighten_release();

	void ptz_darken_press();

	void ptz_darken_release();

	void ptz_irisBigger_press();

	void ptz_irisBigger_release();

	void ptz_irisSmaller_press();

	void ptz_irisSmaller_release();

	void ptz_lock_release();

	void ptz_unlock_release();

	void add_device_click();

	/**
	 * create is true when the selection follows the focused pane rather than a click.
	 */
	void device_click(int devicePosition, boolean create);

	/**
	 * isPlay is the channel's state before the click.
	 */
	void channel_click(String recordName, int channelIndex, boolean isPlay);
}
