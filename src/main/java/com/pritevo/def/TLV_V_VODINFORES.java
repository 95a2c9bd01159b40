/*
 * Decodes a recording query response. It reads the result and data-type bytes, reserved bytes and
 * the total duration in seconds, then a video format block, an audio format block and a trailing
 * 2-byte reserve. deserialize fills a new instance rather than the one it is called on. It reads
 * every field in fixed order from the start of data, using one 4-byte scratch array converted
 * through MyUtil.
 */
package com.pritevo.def;

import common.util.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class TLV_V_VODINFORES
{
	byte result;	//查询结果 0:查询到了录像文件1:没有录像文件
    byte datatype;	//查询到的录像的数据类型
    byte[] reserve8 = new byte[6];	//预留的字节数
    int duration;	//该时间段内的总录像时长（单位：秒）
    int	reserve32;	//预留的字节数

    OWSP_VideoDataFormat videoformatDataFormat;	//视频格式信息
    OWSP_AudioDataFormat audioDataFormat;  //音频格式信息
    short	reserve16;	//预留的字节数

    public static int GetStructSize()
    {
        // The 18 covers the fields outside the two format blocks: 1+1+6+4+4 bytes before them and
        // 2 bytes after.
        return OWSP_AudioDataFormat.GetStructSize() + OWSP_VideoDataFormat.GetStructSize() + 18;
    }

	public TLV_V_VODINFORES deserialize(byte[] data, int iReadBefore) throws IOException{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		TLV_V_VODINFORES infores = new TLV_V_VODINFORES();
		// The 2-byte reads fill only slots 0 and 1 of this buffer, and slots 2 and 3 keep bytes
		// from the previous 4-byte read.
		byte[] testbyte = new byte[4];
		
		infores.result = dis.readByte();
		infores.datatype = dis.readByte();
		dis.read(infores.reserve8, 0, 6);
		MyUtil myUtil = new MyUtil();
		dis.read(testbyte, 0, 4);
		infores.duration = myUtil.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		infores.reserve32 = myUtil.bytes2int(testbyte);
		
		//==============
		OWSP_VideoDataFormat videoDataFormat = new OWSP_VideoDataFormat();
		dis.read(testbyte, 0, 4);
		videoDataFormat.codec = myUtil.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		videoDataFormat.bitrate  = myUtil.bytes2int(testbyte);
		dis.read(testbyte, 0, 2);
		videoDataFormat.width   = myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		videoDataFormat.height   = myUtil.bytes2short(testbyte);
		videoDataFormat.framerate = dis.readByte();
		videoDataFormat.colorDepth = dis.readByte();
		videoDataFormat.frameInterval = dis.readByte();
		videoDataFormat.reserve = dis.readByte();
		infores.videoformatDataFormat = videoDataFormat ;
		
		//==============
		OWSP_AudioDataFormat audioDataFormat = new OWSP_AudioDataFormat();
		dis.read(testbyte, 0, 4);
		audioDataFormat.samplesRate   = myUtil.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		audioDataFormat.bitrate  = myUtil.bytes2int(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.waveFormat   = myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.channelNumber   = myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.blockAlign	= myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.bitsPerSample   = myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.frameInterval   = myUtil.bytes2short(testbyte);
		dis.read(testbyte, 0, 2);
		audioDataFormat.reserve   = myUtil.bytes2short(testbyte);
		infores.audioDataFormat = audioDataFormat ;
		
		dis.read(testbyte, 0, 2);
		infores.reserve16   = myUtil.bytes2short(testbyte);
		
		bis.close();
		dis.close();
		return infores;
	}
}
