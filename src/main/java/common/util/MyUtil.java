/*
 * Its stateless instance methods round-trip as follows: int2bytes(0x01020304) gives {1,2,3,4},
 * ChangeByteOrder of that with len 4 gives {4,3,2,1}, and bytes2int reads this back as 0x01020304.
 */
package common.util;

/**
 * Byte conversions of the protocol classes. int2bytes, short2bytes give the high byte first, so
 * the classes pass them through ChangeByteOrder to write little-endian; bytes2int, bytes2short
 * read little-endian; long2bytes gives the low byte first.
 */
public class MyUtil {
	public byte[] int2bytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public byte[] short2bytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public byte[] long2bytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (value >> (8 * i));
		}
		return bytes;
	}

	/**
	 * Reverses the first len bytes into a new array.
	 */
	public byte[] ChangeByteOrder(byte[] data, int len) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			// len must not exceed data.length, or this index goes out of range.
			bytes[i] = data[len - 1 - i];
		}
		return bytes;
	}

	public int bytes2int(byte[] data) {
		return (data[0] & 0xff) | ((data[1] & 0xff) << 8) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 24);
	}

	public short bytes2short(byte[] data) {
		// The cast keeps the sign, so {0xFF, 0xFF} gives -1 rather than 65535.
		return (short) ((data[0] & 0xff) | ((data[1] & 0xff) << 8));
	}
}
