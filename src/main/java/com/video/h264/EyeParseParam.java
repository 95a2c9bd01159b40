/*
 * Carries one EyeProtocolParser.parse call: its input is buffer from posRead up to posWrite, and
 * its output is newPosRead, set to posRead and then moved past the packet handed on.
 */
package com.video.h264;

/**
 * The window of raw data one parse call reads, and where the next call starts.
 */
public class EyeParseParam {
	private byte[] mBuffer;
	private int mPosRead;
	private int mPosWrite;
	private int mNewPosRead;

	public void setBuffer(byte[] buffer, int posRead, int posWrite) {
		mBuffer = buffer;
		mPosRead = posRead;
		mPosWrite = posWrite;
	}

	public byte[] getBuffer() {
		return mBuffer;
	}

	public int getPosRead() {
		return mPosRead;
	}

	public int getPosWrite() {
		return mPosWrite;
	}

	public int getNewPosRead() {
		return mNewPosRead;
	}

	public void setNewPosRead(int newPosRead) {
		mNewPosRead = newPosRead;
	}
}
