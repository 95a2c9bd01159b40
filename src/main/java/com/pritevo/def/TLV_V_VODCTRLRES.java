/*
 * Reads an 8-byte control response, one result byte followed by seven reserved bytes, from a
 * buffer that may begin with other data.
 */
package com.pritevo.def;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VODCTRLRES
{
	byte result;		/**< 控制结果:0x00:成功0x01:失败 */
	byte[] reserve = new byte[7];		/**< 预留位 */
	
	public static int GetStructSize()
    {
		return 8;
    }
	
	public static TLV_V_VODCTRLRES deserialize(byte[] data, int iReadBefore) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_VODCTRLRES daHead = new TLV_V_VODCTRLRES();

		// Reading iReadBefore bytes moves the stream past the leading data, so the result byte is
		// taken at offset iReadBefore.
		dis.read(data, 0, iReadBefore);
		daHead.result = dis.readByte();
		dis.read(daHead.reserve, 0, 7);
		bais.close();
		dis.close();
		return daHead;
	}
}
