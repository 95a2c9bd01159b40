/*
 * Works as a fixed-size byte buffer: write appends under the lock, the parser moves posRead
 * forward with setPosRead, and compact reclaims the consumed front. Freed space is reused only
 * after compact.
 */
package common.util;

/**
 * Raw data read from a socket and not parsed yet: one thread writes at posWrite, the parser reads
 * from posRead and compacts.
 */
public class EyeBuffer {
	private final byte[] mData;
	private volatile int mPosRead;
	private volatile int mPosWrite;

	public EyeBuffer(int size) {
		mData = new byte[size];
	}

	public byte[] array() {
		return mData;
	}

	public int posRead() {
		return mPosRead;
	}

	public int posWrite() {
		return mPosWrite;
	}

	public void setPosRead(int posRead) {
		mPosRead = posRead;
	}

	public boolean needCompact() {
		return mPosRead > 0;
	}

	/**
	 * Moves the unread data to the front.
	 */
	public synchronized void compact() {
		// With read 3 and write 10, seven bytes move to the front and the positions become 0 and
		// 7.
		int left = mPosWrite - mPosRead;
		System.arraycopy(mData, mPosRead, mData, 0, left);
		mPosRead = 0;
		mPosWrite = left;
	}

	/**
	 * Appends the data, or returns false when it does not fit behind posWrite.
	 */
	public synchronized boolean write(byte[] data, int offset, int length) {
		// Only the tail counts. With size 1024, read 1000 and write 1000, a 30-byte write fails
		// until compact frees the front.
		if (mData.length - mPosWrite < length)
			return false;
		System.arraycopy(data, offset, mData, mPosWrite, length);
		mPosWrite += length;
		return true;
	}

	public synchronized void clear() {
		mPosRead = 0;
		mPosWrite = 0;
	}
}
