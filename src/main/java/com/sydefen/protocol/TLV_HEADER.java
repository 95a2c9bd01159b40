/*
 * Decodes a 4-byte TLV header at an offset into two values from 0 to 65535.
 */
package com.sydefen.protocol;

import java.io.IOException;

/**
 * Type and body length of one TLV, two unsigned little-endian shorts.
 */
public class TLV_HEADER {
	public int tlv_type;
	public int tlv_len;

	public static int GetStructSize() {
		return 4;
	}

	public static TLV_HEADER deserialize(byte[] data, int iReadBefore) throws IOException {
		if (data.length - iReadBefore < GetStructSize())
			throw new IOException("short tlv header");
		TLV_HEADER header = new TLV_HEADER();
		// Masking with 0xff stops sign extension: bytes 0x34, 0x12 give 0x1234, and 0xff, 0xff
		// give 65535, not -1.
		header.tlv_type = (data[iReadBefore] & 0xff) | ((data[iReadBefore + 1] & 0xff) << 8);
		header.tlv_len = (data[iReadBefore + 2] & 0xff) | ((data[iReadBefore + 3] & 0xff) << 8);
		return header;
	}
}
