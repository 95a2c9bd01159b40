/*
 * Reads the 8-byte packet header at an offset. For one TLV with a 4-byte body, packet_length is 4
 * + 4 + 4 = 12, and the packet is 16 bytes in all.
 */
package com.sydefen.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Head of every packet: packet_length counts the bytes after its own 4, that is packet_seq and
 * the TLVs; both little-endian.
 */
public class OwspPacketHeader {
	public int packet_length;
	public int packet_seq;

	public static int GetStructSize() {
		return 8;
	}

	public static OwspPacketHeader deserialize(byte[] data, int iReadBefore) throws IOException {
		// Checking first turns a short slice, or an offset past the end, into an IOException
		// instead of an index error from wrap.
		if (data.length - iReadBefore < GetStructSize())
			throw new IOException("short packet header");
		ByteBuffer buffer = ByteBuffer.wrap(data, iReadBefore, GetStructSize()).order(ByteOrder.LITTLE_ENDIAN);
		OwspPacketHeader header = new OwspPacketHeader();
		header.packet_length = buffer.getInt();
		header.packet_seq = buffer.getInt();
		return header;
	}
}
