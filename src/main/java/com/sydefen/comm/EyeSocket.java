/*
 * Owns one socket and its streams: connect or login opens it, read and write use it, and close
 * ends it. For ID-mode devices, connect first asks a line-based lookup server, whose host:port
 * comes from the lbs_server string, for the device's address. Writes are synchronized so that two
 * threads can send without interleaving, and close with shutdown lets another thread stop a read
 * that is blocked.
 */
package com.sydefen.comm;

import com.pritevo.def.R;
import com.video.h264.EyeProtocolPacker;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to one device.
 */
public class EyeSocket {
	private static final int CONNECT_TIMEOUT = 5000;
	private final EyeDeviceInfo mDevice;
	private Socket mSocket;
	private InputStream mInput;
	private OutputStream mOutput;
	/**
	 * 0 keeps the system default; a new value takes effect on the next connect.
	 */
	private int mReceiveBufferSize;
	/**
	 * Boolean, not boolean, so that null can mean no lookup was made.
	 */
	private Boolean mLBSConnected;

	public EyeSocket(EyeDeviceInfo device) {
		mDevice = device;
	}

	public void setReceiveBufferSize(int size) {
		mReceiveBufferSize = size;
	}

	/**
	 * Connects as the device's netMode says: to its address and port, or for NETMODE_ID to the
	 * address the lookup server gives for its device ID. timeout in ms, 0 for the default.
	 */
	public boolean connect(int netMode, int timeout) {
		if (timeout <= 0)
			timeout = CONNECT_TIMEOUT;
		try {
			String address = mDevice.getAddress();
			int port = mDevice.getPort();
			if (netMode == EyeDeviceInfo.NETMODE_ID) {
				String[] found = lookup(mDevice.getDeviceId(), timeout);
				if (found == null)
					return false;
				address = found[0];
				// The lookup answer is "address port"; a port that is not a number throws and is
				// caught as a failure.
				port = Integer.parseInt(found[1]);
			}
			mSocket = new Socket();
			// Set before connecting so that it can affect the TCP window.
			if (mReceiveBufferSize > 0)
				mSocket.setReceiveBufferSize(mReceiveBufferSize);
			mSocket.connect(new InetSocketAddress(address, port), timeout);
			// Reads block for at most 15 s; after that read returns -1.
			mSocket.setSoTimeout(15000);
			mInput = mSocket.getInputStream();
			mOutput = mSocket.getOutputStream();
			return true;
		} catch (Exception e) {
			// Closes any half-opened socket; mSocket still points to it.
			close(false);
			return false;
		}
	}

	/**
	 * Connects and sends the login that flag (EyeProtocolPacker.LOGIN_) names, for the 0-based
	 * channel; false when the device can not be reached.
	 */
	public boolean login(int flag, int channel, int streamMode) {
		if (!connect(mDevice.getNetMode(), 0))
			return false;
		try {
			byte[] login = EyeProtocolPacker.createUserPassPacket(mDevice.getDeviceInfo(), mDevice.getUser(),
					mDevice.getPassword(), new byte[] { (byte) (channel + 1) }, flag, streamMode, 1);
			write(login, 0, login.length, true);
			// True only means the login was sent; the device's verdict comes later through read.
			return true;
		} catch (IOException e) {
			close(false);
			return false;
		}
	}

	/**
	 * Asks the lookup server for the address of a device ID: null when the server does not know
	 * it; whether the server answered at all is then in isLBSConnected.
	 */
	private String[] lookup(String deviceId, int timeout) {
		// Expects "host:port" in the string resource.
		String[] server = EyeDeviceManager.getInstance().getContext().getString(R.string.lbs_server).split(":");
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(server[0], Integer.parseInt(server[1])), timeout);
			socket.setSoTimeout(timeout);
			// One request line: the device ID followed by a newline.
			socket.getOutputStream().write((deviceId + "\n").getBytes());
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			// Set as soon as a line or the end of stream comes back, even when it names no
			// address.
			mLBSConnected = true;
			String[] found = line == null ? null : line.trim().split(" ");
			return found != null && found.length == 2 ? found : null;
		} catch (IOException e) {
			mLBSConnected = false;
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Whether the lookup server answered the last connect; null when that needed no lookup.
	 */
	public Boolean isLBSConnected() {
		return mLBSConnected;
	}

	/**
	 * Returns the bytes read, or -1 when the connection ended or failed.
	 */
	public int read(byte[] buffer, int offset, int length) {
		try {
			// Returns 0 only when length is 0; a timeout or closed socket gives -1.
			return mInput.read(buffer, offset, length);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Synchronized so that packets from separate threads, such as a stop command and a reply sent
	 * from the reader, do not interleave.
	 */
	public synchronized void write(byte[] data, int offset, int length, boolean flush) throws IOException {
		if (mOutput == null)
			throw new IOException("not connected");
		mOutput.write(data, offset, length);
		if (flush)
			mOutput.flush();
	}

	/**
	 * shutdown first ends both directions, so a read blocked in another thread returns at once.
	 */
	public void close(boolean shutdown) {
		// Works on a local copy, so a concurrent connect that replaces mSocket cannot swap the
		// socket mid-close.
		Socket socket = mSocket;
		if (socket == null)
			return;
		try {
			// Shutting down an unconnected or closed socket would throw, so such sockets are
			// skipped here.
			if (shutdown && socket.isConnected() && !socket.isClosed()) {
				socket.shutdownInput();
				socket.shutdownOutput();
			}
		} catch (IOException e) {
		}
		try {
			// mSocket and the streams stay set, so a write after close fails with the stream's own
			// IOException.
			socket.close();
		} catch (IOException e) {
		}
	}
}
