/*
 * Reads at most one packet per call from the window in EyeParseParam. It checks the header's
 * length against the data, hands the packet's TLVs to the listener in order, and only then moves
 * newPosRead past the packet.
 */
package com.video.h264;

import com.sydefen.protocol.OwspPacketHeader;
import com.sydefen.protocol.TLV_HEADER;

import java.io.IOException;

/**
 * Cuts the raw data into packets and hands each TLV of a whole packet to the listener.
 */
public class EyeProtocolParser {
	public enum ParserState {
		ParserStateSuc, ParserStateNone, ParserStateErr
	}

	public interface OnTLVListener {
		/**
		 * pos is where the TLV's body starts in data, len its length.
		 */
		void onTLV(int type, byte[] data, int pos, int len) throws IOException;
	}

	/**
	 * Suc when one packet was handed on (getNewPosRead is then past it), None when the data holds
	 * no whole packet yet, Err when a length can not be right.
	 */
	public static ParserState parse(EyeParseParam param, OnTLVListener listener) {
		byte[] data = param.getBuffer();
		int pos = param.getPosRead();
		int end = param.getPosWrite();
		param.setNewPosRead(pos);
		// Too little for even a header: newPosRead stays at posRead, so the bytes are read again
		// once more arrive.
		if (end - pos < OwspPacketHeader.GetStructSize())
			return ParserState.ParserStateNone;
		try {
			int length = OwspPacketHeader.deserialize(data, pos).packet_length;
			// The length counts the bytes after the 4-byte length field, as createPacket writes
			// it; less than 4, or more than the buffer can hold, can not be right.
			if (length < 4 || length > data.length - 4)
				return ParserState.ParserStateErr;
			if (end - pos - 4 < length)
				return ParserState.ParserStateNone;
			int packetEnd = pos + 4 + length;
			int tlv = pos + OwspPacketHeader.GetStructSize();
			// TLVs before a bad one have already reached the listener when Err is returned;
			// trailing bytes shorter than a TLV header are skipped.
			while (packetEnd - tlv >= TLV_HEADER.GetStructSize()) {
				TLV_HEADER header = TLV_HEADER.deserialize(data, tlv);
				tlv += TLV_HEADER.GetStructSize();
				if (header.tlv_len > packetEnd - tlv)
					return ParserState.ParserStateErr;
				listener.onTLV(header.tlv_type, data, tlv, header.tlv_len);
				tlv += header.tlv_len;
			}
			param.setNewPosRead(packetEnd);
		} catch (IOException e) {
			return ParserState.ParserStateErr;
		}
		return ParserState.ParserStateSuc;
	}
}
