/*
 * Holds a playback control request and packs it into an 80-byte payload. The layout is a 64-byte
 * file name, three command bytes, five reserved bytes and two 4-byte UTC times.
 */
package com.pritevo.def;

import common.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TLV_V_VODCTRLREQ
{
    byte[] recordfilename = new byte[64];  /**< 录像文件名 */
    byte cmd;  /**< 命令 */
    byte datatype;  /**< 数据类型，必须和录像文件类型一致，否则无法播放 */
    byte cmdValue;  /**< 命令类型 */
    byte[] reserve8 = new byte[5]; /**< 预留的字节数 */
    int starttime;  /**< 开始时间:utc时间 */
    int endtime;  /**< 结束时间:utc时间 */

    public static int GetStructSize()
    {
        return 80;
    }

    public byte[] serialize() throws IOException
    {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil myUtil = new MyUtil();

		// recordfilename must hold at least 64 bytes, or write throws IndexOutOfBoundsException;
		// only its first 64 bytes are sent. 64+1+1+1+5+4+4 gives the 80 bytes returned by
		// GetStructSize.
		dos.write(recordfilename ,0,64);
		dos.write(cmd);
		dos.write(datatype);
		dos.write(cmdValue);
		dos.write(reserve8,0,5);
		// starttime field
		dos.write(myUtil.ChangeByteOrder(myUtil.int2bytes(starttime),4), 0, 4);
		dos.write(myUtil.ChangeByteOrder(myUtil.int2bytes(endtime),4), 0, 4);
		
		return baos.toByteArray();
    }
}
