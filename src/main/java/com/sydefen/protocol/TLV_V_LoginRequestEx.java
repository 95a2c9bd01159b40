/*
 * Builds a 68-byte login request. The fields are an encryption type, a 32-byte user name, a
 * 16-byte password, a device id, a 4-byte flag, three reserved bytes, a 4-byte channel mask and
 * four single bytes. The bytes serialize returns are laid out little-endian by a ByteBuffer.
 */
package com.sydefen.protocol;

import common.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_LoginRequestEx
{
	public byte encryptType;
	public byte[] userName = new byte[32];/**< 用户名 */
	public byte[] password = new byte[16];/**< 用户密码 */
	public int deviceId;					/**< 服务器生成的用户ID */
	public long flag;                    /** < 权限监控  用户类型*/
	public byte[] reserve3 = new byte[3];
	public long channelMask;               /**< 通道组掩码 */
	public byte streamMode;               /**< 通道类型 */ /** <0:为主码流1:为子码流>*/
	public byte dataType;                 /**< 客户端类型 >*/  /** <0:IPC1:DVR>*/
	public byte reserve;                  
	public byte reserve2;                  
	
	public static int GetStructSize(){
		// 1+32+16+4+4+3+4+1+1+1+1 = 68.
		return 68;
	}
	
	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.writeByte(encryptType);
		// userName and password must hold at least 32 and 16 bytes, or write throws
		// IndexOutOfBoundsException.
		dos.write(userName,0,32);
		dos.write(password,0,16);
		// deviceId
		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0, 4);
		
		// flag field
		dos.write(m_util.long2bytes(flag), 0, 4);
		
		dos.write(reserve3,0,3);
		// channelMask field
		dos.write(m_util.long2bytes(channelMask), 0, 4);
		dos.writeByte(streamMode);
		dos.writeByte(dataType);
		dos.writeByte(reserve);
		dos.writeByte(reserve2);
		baos.close();
		dos.close();
		// the returned bytes come from the little-endian buffer below
		return serializeLittleEndian();
	}
	
	
	/**
	 * The field arrays must be exactly 32, 16 and 3 bytes long. Longer arrays overflow the 68-byte
	 * buffer with BufferOverflowException, while shorter ones shift every later field toward the
	 * front and leave zero bytes at the end.
	 */
	private byte[] serializeLittleEndian(){
	    ByteBuffer byteBuffer = ByteBuffer.allocate(68);
	    byteBuffer.order(ByteOrder.LITTLE_ENDIAN); 
	    byteBuffer.put(encryptType);
	    byteBuffer.put(userName);
	    byteBuffer.put(password);
	    byteBuffer.putInt(deviceId);
	    // The long fields are cast to int, so only their low 32 bits are sent. For example, a flag
	    // of 0x100000002 goes out as 2, the bytes 02 00 00 00.
	    byteBuffer.putInt((int)flag);
	    byteBuffer.put(reserve3);
	    byteBuffer.putInt((int)channelMask);
	    byteBuffer.put(streamMode);
	    byteBuffer.put(dataType);
	    byteBuffer.put(reserve);
	    byteBuffer.put(reserve2);
	    
	    
		return byteBuffer.array();
	}
	
	
}
