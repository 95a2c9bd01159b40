/*
 * Opens a playback connection on a worker thread that blocks in the wrapper's read loop, which
 * feeds each protocol message to onTLV. A successful login triggers the start command, the
 * device's answer decides the end text, and video frames go straight to the view. onDestroy sends
 * the stop command and clears the wrapper on its own thread, away from the main thread.
 */
package com.pritevo.def;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.gooclinet.adapter.RecordFile;
import com.sydefen.comm.EyeSocket;
import com.sydefen.comm.EyeSocketWrap;
import com.sydefen.protocol.TLV_V_LoginResponse;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;
import com.video.h264.EyeVideoView;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.EyeBuffer;

import java.io.IOException;

/**
 * Plays a record file of a device: logs in for playback, asks for the file and shows its frames
 * until the device ends the transfer, then the end text. Leaving the screen stops it.
 */
public class RecordPlay extends Activity implements EyeProtocolParser.OnTLVListener {
	private EyeVideoView mVideoView;
	private EyeDeviceInfo mDevice;
	private String mFileName;
	private RecordFile mRecordFile;
	private EyeSocket mSocket;
	private EyeSocketWrap mWrap;
	/**
	 * Request sequence number; starts at 2 and rises by one with each command.
	 */
	private int m_sequence = 2;
	/**
	 * Starts as the connect-failure text. The reader thread changes it and play shows it when the
	 * loop ends; volatile so the last value written is the one shown.
	 */
	private volatile int mEndText = R.string.IDS_ConSerFail;
	/**
	 * Set on destroy so that a finished playback draws no text on a closed screen.
	 */
	private volatile boolean mStopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDevice = EyeDeviceManager.getInstance().getDeviceInfo(getIntent().getStringExtra("recordName"));
		mFileName = getIntent().getStringExtra("fileName");
		mRecordFile = (RecordFile) getIntent().getSerializableExtra("recordFile");
		mVideoView = new EyeVideoView(this, null);
		setContentView(mVideoView);
		mVideoView.showText(R.string.IDS_ConnectServer);
		mSocket = new EyeSocket(mDevice);
		// 512 KiB receive buffer for the parser.
		mWrap = new EyeSocketWrap(new EyeParseParam(), this, new EyeBuffer(512 * 1024), mSocket);
		new Thread("RecordPlay") {
			public void run() {
				play();
			}
		}.start();
	}

	private void play() {
		// Uses the record's channel. login returns once the request is sent, and the device's
		// answer arrives later in onTLV.
		if (mSocket.login(EyeProtocolPacker.LOGIN_PLAYBACK, mRecordFile.channel, 0)) {
			// Blocks until the wrapper is cleared or the connection ends.
			mWrap.readLoop(64 * 1024);
			mSocket.close(false);
		}
		if (!mStopped)
			mVideoView.showText(mEndText);
	}

	private void send(byte[] data) throws IOException {
		mSocket.write(data, 0, data.length, true);
	}

	private void sendCommand(int cmd) throws IOException {
		TLV_V_VODCTRLREQ request = new TLV_V_VODCTRLREQ();
		byte[] name = mFileName.getBytes();
		// Copies the name into the fixed field, cut to the field's length.
		System.arraycopy(name, 0, request.recordfilename, 0, Math.min(name.length, request.recordfilename.length));
		request.cmd = (byte) cmd;
		// Post-increment: the first command uses 2, the next 3.
		send(EyeProtocolPacker.createPacket(EyeProtocolPacker.TLV_T_VOD_CTRL_REQ, request.serialize(), m_sequence++));
	}

	@Override
	public void onTLV(int type, byte[] data, int pos, int len) throws IOException {
		switch (type) {
		case EyeProtocolPacker.TLV_T_LOGIN_RSP:
			if (TLV_V_LoginResponse.deserialize(data, pos).result == TLV_V_LoginResponse.LOGIN_SUCC) {
				sendCommand(GLNK_PlayCommand.GLNK_PlayCommandStart);
			} else {
				mEndText = R.string.IDS_LoginErr;
				// Ends the read loop so that play shows the login error.
				mWrap.clear(true);
			}
			break;
		case EyeProtocolPacker.TLV_T_VOD_CTRL_RSP:
			found(TLV_V_VODCTRLRES.deserialize(data, pos).result == 0);
			break;
		case EyeProtocolPacker.TLV_T_VOD_INFO:
			byte[] info = new byte[len];
			System.arraycopy(data, pos, info, 0, len);
			// Copies the payload into its own array, then parses it from offset 0.
			found(new TLV_V_VODINFORES().deserialize(info, 0).result == 0);
			break;
		case EyeProtocolPacker.TLV_T_VIDEO_FRAME:
			mVideoView.onVideoFrame(data, pos, len);
			break;
		}
	}

	/**
	 * The device's answer to the start command: without the file the playback ends at once.
	 */
	private void found(boolean found) {
		// Example: a start answer with result 0 sets record_play_end, which shows once the device
		// later ends the transfer.
		mEndText = found ? R.string.record_play_end : R.string.searchnul;
		if (!found)
			mWrap.clear(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the stop thread starts, so play skips its end text.
		mStopped = true;
		new Thread("RecordPlayStop") {
			public void run() {
				try {
					sendCommand(GLNK_PlayCommand.GLNK_PlayCommandStop);
				} catch (IOException e) {
				}
				// Stops the read loop even when the stop command could not be sent.
				mWrap.clear(true);
			}
		}.start();
	}
}
