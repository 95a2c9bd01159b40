/*
 * Holds a protocol timestamp as ints and writes it into a caller's ByteBuffer, whose byte order
 * decides how year and microsecond are laid out.
 */
package com.gooclinet.adapter;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * A date and time of the protocol; on the wire 12 bytes: year (2), month, day, hour, minute,
 * second (1 each), one spare byte, microsecond (4).
 */
public class OWSP_DateTime implements Serializable {
	public int m_year;
	public int m_month;
	public int m_day;
	public int m_hour;
	public int m_minute;
	public int m_second;
	public int m_microsecond;

	public void serialize(ByteBuffer buffer) {
		// Narrowing casts keep only the low bits, so each field must already fit its wire width.
		buffer.putShort((short) m_year);
		buffer.put((byte) m_month).put((byte) m_day).put((byte) m_hour).put((byte) m_minute).put((byte) m_second);
		buffer.put((byte) 0);
		buffer.putInt(m_microsecond);
	}
}
