/*
 * Plain int codes numbered 1 to 10 for direction, zoom, focus and aperture moves, in opposing
 * pairs.
 */
package com.sydefen.comm;

/**
 * PTZ command codes a pane sends to the device.
 */
public class EyeRemoteCommand {
	public static final int DirectUp = 1;
	public static final int DirectDown = 2;
	public static final int DirectLeft = 3;
	public static final int DirectRight = 4;
	public static final int ZoomIn = 5;
	public static final int ZoomOut = 6;
	public static final int FocusInc = 7;
	public static final int FocusDec = 8;
	public static final int ApertureInc = 9;
	public static final int ApertureDec = 10;
}
