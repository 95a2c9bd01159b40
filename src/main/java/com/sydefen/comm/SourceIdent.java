/*
 * An immutable pair naming what a pane plays: a stored device's record name and a 0-based channel
 * index.
 */
package com.sydefen.comm;

/**
 * What a pane plays: a stored device's name and a 0-based channel.
 */
public class SourceIdent {
	private final String mRecordName;
	private final int mChanIndex;

	public SourceIdent(String recordName, int chanIndex) {
		mRecordName = recordName;
		mChanIndex = chanIndex;
	}

	public String getRecordName() {
		return mRecordName;
	}

	public int getChanIndex() {
		return mChanIndex;
	}
}
