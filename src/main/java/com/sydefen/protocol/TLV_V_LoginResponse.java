/*
 * Decodes the 4-byte login answer at an offset. UpdataStatus treats any result other than
 * LOGIN_SUCC as a login error.
 */
package com.sydefen.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's answer to a login: result 1 is success, 2 a wrong user or password, 3 too many
 * users, 4 a channel the device does not have.
 */
public class TLV_V_LoginResponse {
	public static final int LOGIN_SUCC = 1;
	public static final int LOGIN_USER_ERR = 2;
	public static final int LOGIN_MAX_USER = 3;
	public static final int LOGIN_CHANNEL_ERR = 4;

	public short result;
	public short reserve;

	public static TLV_V_LoginResponse deserialize(byte[] data, int iReadBefore) throws IOException {
		// A slice under 4 bytes, or an offset past the end, becomes an IOException before wrap can
		// throw.
		if (data.length - iReadBefore < 4)
			throw new IOException("short login response");
		ByteBuffer buffer = ByteBuffer.wrap(data, iReadBefore, 4).order(ByteOrder.LITTLE_ENDIAN);
		TLV_V_LoginResponse response = new TLV_V_LoginResponse();
		response.result = buffer.getShort();
		response.reserve = buffer.getShort();
		return response;
	}
}
