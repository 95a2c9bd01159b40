/*
 * Searches a recording device for stored video files by channel, record type and time range, lists
 * the results, and opens a chosen file in RecordPlay. The search screen collects its choices
 * through dialogs routed via dialogHandler. The search button starts a worker thread that
 * connects, logs in and feeds socket bytes toward mRawBuffer, while a second thread parses framed
 * packets from that buffer. A login or device-info reply triggers one search request, and the
 * count reply and the per-file replies fill recordVector. A one-second Timer and the reply
 * handlers post SEARCHSUCC, SEARCHFAIL or SEARCHNULL to mHandler, and its first such message ends
 * the session by clearing isSocket.
 */
package com.pritevo.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gooclinet.adapter.OWSP_DateTime;
import com.gooclinet.adapter.RecordFile;
import com.sydefen.comm.EyeSocket;
import com.sydefen.comm.EyeSocketWrap;
import com.sydefen.protocol.OwspPacketHeader;
import com.sydefen.protocol.TLV_HEADER;
import com.sydefen.protocol.TLV_V_FileInfo;
import com.sydefen.protocol.TLV_V_LoginResponse;
import com.sydefen.protocol.TLV_V_SearchFileResponse;
import com.umeng.analytics.MobclickAgent;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser.ParserState;
import com.video.h264.EyeVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.EyeBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SearchPage extends Activity {
	private static final String TAG = SearchPage.class.getSimpleName();
	TextView typeText ;
	EyeDeviceInfo deviceInfo;
	Animation hideAction;
	/**
	 * Labels for the channel dialog: index 0 is all channels and index i is channel i, so the
	 * array has getChanTotal() + 1 entries and mChannelId indexes it directly.
	 */
	private String[] channels;
	/**
	 * Record type labels; the chosen index typeId is turned into the request's type value by
	 * dialogHandler.
	 */
	private String[] typeStrings;

	/**
	 * Message codes for dialogHandler; SHOW_DATAPICK is 0, the value a new Message carries when
	 * what is never set.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK2 = 2;
	private static final int DATE_DIALOG_ID2 = 3;
	private static final int CHANNEL_ID = 4;
	private static final int TYPE_ID = 5;

	private TextView StartTime = null;
	private TextView EndTime = null;

	private TextView channelMask2 = null;

	/**
	 * typeId is the dialog index; typeString is the value sent in the request, and its default of
	 * 255 matches index 0.
	 */
	private int typeId = 0;
	private int typeString = 255;
	/**
	 * Terminal results of a search session, posted to mHandler.
	 */
	private final int SEARCHSUCC = 0x0000;
	private final int SEARCHFAIL = 0x0001;
	private final int SEARCHNULL = 0x0002;

	private RelativeLayout searchagainlayout;

	
	RelativeLayout recordTypeLayout;
	
	RelativeLayout channelLayout;
	RelativeLayout startTimeLayout ;
	RelativeLayout endTimeLayout;
	TextView recordName;
	ListView recordFileList = null;

	/**
	 * Tracks which content view is showing, so onKeyDown knows what Back should do.
	 */
	private int VIEWMODE = 0;
	private int SEARCHVIEW = 1;
	private int LISTVIEW = 2;
	private int PLAYVIEW = 3;
	
	/**
	 * Runs on the main thread and ends a search. Any message first cancels the timeout timer. Each
	 * branch clears isSocket before closing the socket and dropping the parse buffer, so only the
	 * first terminal message acts, and clearing the flag also stops the read and parse loops.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (mTimer != null) {
				mTimer.cancel();
			}
			Log.d(TAG, "recv handler case " + what);
			switch (what) {
			case SEARCHSUCC:
				if(isSocket)
				{
					isSocket = false;
					eyeSocket.close(true);
					cleanParse();
					if (zoomProgressDialog != null)
						zoomProgressDialog.cancel();
					Toast.makeText(SearchPage.this,
							getString(R.string.searchss) + ":"+recordVector.size(),
							Toast.LENGTH_SHORT).show();
					initListView();
				}
				break;
			case SEARCHFAIL:
				if(isSocket)
				{
					isSocket = false;
					eyeSocket.close(true);
					cleanParse();
					if (zoomProgressDialog != null)
						zoomProgressDialog.cancel();
						// A failure after some file replies still lists what arrived, so a dropped
						// connection or the timeout keeps partial results.
						if(recordVector.size() > 0){
							Toast.makeText(SearchPage.this,
									getString(R.string.searchss) + ":"+recordVector.size(),
									Toast.LENGTH_SHORT).show();
							initListView();
						}
						else
							Toast.makeText(SearchPage.this,
									getString(R.string.searchf),
									Toast.LENGTH_SHORT).show();
						
				}
				break;
			case SEARCHNULL:
				if(isSocket)
				{
					isSocket = false;
					eyeSocket.close(true);
					cleanParse();
					if (zoomProgressDialog != null)
						zoomProgressDialog.cancel();
	
					Toast.makeText(SearchPage.this, getString(R.string.searchnul),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	 /**
	  * Second stage of picking the start time: stores the hour and minute chosen after the date
	  * picker closes, then redraws both labels.
	  */
	 private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
	    	
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMin = minute;
				updateDisplay();
			}
	    };
	    private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
	    	
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mHour2 = hourOfDay;
				mMin2 = minute;
				updateDisplay();
			}
	    };
	/**
	 * Start (no suffix) and end (suffix 2) of the search range; months are 0-based as Calendar and
	 * DatePicker give them, so one is added when formatting and when building the request.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;
	private int mYear2;
	private int mMonth2;
	private int mDay2;
	private int mHour2;
	private int mMin2;
	
	/**
	 * Date stage for the start time. showTime1 is cleared each time the picker is opened, so only
	 * the first onDateSet after that opening stores the date and chains the 24-hour time picker.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
			        public void onDateSet(DatePicker view, int year, 
			                              int monthOfYear, int dayOfMonth) {
			        	if (!showTime1) {
			        		showTime1 = true;
			        		mYear = year;
				            mMonth = monthOfYear;
				            mDay = dayOfMonth;
				            updateDisplay();
				            Log.e("", "show time dialog");
			        		new TimePickerDialog(SearchPage.this, mTimeSetListener,
			    					mHour, mMin, true).show();
			        	}
			        }
	};
	private DatePickerDialog.OnDateSetListener mDateSetListener2 =
		new DatePickerDialog.OnDateSetListener() {
			        public void onDateSet(DatePicker view, int year, 
			                              int monthOfYear, int dayOfMonth) {
			        	if (!showTime2) {
			        		showTime2 = true;
				        	mYear2 = year;
				            mMonth2 = monthOfYear;
				            mDay2 = dayOfMonth;
				            updateDisplay();
				            new TimePickerDialog(SearchPage.this, mTimeSetListener2,
			    					mHour2, mMin2, true).show();
			        	}
			        }
	};
	
	private boolean showTime1 = false;
	private boolean showTime2 = false;
    /**
     * Timeout timer ticking once per second during a search; cancelled by mHandler and onDestroy.
     */
    Timer mTimer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 点击输入框时不弹出输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		
		// The device is looked up by the name in the "current" extra, and channels is sized from
		// its channel count before initSearchView fills it.
		String deviceName = getIntent().getStringExtra("current");
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		assert deviceMgr.isLoaded();
		deviceMgr.loadStoreAll();
		deviceInfo = deviceMgr.getDeviceInfo(deviceName);
		// 给channels赋值
		channels = new String[deviceInfo.getChanTotal() + 1];
		typeStrings = new String[] { getString(R.string.videoall),
				getString(R.string.videoswitch), getString(R.string.videomove),
				getString(R.string.videocommand), getString(R.string.videohand) };
		initSearchView(1);
	}

	/** 根据情况设定默认显示的日期时间 */
	private void setDateTime(int id){
		// Only id 1 (first creation) resets the range to today 00:00 through today 23:59; id 2,
		// used when returning from the result list, keeps the previous values and only redraws
		// them.
		if(id == 1){
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		mHour = 0;
		mHour2 = 23;
		mMin = 0;
		mMin2 = 59;

		}
		//更新日期
		updateDisplay();
	}
	/** 更新TextView控件的日期 */
	private void updateDisplay(){
		// Both labels use year-MM-DD-HH-mm-00 with two-digit padding, e.g. mMonth 2 and mHour 7
		// give "03" and "07"; seconds are always shown as 00.
		StringBuilder StarTimes = new StringBuilder();
		StarTimes.append(mYear+"-")
		.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
		.append((mDay < 10) ? ("0" + mDay) : mDay).append("-")
		.append(mHour < 10 ? ("0" + mHour) : mHour).append("-").append(mMin< 10 ? ("0" + mMin) : mMin).append("-00");
		StartTime.setText(StarTimes);
		
		StringBuilder endTimes = new StringBuilder();
		endTimes.append(mYear2+"-")
		.append((mMonth2 + 1) < 10 ? ("0" + (mMonth2 + 1)) : (mMonth2 + 1)).append("-")
		.append((mDay2 < 10) ? ("0" + mDay2) : mDay2).append("-")
		.append(mHour2 < 10 ? ("0" + mHour2) : mHour2).append("-").append(mMin2< 10 ? ("0" + mMin2) : mMin2).append("-00");
		EndTime.setText(endTimes);
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// The platform caches managed dialogs per id after the first showDialog, so each date
		// picker starts from the values current when it was first built.
		Dialog dialog = null;
		switch(id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(
			this,mDateSetListener,
			mYear, mMonth, mDay);
			break;
		case DATE_DIALOG_ID2:
			dialog = new DatePickerDialog(
			this,mDateSetListener2,
			mYear2, mMonth2, mDay2);
			break;
		}
		return dialog;
	}

	/**
	 * Runs on the worker thread; the whole session happens in connectSocket.
	 */
	private void searchRec() {
		connectSocket();
	}
 
	FileOutputStream fileout;

	/**
	 * Appends raw bytes to a file, creating it afresh (deleting any old copy) on the first call
	 * and keeping the stream open for later calls; each write is flushed.
	 */
	private void writeErr(byte[]data,int len) throws IOException
	{
		if(fileout == null)
		{
			File file = new File("/sdcard/search.stream");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fileout = new FileOutputStream(file);
		}
		fileout.write(data, 0, len);
		fileout.flush();
	}
	EyeSocket eyeSocket;
	/**
	 * Seconds counted by the timeout timer; reply handlers subtract from it, which extends the
	 * 60-second limit while data keeps arriving.
	 */
	private int getChannelTime = 0;
	boolean isLoginErr = false;
	/**
	 * Keeps the search request to one per session even though both login and device-info replies
	 * can trigger it; the worker thread resets it before connecting.
	 */
	private boolean hasSendRequest = false;

	/**
	 * Blocking session body on the worker thread. It connects, sends the login, creates the parse
	 * buffer, starts the parse thread, then copies socket reads into the wrap until isSocket is
	 * cleared or a read returns 0 or less. initparse must run before onParseData, because the
	 * parse thread exits at once if mRawBuffer is null. Any exception or end of stream posts
	 * SEARCHFAIL, and the socket is closed on every exit path.
	 */
	private void connectSocket() {
		try {
			int SocketRevBufferSize = 64*1024;
			eyeSocket = new EyeSocket(deviceInfo);
			eyeSocket.setReceiveBufferSize(SocketRevBufferSize);
			boolean suc = eyeSocket.connect(deviceInfo.getNetMode(), 0);
			if (!suc){
				mHandler.sendEmptyMessage(SEARCHFAIL);
				return;
			}
			SendUserPass();
			initparse();
			EyeSocketWrap wrap = new EyeSocketWrap(null, null, mRawBuffer,eyeSocket);
			onParseData();
			byte[] tempBuf = wrap.getSocketBuffer(SocketRevBufferSize);
			while (this.isSocket) {
				int iGetLength = eyeSocket.read(tempBuf, 0, tempBuf.length);
				if (iGetLength <= 0) {
					Log.e("", "data = -1");
					mHandler.sendEmptyMessage(SEARCHFAIL);
					break;
				}
				wrap.writeRawData(tempBuf, 0, iGetLength);
			}
			wrap.clear(true);
	
		} catch (Exception e) {
			mHandler.sendEmptyMessage(SEARCHFAIL);
		}

		if (eyeSocket != null) {
			eyeSocket.close(true);
		}
		
	}

	byte[] data;

	/**
	 * Builds a login packet from the device's stored user and password, with mode value 2 in
	 * PLAYVIEW and 3 otherwise, and consumes one sequence number.
	 */
	private void SendUserPass() throws IOException {
		if (VIEWMODE == PLAYVIEW) {
			data = EyeProtocolPacker.createUserPassPacket(deviceInfo.getDeviceInfo(), 
					deviceInfo.getUser(), deviceInfo.getPassword(), 
					new byte[] { 1 }, 
					2, 0, m_sequence++);
		} else
		{
			data = EyeProtocolPacker.createUserPassPacket(deviceInfo.getDeviceInfo(), 
					deviceInfo.getUser(), deviceInfo.getPassword(), 
					new byte[] { 1 }, 
					3, 0, m_sequence++);
			Log.e("", "sendUserPass : search");
		}
		eyeSocket.write(data, 0, data.length, true);
	}

	public byte[]tempBuf;
	/**
	 * Creates a 512 KiB buffer that the wrap fills and parse reads; param carries the read/write
	 * window into parse and the new read position back.
	 */
	private void initparse() {
		mRawBuffer = new EyeBuffer(512 * 1024);
		param = new EyeParseParam();
	}

	/**
	 * Called on the main thread when a session ends; once mRawBuffer is null the parse thread
	 * leaves its loop.
	 */
	private void cleanParse() {
		if (mRawBuffer != null)
			mRawBuffer.clear();
		mRawBuffer = null;
		param = null;
	}

	/**
	 * Sequence number stamped on every outgoing packet, incremented after each use.
	 */
	private int m_sequence = 1;
	private EyeBuffer mRawBuffer = null;
	private EyeParseParam param = null;

	/**
	 * Parse loop on its own thread. It compacts the buffer when the buffer asks for it, then calls
	 * parse on the window between the read and write positions and advances the read position
	 * after each call. ParserStateSuc means one packet was consumed, so the loop tries the next;
	 * None or Err leaves the inner loop to retry later while isSocket holds. The write position is
	 * sampled once per pass, so bytes added meanwhile wait for the next pass.
	 */
	private void onParseData() {
		Thread tOnParseData = new Thread("onParseData") {
			@Override
			public void run() {
				while (SearchPage.this.isSocket) {
					try {
						if (mRawBuffer != null) {
							boolean needCompact = mRawBuffer.needCompact();
							if (needCompact)
								mRawBuffer.compact();
							ParserState state = ParserState.ParserStateSuc;
							int posWrite = mRawBuffer.posWrite();
							while (state == ParserState.ParserStateSuc) {
								int posRead = mRawBuffer.posRead();
								param.setBuffer(mRawBuffer.array(), posRead, posWrite);
								state = parse(param);
								int newPosRead = param.getNewPosRead();
								mRawBuffer.setPosRead(newPosRead);
							}
						} else {
							Log.v("EyeSourceTransNet","onSocketReaded - parser not init");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		tOnParseData.start();
	}

	/**
	 * Reads the login reply at the offset just past the packet and TLV headers. A result of 1
	 * sends the search request once; any other result, or an unreadable reply, posts SEARCHFAIL.
	 */
	private void OnLoginResponse(byte[] data_Buf, int iReadBeforeIndex)
			throws IOException {
		TLV_V_LoginResponse loginRespond = null;
		try {
			loginRespond = TLV_V_LoginResponse.deserialize(data_Buf,
					iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(SEARCHFAIL);
			return;
		}
		if (loginRespond.result == 1) {
			Log.e(TAG, "Login success");
			if(isSocket)
				if (!hasSendRequest) {
					SearchRecordRequest();
				}
		} else {
			Log.e(TAG, "Login Fail result " + loginRespond.result);
			mHandler.sendEmptyMessage(SEARCHFAIL);
		}
	}

	/**
	 * Parses one framed packet from param's window. The 8-byte packet header gives packet_length,
	 * which counts the bytes after its first 4, so a whole packet spans packet_length + 4 bytes.
	 * With fewer bytes present it returns ParserStateNone and leaves the read position alone. Once
	 * the packet is complete, the new read position skips all of it, even if a TLV inside later
	 * fails.
	 */
	public ParserState parse(EyeParseParam param) {
		if (param == null)
			return ParserState.ParserStateNone;

		byte[] rawBuffer = param.getBuffer();
		int rawReadIndex = param.getPosRead();
		int rawWriteIndex = param.getPosWrite();

		// Defaults the new read position to the current one, so every early return leaves the
		// buffer unconsumed.
		param.setNewPosRead(rawReadIndex);
		if(!isSocket)
			return ParserState.ParserStateErr;

		if (rawReadIndex < rawWriteIndex) {
			if (rawWriteIndex - rawReadIndex < OWSPACKETSIZE)
				return ParserState.ParserStateNone;

			OwspPacketHeader owsppacket;
			try {
				owsppacket = OwspPacketHeader.deserialize(rawBuffer,
						rawReadIndex);
			} catch (IOException e2) {
				e2.printStackTrace();
				return ParserState.ParserStateErr;
			}
			int packet_length = owsppacket.packet_length;
			if (packet_length < 0)
				return ParserState.ParserStateErr;

			// E.g. packet_length 40 needs 44 bytes in the window; with 43 it returns None and
			// waits for more.
			if (rawWriteIndex - rawReadIndex - TLVHEADERSIZE < packet_length)
				return ParserState.ParserStateNone;

			Log.e("", "packet_length:" + packet_length);
			param.setNewPosRead(rawReadIndex + packet_length + TLVHEADERSIZE);

			// iLeft is the TLV area after the 8-byte header: packet_length 40 leaves 36 bytes, a
			// TLV of length 20 takes 24 of them leaving 12, and one of length 8 takes the rest,
			// ending the loop at 0.
			int iLeft = packet_length - TLVHEADERSIZE;
			try {
				while (iLeft > TLVHEADERSIZE) {
					/* 如果剩余数据足够 */
					TLV_HEADER tlvHeader = null;
					try {
						tlvHeader = TLV_HEADER.deserialize(rawBuffer, rawReadIndex
								+ OWSPACKETSIZE);
					} catch (IOException e1) {
						e1.printStackTrace();
						return ParserState.ParserStateErr;
					}
					Log.e(TAG, "tlv type = " + tlvHeader.tlv_type);
					// A negative length, or one claiming more value bytes than remain in the
					// packet, rejects the packet.
					if (tlvHeader.tlv_len < 0
							|| tlvHeader.tlv_len > iLeft - TLVHEADERSIZE) {
						return ParserState.ParserStateErr;
					}
					switch (tlvHeader.tlv_type) {
					case 39:
					// Either of these TLV types also sends the search request, guarded by
					// hasSendRequest so it goes out only once.
					case EyeProtocolPacker.TLV_T_DEVICE_INFO:
					{
						if(isSocket)
						if (!hasSendRequest) {
							SearchRecordRequest();
						}
		
					}
						break;
					case EyeProtocolPacker.TLV_T_LOGIN_RSP:
					{
						OnLoginResponse(rawBuffer, rawReadIndex + OWSPACKETSIZE
								+ TLVHEADERSIZE);
					}
						break;
					// Search reply carrying the result and file counts.
					case 334:
					{
						SearchRecordResponse(rawBuffer, rawReadIndex
								+ OWSPACKETSIZE + TLVHEADERSIZE);
						System.out.println("搜索录像文件应答");

					}
						break;
					// One file description per TLV; each one appends to recordVector.
					case 0x14F:
					{
						GetRecordFileInfo(rawBuffer, rawReadIndex + OWSPACKETSIZE
								+ TLVHEADERSIZE);
						Log.e("", "录像文件:"+recordVector.size());
					}
						break;
					case EyeProtocolPacker.TLV_T_VOD_INFO:
						if (GlobalUtil.DEBUG) {
							Log.e(TAG, "new protocol :TLV_T_VODINFORES");
						}
						break;
					}
					rawReadIndex += TLVHEADERSIZE + tlvHeader.tlv_len;
					iLeft -= (TLVHEADERSIZE + tlvHeader.tlv_len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return ParserState.ParserStateErr;
			}

			// A session ended by mHandler during dispatch reports an error, so the parse loop does
			// not continue with this packet's successors.
			if(!isSocket)
				return ParserState.ParserStateErr;
		} else {
			return ParserState.ParserStateNone;
		}
		return ParserState.ParserStateSuc;
	}

	/**
	 * Builds a bit mask with bit (n-1) set for each channel n, e.g. channels 1 and 3 give 1 + 4 =
	 * 5; channels 1..32 sum to 2^32 - 1, whose low 32 bits are all ones after the (int) cast in
	 * the request. An entry below 1 returns at once with the int literal 0xFFFFFFFF, which is -1,
	 * widened to -1L with every bit set.
	 */
	private static long getChannelMask(int[] channel) {
		long sum = 0;
		for (int i = 0; i < channel.length; i++) {
			if (channel[i] >= 1) {
				sum += Math.pow(2, channel[i] - 1);
			} else {
				sum = (long) 0xFFFFFFFF;
				return sum;
			}
		}
		System.out.println("转化后" + sum);
		return sum;
	}

	/**
	 * Sends the search for the chosen range, type and channel, marking the request as sent first.
	 * Channels above 32 go in the second mask with numbering restarting at 1. With 40 channels all
	 * selected, the first mask covers 1..32 and the second covers 1..8. Selecting channel 35 sets
	 * value 4 in the second mask only, and channel 5 sets value 16 in the first.
	 */
	public void SearchRecordRequest() throws IOException {
		hasSendRequest = true;
		OWSP_DateTime startTime = new OWSP_DateTime();
		OWSP_DateTime endTime = new OWSP_DateTime();
		
		startTime.m_year = mYear;
		startTime.m_month = mMonth + 1;
		startTime.m_day = mDay;
		startTime.m_hour = mHour;
		startTime.m_minute = mMin;

		endTime.m_year = mYear2;
		endTime.m_month = mMonth2 + 1;
		endTime.m_day = mDay2;
		endTime.m_hour = mHour2;
		endTime.m_minute = mMin2;

		long channelMask = 0;
		long channelMaskResever=0;
		if (mChannelId == 0) {

			int channelTotal = deviceInfo.getChanTotal();
			if (channelTotal > 32) {

				int[] channelHightArr;
				int[] channelArr = new int[32];

				int hightArrLegth = channelTotal - 32;
				channelHightArr = new int[hightArrLegth];

				for (int i = 0; i < 32; i++) {

					channelArr[i] = i + 1;
				}
				for (int i = 0; i < hightArrLegth; i++) {
					channelHightArr[i] = i + 1;

				}
				channelMask = getChannelMask(channelArr);
				channelMaskResever = getChannelMask(channelHightArr);

			} else {
				int[] channelArr = new int[deviceInfo.getChanTotal()];
				for (int i = 0; i < deviceInfo.getChanTotal(); i++) {
					channelArr[i] = i + 1;
				}
				// 全方向
				channelMask = getChannelMask(channelArr);
			}

		} else {
			int channelTemp = mChannelId - 32;
			if (channelTemp > 0) {
				int[] channelHightArr = new int[1];
				channelHightArr[0] = (byte) channelTemp;

				channelMaskResever = getChannelMask(channelHightArr);
			} else {
				int[] channelArr = new int[1];
				channelArr[0] = (byte) mChannelId;
				channelMask = getChannelMask(channelArr);
			}
		}
		Log.d(TAG, "channel mask =" + (int) channelMask + " channel Id = "+mChannelId);
		Log.d(TAG, "channel mask resever = " + (int) channelMaskResever + " channel Id = "+mChannelId);
		// The type value, the page count GlobalUtil.VideoSearchCount, the range and both channel
		// masks go into one packet with the next sequence number.
		byte[] data = EyeProtocolPacker.createSearchRecordReqPack(0,
				(int) channelMask, typeString, 0, GlobalUtil.VideoSearchCount, startTime,
				endTime, (int)channelMaskResever,m_sequence++);
		eyeSocket.write(data, 0, data.length, true);
		Log.e("", "SearchRecordRequest");
	}

	
	/**
	 * Number of file replies expected, as announced by the search reply; a search is complete when
	 * recordVector reaches it.
	 */
	private int RecordCount = 0;
	//录像数为255时附加的录像文件数
	private int mCount2 =0;
	/**
	 * Reads the search reply. The count is an unsigned byte, so 255 is its maximum, and in that
	 * case count2 holds the number of further files, which is kept in mCount2 for
	 * GetRecordFileInfo. A zero count posts SEARCHNULL on result 1 and SEARCHFAIL otherwise. A
	 * positive count lowers getChannelTime by 10, giving the timeout ten more seconds.
	 */
	public void SearchRecordResponse(byte[] data_Buf, int iReadBeforeIndex) {

		TLV_V_SearchFileResponse response = null;
		try {
			response = TLV_V_SearchFileResponse.deserialize(data_Buf,
					iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(SEARCHFAIL);
			return;
		}
		byte result = response.result;
		int count = response.count & 0xff;
		int count2 = response.count2;
		
		Log.e("搜索结果", result + "");
		Log.e("搜索count", count+ "");
		Log.e("搜索reserve", count2+ "");
		if (result == 1) {
			Log.e("搜索录像数", count + "");
			if(count == 0xff)
				mCount2 = count2;
			RecordCount = count;
			if (RecordCount <= 0) {
				mHandler.sendEmptyMessage(SEARCHNULL);
			} else
				getChannelTime -=10;
		} else {
			RecordCount = count;
			if (RecordCount <= 0) {
				mHandler.sendEmptyMessage(SEARCHFAIL);
			} else
				getChannelTime -=10;
			Log.e("搜索录像", "失败");
		}

	}

	RecordFile E_file = new RecordFile();
	private Vector<RecordFile> recordVector = new Vector<RecordFile>();

	/**
	 * Turns one file TLV into a RecordFile and appends it; the name bytes are cut at the first NUL
	 * character. Each odd-numbered file lowers getChannelTime by 1. Once more than 255 files have
	 * arrived, mCount2 is added to RecordCount a single time: e.g. 255 plus 45 extra gives 300,
	 * and SEARCHSUCC is posted when the size equals that total.
	 */
	public void GetRecordFileInfo(byte[] data_Buf, int iReadBeforeIndex) {
		OWSP_DateTime startTime = new OWSP_DateTime();
		OWSP_DateTime endTime = new OWSP_DateTime();

		String fileName;
		int deviceId;
		int length;
		int frames;
		byte channel;

		TLV_V_FileInfo fileInfo = null;
		try {
			fileInfo = TLV_V_FileInfo.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		fileName = new String(fileInfo.fileName);
		deviceId = fileInfo.deviceId;
		length = fileInfo.length;
		frames = fileInfo.frames;
		startTime.m_year = fileInfo.Sm_year;
		startTime.m_month = fileInfo.Sm_month;
		startTime.m_day = fileInfo.Sm_day;
		startTime.m_hour = fileInfo.Sm_hour;
		startTime.m_minute = fileInfo.Sm_minute;
		startTime.m_second = fileInfo.Sm_second;
		startTime.m_microsecond = fileInfo.Sm_microsecond;
		endTime.m_year = fileInfo.Em_year;
		endTime.m_month = fileInfo.Em_month;
		endTime.m_day = fileInfo.Em_day;
		endTime.m_hour = fileInfo.Em_hour;
		endTime.m_minute = fileInfo.Em_minute;
		endTime.m_second = fileInfo.Em_second;
		endTime.m_microsecond = fileInfo.Em_microsecond;
		channel = fileInfo.channel;

		/*
		 * 保存返回的录像文件名
		 */
		int index = fileName.indexOf(0);
		if (index != -1) 
		{
			fileName = fileName.substring(0, index);
		}
		RecordFile file = new RecordFile();
		file.fileName = fileName;
		file.deviceId = deviceId;
		file.length = length;
		file.frames = frames;
		file.startTime = startTime;
		file.endTime = endTime;
		file.channel = channel;
		recordVector.add(file);
		Log.i(TAG, fileName + " " + channel);
		getChannelTime -= recordVector.size()%2;
		int size = recordVector.size();
		if(size > 255 && !isAlreadyAdd)
		{
			RecordCount+=mCount2;
			isAlreadyAdd = true;
		}
		Log.d(TAG, "recordCound ="+RecordCount+"mcount2 ="+mCount2);
		// 255 with extra files still waits for the count that mCount2 adds.
		if(RecordCount != 255 || mCount2 == 0)
			if (size == RecordCount) {
				mHandler.sendEmptyMessage(SEARCHSUCC);
			}
	}

	/**
	 * Limits the mCount2 addition to one per search; the search button resets it.
	 */
	private boolean isAlreadyAdd = false;
	
	private int listItem = 0;

	private EyeVideoView mFocusVideoView = null;
	
	private ProgressDialog zoomProgressDialog = null;
	
	/**
	 * Session flag shared by the worker, parse and timer threads and mHandler; it is set when the
	 * worker starts and cleared by the first terminal message or by onDestroy, which ends both
	 * loops.
	 */
	private boolean isSocket = false;

	 /**
	  * Index into channels: 0 means all channels, n means channel n.
	  */
	 private int mChannelId;
	
	/**
	 * whichButton is the list index when an item is tapped; the dialog's positive and negative
	 * buttons pass negative constants, so they change nothing.
	 */
	private class ButtonOnClick implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			
			if(whichButton>=0)
			{
				mChannelId = whichButton;
				Message msg = new Message();
				msg.what = CHANNEL_ID;
				dialogHandler.sendMessage(msg);
				dialog.cancel();
			}
		
		}
	}

	/**
	 * Fills channels with the "all" label at index 0 and numbered channel labels after it; number
	 * must not exceed the array length.
	 */
	public void getChannels(int number) {
		for (int i = 0; i < number; i++) {
			if (i == 0) {
				channels[i] = getResources().getString(R.string.all) + getResources().getString(R.string.IDS_Channel);
			} else {
				channels[i] = getResources().getString(R.string.IDS_Channel) + i;
			}
		}
	}
	
	/**
	 * Builds the search screen and wires its listeners; Back from the result list also calls it,
	 * with id 2 to keep the chosen range. Labels are filled from mChannelId and typeId, so earlier
	 * choices show again.
	 */
	private void initSearchView(int id) {
		getChannels(deviceInfo.getChanTotal() + 1);
		setContentView(R.layout.searchpage);
		getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		searchagainlayout = (RelativeLayout) findViewById(R.id.searchagainlayout);
		channelMask2 = (TextView) findViewById(R.id.channelMask2);
		channelMask2.setText(channels[mChannelId]);
		StartTime = (TextView) findViewById(R.id.startTime2);
		EndTime = (TextView) findViewById(R.id.endTime2);
		
		typeText = (TextView) findViewById(R.id.recordtypetext);
		typeText.setText(typeStrings[typeId]);

		Button searchFile = (Button) findViewById(R.id.searchFlies2);
		searchFile.setOnClickListener(new SearchFileOnClickListener());
		
		setDateTime(id);
		
		// showAction grows a view vertically from zero to full height over 500 ms, anchored at its
		// top edge; hideAction shrinks it back the same way.
		showAction = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		showAction.setDuration(500);

		hideAction= new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		hideAction.setDuration(500);
		
		channelLayout = (RelativeLayout) findViewById(R.id.channellayout);
		startTimeLayout = (RelativeLayout) findViewById(R.id.starttimelayout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.endtimelayout);
		recordTypeLayout = (RelativeLayout) findViewById(R.id.recodrtype);
		
		channelLayout.setOnClickListener(new ChannelOnClickListener());
		startTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		endTimeLayout.setOnClickListener(new DateButtonOnClickListener());
		recordTypeLayout.setOnClickListener(new TypeOnClickListener());
		
		StartTime.setOnClickListener(new DateButtonOnClickListener());
		EndTime.setOnClickListener(new DateButtonOnClickListener());
		VIEWMODE = SEARCHVIEW;
	}

	/**
	 * Replaces the content view with the file names in recordVector order, so a tapped position
	 * indexes recordVector directly.
	 */
	private void initListView() {
		int size = recordVector.size();
		recordFileList = new ListView(this);
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			arrayList.add(recordVector.elementAt(i).fileName);
		}
		
		recordFileList.setAdapter(new ArrayAdapter<String>(this,R.layout.listtext,
				arrayList));
		recordFileList.setOnItemClickListener(new ReListOnclick());
		setContentView(recordFileList);
		VIEWMODE = LISTVIEW;
	}
	
	/**
	 * Rejects a start later than the end by comparing fields from year down to minute, each only
	 * when all larger fields are equal; e.g. the same year with start month 5 and end month 3
	 * shows the error. Otherwise it clears the previous results, shows a spinner, starts the
	 * worker thread, and starts a timer that ends the search after 60 ticks of one second.
	 */
	class SearchFileOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(mYear > mYear2)
			{
				Toast.makeText(SearchPage.this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			}else if((mMonth > mMonth2)&&(mYear == mYear2))
			{
				Toast.makeText(SearchPage.this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();

			}else if((mDay > mDay2)&&(mMonth == mMonth2)&&(mYear == mYear2))
			{
				Toast.makeText(SearchPage.this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			}
			else if((mHour > mHour2)&&(mMonth == mMonth2)&&(mYear == mYear2)&&(mDay == mDay2))
			{
				Toast.makeText(SearchPage.this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			}
			else if((mMin > mMin2)&&(mHour == mHour2)&&(mMonth == mMonth2)&&(mYear == mYear2)&&(mDay == mDay2))
			{
				Toast.makeText(SearchPage.this, getString(R.string.daterror), Toast.LENGTH_SHORT).show();
			}else 
			{
			RecordCount = 0;
			isAlreadyAdd = false;
			recordVector.clear();
			zoomProgressDialog = ProgressDialog.show(SearchPage.this,
					getText(R.string.wait), getString(R.string.searching), true);
			Thread t = new Thread("searchRec") {
				@Override
				public void run() {
					// isSocket is set on the worker thread just before connecting; the timer
					// counts only while it is set, so ticks before the thread starts do nothing.
					isSocket = true;
					hasSendRequest = false;
					searchRec();
				}
			};
			t.start();
			getChannelTime = 0;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(isSocket)
					{
						getChannelTime++;
						// Success if any file arrived, else failure. Reply handlers lower
						// getChannelTime, so the limit can exceed 60 seconds; mHandler cancels
						// this timer on the first message.
						if (getChannelTime >= 60) {
							if (recordVector.size() <= 0) {
								mHandler.sendEmptyMessage(SEARCHFAIL);
							} else{
								mHandler.sendEmptyMessage(SEARCHSUCC);
							}
						}
					}
				}
			}, 0, 1000);
			}

		}

	}
	
	class searchFilesAgainOnClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			searchagainlayout.startAnimation(hideAction);
			searchagainlayout.setVisibility(View.GONE);
			searchagainlayout.setVisibility(View.GONE);
			
		}

	}

	/**
	 * Shows dialogs and updates labels on the main thread. TYPE_ID maps typeId to the request
	 * value: index 0 gives 255, and indexes 1 to 4 give 1, 2, 4 and 8, one bit each.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				Log.e("", "showDialog");
				// Clearing the flag lets the next date choice chain the time picker again.
				showTime1 = false;
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_DATAPICK2:
				showTime2 = false;
				showDialog(DATE_DIALOG_ID2);
				break;
			case CHANNEL_ID:
				channelMask2.setText(channels[mChannelId]);
				break;
			case TYPE_ID:
				switch(typeId)
				{
				case 0:
					typeString = 255;
					break;
				case 1:
					typeString = 1;
					break;
				case 2:
					typeString = 2;
					break;
				case 3:
					typeString = 4;
					break;
				case 4:
					typeString = 8;
					break;
				}
				typeText.setText(typeStrings[typeId]);
				break;
			default:
				break;
			}
		};
	};
	
	 /**
	  * Picks the start or end picker from the clicked view. A click on the StartTime text matches
	  * neither test, so msg.what stays 0, which is SHOW_DATAPICK, and the start picker opens.
	  */
	 class DateButtonOnClickListener implements
		android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			if(v==startTimeLayout)
				msg.what = SHOW_DATAPICK;
			else if(v==endTimeLayout || v==EndTime)
				msg.what = SHOW_DATAPICK2;

			dialogHandler.sendMessage(msg);

		}
	};

	 Animation showAction; 

	/**
	 * 选通道的对话框
	 * 
	 */
	 class ChannelOnClickListener implements
	android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog preselects the current mChannelId; the button labels are empty strings.
			new AlertDialog.Builder(SearchPage.this)
			.setTitle(getResources().getText(R.string.channelMask))
					.setSingleChoiceItems(channels, mChannelId, new ButtonOnClick())
					.setPositiveButton("", 
							new ButtonOnClick())
					.setNegativeButton("", 
							new ButtonOnClick())
					.show();
		}
	}
	
	 /**
	  * Passes the device name, the file name and the RecordFile itself to RecordPlay; position
	  * indexes recordVector because initListView added the names in that order.
	  */
	 class ReListOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			listItem = position;
			String fileName = recordVector.elementAt(listItem).fileName;
			Intent intent = new Intent(SearchPage.this, RecordPlay.class);
			intent.putExtra("recordName", deviceInfo.getDeviceName());
			intent.putExtra("fileName", fileName);
			intent.putExtra("recordFile", recordVector.elementAt(listItem));
			SearchPage.this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the list rebuilds the search view with id 2, keeping the range; in PLAYVIEW it
		// stops the video and returns to the list; otherwise default handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(VIEWMODE == LISTVIEW)
			{
				initSearchView(2);
				return true;
			}
			else if(VIEWMODE == PLAYVIEW)
			{
				mFocusVideoView.stopSource(true);
				initListView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onResume() {
         super.onResume();
         // Starts and stops the analytics session together with the activity's visible lifetime.
         MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending results so no handler runs after destruction, clears isSocket so the read
		// and parse loops end, and stops the timer and the socket.
		mHandler.removeCallbacksAndMessages(null);
		isSocket = false;
		if (mTimer != null)
			mTimer.cancel();
		if (eyeSocket != null)
			eyeSocket.close(true);
	}
	
	
	/**
	 * 录像类型
	 * 
	 */
	 class TypeOnClickListener implements
	android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The type dialog preselects typeId and hands every tap to TypeOnClick.
			new AlertDialog.Builder(SearchPage.this)
			.setTitle(getString(R.string.videotype))
			.setSingleChoiceItems(typeStrings, typeId, new TypeOnClick())
			.setPositiveButton("", 
					new TypeOnClick())
			.setNegativeButton("", 
					new TypeOnClick())
			.show();
		}
	}
	
	/**
	 * Same index rule as ButtonOnClick: only list taps (whichButton >= 0) change typeId and post
	 * TYPE_ID.
	 */
	private class TypeOnClick implements
	android.content.DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		
		if(whichButton>=0)
		{
			typeId = whichButton;
			Message msg = new Message();
			msg.what = TYPE_ID;
			dialogHandler.sendMessage(msg);
			dialog.cancel();
		}
	
	}
}
	
	/**
	 * Sizes in bytes of the packet header and of each TLV header, which parse uses for every
	 * offset.
	 */
	final int OWSPACKETSIZE = 8;
	final int TLVHEADERSIZE = 4;
}
