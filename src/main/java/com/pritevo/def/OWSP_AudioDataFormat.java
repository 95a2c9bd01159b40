/*
 * Holds an audio stream format and serializes it into a fixed 20-byte record of two ints followed
 * by six shorts, written in field order. Each field is converted with MyUtil's int2bytes or
 * short2bytes and passed through ChangeByteOrder before it is written.
 */
package com.pritevo.def;

import common.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class OWSP_AudioDataFormat
{
	int   samplesRate;			//samples per second
	int   bitrate;				//bits per second
	short waveFormat;			//audio codec
	short channelNumber;		//1: mono  2: stereo
	short blockAlign;
	short bitsPerSample;
	short frameInterval;
	short reserve;				//align to 4 bytes
	
	public static int GetStructSize()
	{
		// 4 + 4 + 6 × 2 = 20, which matches the number of bytes serialize writes.
		return 20;
	}

	public byte[] serialize() throws IOException { 
		 ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		 DataOutputStream dos = new DataOutputStream(baos);
		 MyUtil m_util = new MyUtil();
		 
		 //write samplesRate and bitRate
		 dos.write(m_util.ChangeByteOrder(m_util.int2bytes(samplesRate),4), 0, 4);  
		 dos.write(m_util.ChangeByteOrder(m_util.int2bytes(bitrate),4), 0, 4);  
		 
		 //write audio codec[short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(waveFormat),2), 0, 2);  
		 
		 //write channel numbers[short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(channelNumber),2), 0, 2);  
		 
		 //write two u16 info[short,short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(blockAlign),2), 0, 2);  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(bitsPerSample),2), 0, 2);  
		 
		 //frame interval[short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(frameInterval),2), 0, 2);  
		 
		 //write reserve[short]  
		 dos.write(m_util.ChangeByteOrder(m_util.short2bytes(reserve),2), 0, 2);  
		 
		 // Closing a ByteArrayOutputStream does not discard its data, so toByteArray still works
		 // after both streams are closed.
		 baos.close();
		 dos.close();
		 
		 return baos.toByteArray(); 
	 } 
}
