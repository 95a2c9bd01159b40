/*
 * A plain serializable record entry passed between screens in Intent extras; RecordPlay reads
 * channel to choose the login channel.
 */
package com.gooclinet.adapter;

import java.io.Serializable;

/**
 * A record a device holds, as its search answer names it.
 */
public class RecordFile implements Serializable {
	public String fileName;
	public int deviceId;
	public int length;
	public int frames;
	public OWSP_DateTime startTime;
	public OWSP_DateTime endTime;
	public byte channel;
}
