/*
 * Holds a video stream format and serializes it into a fixed 16-byte record. Codec and bitrate are
 * written as ints and width and height as shorts, each converted through MyUtil and
 * ChangeByteOrder; the last four fields are written as single bytes, unchanged.
 */
package com.pritevo.def;

import common.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class OWSP_VideoDataFormat
{
	int   codec;				//video codec
	int	  bitrate;
	short width;
	short height;
	byte  framerate;
	byte  colorDepth;
	byte  frameInterval;
	byte reserve;					//align to 4 bytes			
	
	public static int GetStructSize()
	{
		// 4 + 4 + 2 + 2 + 4 × 1 = 16, the length that serialize produces.
		return 16;
	}
	
	public byte[] serialize() throws IOException { 
		 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		 DataOutputStream dos = new DataOutputStream(baos);
		 MyUtil m_util = new MyUtil();
		 
		 //write video codec [int]  
		 dos.write(m_util.ChangeByteOrder(m_util.int2bytes(codec),4), 0, 4);  
		 
		 //write bitrate [int]  
		 dos.write(m_util.ChangeByteOrder(m_util.int2bytes(bitrate),4), 0, 4);  
		 
		 //write width [short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(width),2), 0, 2);  
		 
		 //write height [short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(height),2), 0, 2);
		 
		 //write framerate [byte]  
		 dos.writeByte(framerate);  
		 
		 //write color depth [byte]  
		 dos.writeByte(colorDepth);
		 
		 //write frame interval [byte]  
		 dos.writeByte(frameInterval);
		 
		 //write reserve [byte]  
		 dos.writeByte(reserve);
		 
		 // Single bytes need no change of byte order, and closing the array stream keeps its
		 // contents available for toByteArray.
		 baos.close();
		 dos.close();
		 
		 return baos.toByteArray(); 
	 }  
}
