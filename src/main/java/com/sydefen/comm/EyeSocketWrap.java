/*
 * Feeds bytes read from an EyeSocket into an EyeBuffer, and with a listener parses them on the
 * same thread. readLoop reads chunks and passes each to writeRawData. It stops when the peer stops
 * sending, when a write is refused, or when clear sets mClosed. clear may run on another thread,
 * so the flag is volatile.
 */
package com.sydefen.comm;

import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolParser;
import com.video.h264.EyeProtocolParser.ParserState;

import common.util.EyeBuffer;

/**
 * Moves what the socket reads into the raw buffer. With a listener it also parses there and hands
 * each TLV on; without one another thread parses, and a write waits for room.
 */
public class EyeSocketWrap {
	private final EyeParseParam mParam;
	private final EyeProtocolParser.OnTLVListener mListener;
	private final EyeBuffer mBuffer;
	private final EyeSocket mSocket;
	private volatile boolean mClosed;

	public EyeSocketWrap(EyeParseParam param, EyeProtocolParser.OnTLVListener listener, EyeBuffer buffer,
			EyeSocket socket) {
		mParam = param;
		mListener = listener;
		mBuffer = buffer;
		mSocket = socket;
	}

	public byte[] getSocketBuffer(int size) {
		return new byte[size];
	}

	/**
	 * false when the data can not be taken: a packet longer than the buffer, a length the parser
	 * refuses, or, without a listener, a wrap cleared while it waits for room.
	 */
	public boolean writeRawData(byte[] data, int offset, int length) {
		// With a listener, this thread is the only one that frees room, so a refused write fails
		// at once. Without one, it polls every 2 ms until the other thread's parsing makes room.
		while (!mBuffer.write(data, offset, length)) {
			if (mClosed || mListener != null)
				return false;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				// An interrupt ends the wait, and the write fails.
				return false;
			}
		}
		if (mListener == null)
			return true;
		ParserState state;
		do {
			// The parser sees only the unread span from posRead to posWrite and reports how far it
			// consumed. The loop repeats while a whole packet was taken, so every packet in one
			// chunk is handed on.
			mParam.setBuffer(mBuffer.array(), mBuffer.posRead(), mBuffer.posWrite());
			state = EyeProtocolParser.parse(mParam, mListener);
			mBuffer.setPosRead(mParam.getNewPosRead());
		} while (state == ParserState.ParserStateSuc && !mClosed);
		mBuffer.compact();
		// Any state other than an error, such as one that needs more bytes, still counts as
		// accepted.
		return state != ParserState.ParserStateErr;
	}

	/**
	 * Reads and parses until the connection ends, the data is wrong or clear is called.
	 */
	public void readLoop(int bufferSize) {
		byte[] buffer = getSocketBuffer(bufferSize);
		int length;
		// A read of 0 or less ends the loop.
		while (!mClosed && (length = mSocket.read(buffer, 0, buffer.length)) > 0) {
			if (!writeRawData(buffer, 0, length))
				break;
		}
	}

	/**
	 * Stops the wrap; closeSocket also closes the socket, which ends a read blocked on it.
	 */
	public void clear(boolean closeSocket) {
		mClosed = true;
		if (closeSocket && mSocket != null)
			mSocket.close(true);
	}
}
