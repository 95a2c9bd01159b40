package com.gooclinet.adapter;

public class EyeFrameQueue {
	public static void setRealTime() {
	}

	public static void setQuality() {
	}
}
