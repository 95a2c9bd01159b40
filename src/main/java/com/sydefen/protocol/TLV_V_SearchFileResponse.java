/*
 * Decodes a 4-byte file search response, made of a result byte, a file-count byte and a 2-byte
 * count2, read after iReadBefore leading bytes.
 */
package com.sydefen.protocol;

import common.util.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TLV_V_SearchFileResponse
{
	public byte result;	//搜索结果
	public byte count;	//返回本次查询的文件个数
	
	public short	count2;/**< 预留的字节数 */
	
	public static int GetStructSize()
    {
        return 4;
    }
	
	public static TLV_V_SearchFileResponse deserialize(byte[] data, int iReadBefore) throws IOException{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		TLV_V_SearchFileResponse daHead = new TLV_V_SearchFileResponse();

		// Skipping iReadBefore bytes puts the three fields at offsets iReadBefore, iReadBefore+1
		// and iReadBefore+2.
		dis.read(data, 0, iReadBefore);
		daHead.result = dis.readByte();
		// count is a signed byte, so a count above 127 arrives negative; for example, 200 reads as
		// -56.
		daHead.count = dis.readByte();
		
		MyUtil myUtil = new MyUtil();
		byte[] testbyte = new byte[2];
		dis.read(testbyte, 0, 2);
		daHead.count2 = myUtil.bytes2short(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}
}
