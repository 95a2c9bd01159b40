/*
 * Frames pass from a producer thread to a consumer thread under the object's monitor; put wakes a
 * take that is waiting.
 */
package com.gooclinet.adapter;

import java.util.LinkedList;

/**
 * Frames waiting between the socket and the decoder. In real-time mode a queue that has fallen
 * behind drops what it holds and takes nothing until the next key frame; in quality mode it keeps
 * every frame.
 */
public class EyeFrameQueue {
	/** Frames waiting that make a real-time queue late. */
	public static final int LATE = 5;
	/**
	 * Shared by every queue, so a mode switch affects all of them at once; volatile so producer
	 * threads see the switch.
	 */
	private static volatile boolean mRealTime = true;
	private final LinkedList<byte[]> mFrames = new LinkedList<byte[]>();
	private boolean mWaitKey;

	public static void setRealTime() {
		mRealTime = true;
	}

	public static void setQuality() {
		mRealTime = false;
	}

	public synchronized void put(byte[] frame, boolean key) {
		// Example: in real-time mode a sixth put finds 5 waiting, clears them and waits for a key
		// frame; if that put is itself a key frame, it is kept.
		if (mRealTime && mFrames.size() >= LATE) {
			mFrames.clear();
			mWaitKey = true;
		}
		if (mWaitKey && !key)
			return;
		// Reaching here means the frame is kept, so any key-frame wait ends.
		mWaitKey = false;
		mFrames.add(frame);
		notifyAll();
	}

	/**
	 * The oldest frame, or null when none came within the timeout.
	 */
	public synchronized byte[] take(long timeout) throws InterruptedException {
		// Waits only once, so a timeout or a wakeup with nothing added makes poll return null.
		if (mFrames.isEmpty())
			wait(timeout);
		return mFrames.poll();
	}

	public synchronized void clear() {
		mFrames.clear();
	}
}
