/*
 * Carries one alarm as three strings; Serializable so it can travel as an Intent extra to the
 * alarm screen.
 */
package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * An alarm of a stored device: its text, the device's name and the channel as the app's 0-based
 * index.
 */
public class AlarmMessage implements Serializable {
	private String mInfo;
	private String mRecordName;
	/**
	 * Kept as a decimal string; AlarmListener subtracts one from the server's 1-based number, so
	 * channel 3 arrives here as "2".
	 */
	private String mChannelId;

	public AlarmMessage(String info, String recordName, String channelId) {
		mInfo = info;
		mRecordName = recordName;
		mChannelId = channelId;
	}

	public String alarminfo() {
		return mInfo;
	}

	public String recordName() {
		return mRecordName;
	}

	public String channelId() {
		return mChannelId;
	}
}
