/*
 * Each call builds one request packet on the caller's thread and hands it to a new thread that
 * opens a fresh connection for it. That thread logs in, sends the request once the login is
 * accepted, and stops the read loop at the first answer. Every outcome reaches the callback on
 * that thread, so the callback must post to the UI itself.
 */
package com.sydefen.comm;

import com.sydefen.protocol.TLV_V_LoginResponse;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;

import common.device.EyeDeviceInfo;
import common.util.EyeBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sends one setting to a device: connects, logs in, sends the request and reports the answer on
 * its own thread.
 */
public class DeviceConfig {
	public interface DeviceConfigCallBack {
		void onErrorBack(int error);

		void onTimeSync(short enabled);

		void onNoRecognize(short tlvtype);
	}

	/** onErrorBack's codes. */
	public static final int ERR_CONNECT = 1;
	public static final int ERR_LOGIN = 2;
	public static final int ERR_NO_ANSWER = 3;

	private final DeviceConfigCallBack mCallBack;
	private final EyeDeviceInfo mDevice;

	public DeviceConfig(DeviceConfigCallBack callBack, EyeDeviceInfo device) {
		mCallBack = callBack;
		mDevice = device;
	}

	/**
	 * isTwelve 1 for a 12-hour clock, zone in whole hours, sec and usec the time to set.
	 */
	public void configTimeSync(byte isTwelve, byte zone, int sec, int usec) {
		// 12 bytes, little-endian: the twelve-hour flag, the zone, two zero bytes, the seconds and
		// the microseconds.
		ByteBuffer body = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		body.put(isTwelve).put(zone).putShort((short) 0).putInt(sec).putInt(usec);
		// Packed before the thread starts, so later changes to the arguments cannot affect it.
		final byte[] request = EyeProtocolPacker.createPacket(EyeProtocolPacker.TLV_T_TIMESYNC_REQ, body.array(), 2);
		new Thread("DeviceConfig") {
			public void run() {
				send(request);
			}
		}.start();
	}

	private void send(final byte[] request) {
		final EyeSocket socket = new EyeSocket(mDevice);
		if (!socket.login(EyeProtocolPacker.LOGIN_CONFIG, 0, 0)) {
			mCallBack.onErrorBack(ERR_CONNECT);
			return;
		}
		// Arrays so the anonymous listener can set them; answered is read after readLoop returns.
		final boolean[] answered = { false };
		final EyeSocketWrap[] wrap = new EyeSocketWrap[1];
		wrap[0] = new EyeSocketWrap(new EyeParseParam(), new EyeProtocolParser.OnTLVListener() {
			public void onTLV(int type, byte[] data, int pos, int len) throws IOException {
				if (type == EyeProtocolPacker.TLV_T_LOGIN_RSP) {
					if (TLV_V_LoginResponse.deserialize(data, pos).result == TLV_V_LoginResponse.LOGIN_SUCC) {
						// The request goes out only after the device accepts the login.
						socket.write(request, 0, request.length, true);
						return;
					}
					mCallBack.onErrorBack(ERR_LOGIN);
				} else if (type == EyeProtocolPacker.TLV_T_TIMESYNC_RSP) {
					mCallBack.onTimeSync(ByteBuffer.wrap(data, pos, len).order(ByteOrder.LITTLE_ENDIAN).getShort());
				} else if (type == EyeProtocolPacker.TLV_T_DEVICE_INFO) {
					// Device info is not the answer, so the loop keeps reading.
					return;
				} else {
					mCallBack.onNoRecognize((short) type);
				}
				answered[0] = true;
				// Ends readLoop after the first answer, recognised or not; a login failure also
				// counts, so only one error is reported.
				wrap[0].clear(false);
			}
		}, new EyeBuffer(64 * 1024), socket);
		wrap[0].readLoop(4096);
		socket.close(false);
		// The loop ended with no answer at all, e.g. because the device closed the connection.
		if (!answered[0])
			mCallBack.onErrorBack(ERR_NO_ANSWER);
	}
}
