/*
 * Builds outgoing packets with createPacket, which puts a 12-byte little-endian header before one
 * TLV body. The login and record search builders serialize their request body first and pass it in
 * with the caller's sequence number. EyeVideoView also uses the TLV_T_ constants to tell received
 * TLVs apart.
 */
package com.video.h264;

import com.gooclinet.adapter.OWSP_DateTime;
import com.sydefen.protocol.TLV_V_LoginRequestEx;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the packets the app sends: an OwspPacketHeader and one TLV, little-endian.
 */
public class EyeProtocolPacker {
	public static final int TLV_T_VIDEO_FRAME = 90;
	public static final int TLV_T_AUDIO_FRAME = 91;
	public static final int TLV_T_STREAM_REQ = 92;
	public static final int TLV_T_AUDIO_REQ = 93;
	public static final int TLV_T_PTZ_REQ = 94;
	public static final int TLV_T_LOCK_REQ = 95;
	public static final int TLV_T_TALK_REQ = 97;
	public static final int TLV_T_TALK_RSP = 98;
	public static final int TLV_T_TALK_AUDIO = 99;
	public static final int TLV_T_DEVICE_INFO = 40;
	public static final int TLV_T_LOGIN_REQ = 41;
	public static final int TLV_T_LOGIN_RSP = 42;
	public static final int TLV_T_TIMESYNC_REQ = 110;
	public static final int TLV_T_TIMESYNC_RSP = 111;
	public static final int TLV_T_SEARCH_REQ = 333;
	public static final int TLV_T_VOD_INFO = 1000;
	public static final int TLV_T_VOD_CTRL_REQ = 1001;
	public static final int TLV_T_VOD_CTRL_RSP = 1002;

	/** What a login is for, its flag field. */
	public static final int LOGIN_LIVE = 1;
	public static final int LOGIN_PLAYBACK = 2;
	public static final int LOGIN_CONFIG = 4;

	public static byte[] createPacket(int type, byte[] body, int sequence) {
		// Layout: 4-byte length, 4-byte sequence, 2-byte type, 2-byte body length, then the body.
		ByteBuffer buffer = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		// The length counts what follows it: a 20-byte body gives a 32-byte packet whose length
		// field is 28, the value EyeProtocolParser checks.
		buffer.putInt(8 + body.length);
		buffer.putInt(sequence);
		// Type and body length are stored as 16-bit values.
		buffer.putShort((short) type);
		buffer.putShort((short) body.length);
		buffer.put(body);
		return buffer.array();
	}

	/**
	 * channels are 1-based channel numbers, each sets its bit of the channel mask; flag is one of
	 * the LOGIN_ values, streamMode 0 the main stream and 1 the sub stream.
	 */
	public static byte[] createUserPassPacket(int deviceId, String user, String password, byte[] channels,
			int flag, int streamMode, int sequence) throws IOException {
		TLV_V_LoginRequestEx request = new TLV_V_LoginRequestEx();
		byte[] userBytes = user.getBytes();
		byte[] passBytes = password.getBytes();
		// Longer names and passwords are cut to the request's fields; shorter ones leave the rest
		// of the field as the request holds it.
		System.arraycopy(userBytes, 0, request.userName, 0, Math.min(userBytes.length, request.userName.length));
		System.arraycopy(passBytes, 0, request.password, 0, Math.min(passBytes.length, request.password.length));
		request.deviceId = deviceId;
		request.flag = flag;
		for (byte channel : channels) {
			// Channel 1 sets bit 0 and channel 3 sets bit 2, so channels {1, 3} give a mask of 5.
			request.channelMask |= 1L << (channel - 1);
		}
		request.streamMode = (byte) streamMode;
		return createPacket(TLV_T_LOGIN_REQ, request.serialize(), sequence);
	}

	/**
	 * channelMask holds channels 1 to 32, channelMask2 those above; recordType 255 asks for all
	 * types.
	 */
	public static byte[] createSearchRecordReqPack(int deviceId, int channelMask, int recordType, int startIndex,
			int count, OWSP_DateTime startTime, OWSP_DateTime endTime, int channelMask2, int sequence) {
		// Device id and the two masks take 12 bytes, and type, count and start index take 4 more;
		// the two times follow.
		ByteBuffer buffer = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(deviceId);
		buffer.putInt(channelMask);
		buffer.putInt(channelMask2);
		buffer.put((byte) recordType);
		buffer.put((byte) count);
		buffer.putShort((short) startIndex);
		startTime.serialize(buffer);
		endTime.serialize(buffer);
		return createPacket(TLV_T_SEARCH_REQ, buffer.array(), sequence);
	}
}
