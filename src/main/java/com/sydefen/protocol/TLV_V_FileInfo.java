/*
 * Decodes one 104-byte file record at an offset into public fields, turning a too-short slice into
 * an IOException.
 */
package com.sydefen.protocol;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One record of a search answer: name (64), deviceId, length, frames (4 each), start and end as
 * OWSP_DateTime lays them out (12 each), channel (1) and 3 spare bytes: 104 bytes.
 */
public class TLV_V_FileInfo {
	public byte[] fileName = new byte[64];
	public int deviceId;
	public int length;
	public int frames;
	public int Sm_year, Sm_month, Sm_day, Sm_hour, Sm_minute, Sm_second, Sm_microsecond;
	public int Em_year, Em_month, Em_day, Em_hour, Em_minute, Em_second, Em_microsecond;
	public byte channel;

	public static int GetStructSize() {
		return 104;
	}

	public static TLV_V_FileInfo deserialize(byte[] data, int iReadBefore) throws IOException {
		TLV_V_FileInfo info = new TLV_V_FileInfo();
		try {
			// The sizes add up as 64 + 3 * 4 = 76, then two 12-byte times to 100, the channel to
			// 101, and 3 unread spare bytes to 104. wrap throws IndexOutOfBoundsException when
			// fewer than 104 bytes remain.
			ByteBuffer buffer = ByteBuffer.wrap(data, iReadBefore, GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
			buffer.get(info.fileName);
			info.deviceId = buffer.getInt();
			info.length = buffer.getInt();
			info.frames = buffer.getInt();
			// Each time is a 2-byte year, five single bytes from month to second, one skipped byte
			// and a 4-byte microsecond count. The shorts and single bytes are read signed.
			info.Sm_year = buffer.getShort();
			info.Sm_month = buffer.get();
			info.Sm_day = buffer.get();
			info.Sm_hour = buffer.get();
			info.Sm_minute = buffer.get();
			info.Sm_second = buffer.get();
			buffer.get();
			info.Sm_microsecond = buffer.getInt();
			info.Em_year = buffer.getShort();
			info.Em_month = buffer.get();
			info.Em_day = buffer.get();
			info.Em_hour = buffer.get();
			info.Em_minute = buffer.get();
			info.Em_second = buffer.get();
			buffer.get();
			info.Em_microsecond = buffer.getInt();
			info.channel = buffer.get();
		} catch (IndexOutOfBoundsException | BufferUnderflowException e) {
			throw new IOException("short file info");
		}
		return info;
	}
}
