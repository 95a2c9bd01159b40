package com.gooclinet.adapter;

import java.io.Serializable;

public class AlarmMessage implements Serializable {
	public String alarminfo() {
		return null;
	}

	public String recordName() {
		return null;
	}

	public String channelId() {
		return null;
	}
}
