/*
 * Plays one device channel in a pane, with a session object as the lifetime token. startSource
 * starts a reader thread, which logs in, lets EyeSocketWrap feed TLVs back to onTLV and reconnects
 * on loss. It also starts a decoder thread, which takes queued frames, decodes the H.264 into
 * mBitmap and redraws. Outgoing requests go through send, which queues packets on a single writer
 * thread. stop clears the token, so both threads leave their loops, and it ends talk, sound and
 * recording; callbacks to the owner are posted to the main thread.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import cn.rentara.common.R;

import com.gooclinet.adapter.EyeFrameQueue;
import com.sydefen.comm.EyeSocket;
import com.sydefen.comm.EyeSocketWrap;
import com.sydefen.comm.SourceIdent;
import com.sydefen.protocol.TLV_V_LoginResponse;
import com.ui.pack.AllViewSet;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.EyeBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One video pane: plays a device channel's live stream, or the frames RecordPlay hands it, draws
 * the decoded picture and a text over it, and carries out the pane actions on its device.
 */
public class EyeVideoView extends View implements EyeProtocolParser.OnTLVListener {
	private static final int AUDIO_RATE = 8000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final EyeFrameQueue mQueue = new EyeFrameQueue();
	/**
	 * One thread for all writes, so packets leave in the order send was called and callers never
	 * block on the socket.
	 */
	private final Executor mWriter = Executors.newSingleThreadExecutor();
	private H264Decoder mDecoder;
	private byte[][] mYuv;
	private Bitmap mBitmap;
	private int[] mPixels;
	/**
	 * Guarded by this together with mBitmap; false until a frame is decoded, so onDraw and
	 * saveImage never use an unfilled bitmap.
	 */
	private boolean mHasPicture;
	private String mText;
	private boolean mStretch;
	private AllViewSet.viewCallBack mCallBack;
	private SourceIdent mIdent;
	private EyeDeviceInfo mDevice;
	/**
	 * A fresh object per startSource; each thread keeps its own copy and stops once mSession no
	 * longer is that object.
	 */
	private volatile Object mSession;
	private volatile EyeSocket mSocket;
	private EyeSocketWrap mWrap;
	private int mSequence;
	private boolean mStreamMain = true;
	private int mCommand;
	private AudioTrack mAudioTrack;
	private volatile boolean mTalk;
	private MP4Muxer mMuxer;
	private MuxerTrack mTrack;
	private SeekableByteChannel mRecordChannel;
	private volatile File mRecordFile;
	private int mRecordFrames;
	/**
	 * The frame last received while recording, held back until the next frame's time gives its
	 * duration.
	 */
	private byte[] mRecordLast;
	private int mRecordStart;
	private int mRecordTime;
	private int mRecordDuration;

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(AllViewSet.viewCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Stretched pictures fill the pane; otherwise they keep their aspect.
	 */
	public void setStretch(boolean stretch) {
		mStretch = stretch;
		postInvalidate();
	}

	public SourceIdent getIdent() {
		return mSession == null ? null : mIdent;
	}

	/**
	 * The source the pane plays, or played last; null before the first.
	 */
	public SourceIdent getLastIdent() {
		return mIdent;
	}

	public boolean isRunning() {
		return mSession != null;
	}

	/**
	 * Connects to the device, logs in for the channel's live stream and plays it; a lost connection
	 * ends sound, talk and recording, and is made again until stopSource.
	 */
	public void startSource(EyeDeviceInfo device, int channel) {
		// Replacing the session first ends any earlier threads and clears the pane.
		stopSource(true);
		mDevice = device;
		mIdent = new SourceIdent(device.getDeviceName(), channel);
		final Object session = mSession = new Object();
		new Thread("EyeVideoView") {
			public void run() {
				receive(session);
			}
		}.start();
		new Thread("EyeVideoDecode") {
			public void run() {
				try {
					while (session == mSession) {
						// A null frame only makes the loop check the session again.
						byte[] frame = mQueue.take(200);
						if (frame != null)
							decode(frame, 0, frame.length, session);
					}
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	private void receive(Object session) {
		for (boolean again = false; session == mSession; again = true) {
			if (again) {
				setTalk(false);
				setAudio(false);
				stopRecord();
				if (mCallBack != null)
					mHandler.post(new Runnable() {
						public void run() {
							mCallBack.onReConnect(mIdent);
						}
					});
			}
			showText(R.string.IDS_ConnectServer);
			EyeSocket socket = new EyeSocket(mDevice);
			// Stream 0 is main and 1 is sub; mStreamMain is read on every attempt, so a reconnect
			// keeps the last choice.
			if (socket.login(EyeProtocolPacker.LOGIN_LIVE, mIdent.getChanIndex(), mStreamMain ? 0 : 1)) {
				// This view is handed to the wrap as its TLV listener.
				EyeSocketWrap wrap = new EyeSocketWrap(new EyeParseParam(), this, new EyeBuffer(512 * 1024), socket);
				// stop takes the same lock to clear the session and the wrap, so either stop sees
				// this wrap and clears it, or this thread sees the new session and closes the
				// socket itself.
				synchronized (this) {
					if (session != mSession) {
						socket.close(false);
						return;
					}
					mSocket = socket;
					mWrap = wrap;
				}
				wrap.readLoop(64 * 1024);
				socket.close(false);
			}
			// Stopped while reading: no retry and no failure text.
			if (session != mSession)
				return;
			showText(R.string.IDS_ConSerFail);
			try {
				// Three seconds between attempts; an interrupt ends the thread.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void onTLV(int type, byte[] data, int pos, int len) throws IOException {
		ByteBuffer value = ByteBuffer.wrap(data, pos, len).order(ByteOrder.LITTLE_ENDIAN);
		switch (type) {
		case EyeProtocolPacker.TLV_T_LOGIN_RSP:
			int result = TLV_V_LoginResponse.deserialize(data, pos).result;
			if (result != TLV_V_LoginResponse.LOGIN_SUCC)
				loginFailed(result);
			break;
		case EyeProtocolPacker.TLV_T_DEVICE_INFO:
			// The first 16-bit value of the device info is the channel count.
			final int channels = value.getShort();
			final EyeDeviceInfo device = mDevice;
			final SourceIdent ident = mIdent;
			// Device and ident are captured now, so a startSource before the post runs can not
			// change which device is updated.
			mHandler.post(new Runnable() {
				public void run() {
					EyeDeviceManager manager = EyeDeviceManager.getInstance();
					// Saved only when the count changed and the device is still known to the
					// manager.
					if (channels != device.getChanTotal() && manager.getDeviceInfo(device.getDeviceName()) != null) {
						device.setChanTotal(channels);
						manager.saveDevice(device.getDeviceName(), device);
					}
					if (mCallBack != null)
						mCallBack.notifyUpChannelNum(ident);
				}
			});
			break;
		case EyeProtocolPacker.TLV_T_VIDEO_FRAME:
			byte[] frame = new byte[len];
			System.arraycopy(data, pos, frame, 0, len);
			// Byte 8 of the frame header is the key flag; recording sees the frame before it is
			// queued for decoding.
			boolean key = frame[8] == 1;
			record(frame, key);
			mQueue.put(frame, key);
			break;
		case EyeProtocolPacker.TLV_T_AUDIO_FRAME:
			AudioTrack track = mAudioTrack;
			if (track != null) {
				// Each mu-law byte becomes one 16-bit little-endian sample: 160 bytes give 320
				// bytes, 20 ms at 8000 Hz.
				byte[] pcm = new byte[len * 2];
				for (int i = 0; i < len; i++) {
					short sample = ulawToLinear(data[pos + i]);
					pcm[2 * i] = (byte) sample;
					pcm[2 * i + 1] = (byte) (sample >> 8);
				}
				track.write(pcm, 0, pcm.length);
			}
			break;
		case EyeProtocolPacker.TLV_T_TALK_RSP:
			// Only answers whose first byte is 1 are used; the second byte says whether talk is
			// on.
			if (value.get() != 1)
				break;
			final boolean talk = value.get() == 1;
			// Clearing mTalk ends the microphone loop in talk.
			if (!talk)
				mTalk = false;
			if (mCallBack != null)
				mHandler.post(new Runnable() {
					public void run() {
						mCallBack.onTalkResponse(mIdent, talk);
					}
				});
			break;
		}
	}

	private void loginFailed(int result) {
		showText(result == TLV_V_LoginResponse.LOGIN_USER_ERR ? R.string.IDS_UserInfoErr
				: result == TLV_V_LoginResponse.LOGIN_MAX_USER ? R.string.err_maxuser
				: result == TLV_V_LoginResponse.LOGIN_CHANNEL_ERR ? R.string.IDS_ChannelErr : R.string.IDS_LoginErr);
		final SourceIdent ident = mIdent;
		// Stopping from the reader thread clears the session, so receive returns instead of
		// retrying.
		stop();
		if (mCallBack != null)
			mHandler.post(new Runnable() {
				public void run() {
					mCallBack.onStopSource(ident);
				}
			});
	}

	/**
	 * Decodes and shows one frame: a video frame TLV's body (time (4), width, height (2 each), key
	 * (1), 3 spare, then H.264).
	 */
	public void onVideoFrame(byte[] data, int pos, int len) {
		decode(data, pos, len, null);
	}

	/**
	 * A frame of the live session is shown only while that session lasts.
	 */
	private void decode(byte[] data, int pos, int len, Object session) {
		ByteBuffer value = ByteBuffer.wrap(data, pos, len).order(ByteOrder.LITTLE_ENDIAN);
		// Absolute indexes: wrap keeps the array's indexes, so the width is at pos + 4 in data.
		int width = value.getShort(pos + 4);
		int height = value.getShort(pos + 6);
		value.position(pos + 12);
		try {
			// A new size replaces the decoder, planes and pixels; the bitmap is swapped under the
			// lock that onDraw and saveImage hold.
			if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
				mDecoder = new H264Decoder();
				mYuv = Picture.create(width, height, ColorSpace.YUV420J).getData();
				mPixels = new int[width * height];
				synchronized (this) {
					mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
			}
			Picture picture = mDecoder.decodeFrame(value.slice(), mYuv);
			if (picture == null)
				return;
			toRgb(picture, mPixels);
			synchronized (this) {
				// onVideoFrame passes null, so its frames show only while no live session runs; a
				// live frame is dropped once its session has ended.
				if (session != mSession)
					return;
				mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
				mHasPicture = true;
				mText = null;
			}
			postInvalidate();
		} catch (RuntimeException e) {
		}
	}

	private static void toRgb(Picture picture, int[] pixels) {
		int width = picture.getWidth();
		byte[] y = picture.getPlaneData(0);
		byte[] u = picture.getPlaneData(1);
		byte[] v = picture.getPlaneData(2);
		int yStride = picture.getPlaneWidth(0);
		int cStride = picture.getPlaneWidth(1);
		for (int j = 0; j < picture.getHeight(); j++) {
			for (int i = 0; i < width; i++) {
				// The planes hold samples centred on zero; adding 128 brings luma to 0..255 while
				// chroma stays signed.
				int l = y[j * yStride + i] + 128;
				// One chroma sample per 2×2 block: the pixel at column 5, row 3 reads chroma row
				// 1, column 2.
				int cb = u[(j >> 1) * cStride + (i >> 1)];
				int cr = v[(j >> 1) * cStride + (i >> 1)];
				// Fixed-point factors over 1024, e.g. 1436/1024 ≈ 1.402 for red from Cr; each
				// channel is clamped to 0..255.
				pixels[j * width + i] = Color.rgb(clamp(l + (1436 * cr >> 10)), clamp(l - ((352 * cb + 731 * cr) >> 10)),
						clamp(l + (1815 * cb >> 10)));
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}

	public void showText(final int resId) {
		mText = getResources().getString(resId);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		int width = getWidth();
		int height = getHeight();
		synchronized (this) {
			if (mHasPicture) {
				Rect dst = new Rect(0, 0, width, height);
				if (!mStretch) {
					// Fits inside the pane keeping aspect: 640×480 in 400×400 scales by 0.625 to
					// 400×300, drawn from y 50 to 350.
					float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
					int w = (int) (mBitmap.getWidth() * scale);
					int h = (int) (mBitmap.getHeight() * scale);
					dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
				}
				canvas.drawBitmap(mBitmap, null, dst, null);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		String text = mText;
		if (text != null)
			canvas.drawText(text, (width - mPaint.measureText(text)) / 2, height / 2, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(isSelected() ? 0xffe65100 : 0xff555555);
		canvas.drawRect(0, 0, width - 1, height - 1, mPaint);
	}

	/**
	 * Ends the source; clear also takes the picture and the text off the pane.
	 */
	public void stopSource(boolean clear) {
		stop();
		if (clear) {
			synchronized (this) {
				mHasPicture = false;
				mText = null;
			}
			postInvalidate();
		}
	}

	private void stop() {
		final EyeSocketWrap wrap;
		synchronized (this) {
			mSession = null;
			wrap = mWrap;
			mWrap = null;
		}
		// These queue any off requests while mSocket is still set, so they go out before the wrap
		// is cleared on the writer thread.
		setTalk(false);
		setAudio(false);
		stopRecord();
		if (wrap != null)
			mWriter.execute(new Runnable() {
				public void run() {
					wrap.clear(true);
				}
			});
		mSocket = null;
		mQueue.clear();
	}

	/**
	 * Sends on the pane's writer thread, in the order asked.
	 */
	private void send(int type, byte[] body) {
		final EyeSocket socket = mSocket;
		// Nothing is sent before a login succeeds or after stop.
		if (socket == null)
			return;
		// Sequence numbers start at 1 and rise by one per packet for the life of the view.
		final byte[] packet = EyeProtocolPacker.createPacket(type, body, ++mSequence);
		mWriter.execute(new Runnable() {
			public void run() {
				try {
					socket.write(packet, 0, packet.length, true);
				} catch (IOException e) {
				}
			}
		});
	}

	public boolean isStreamMain() {
		return mStreamMain;
	}

	public void setStreamMain(boolean main) {
		mStreamMain = main;
		send(EyeProtocolPacker.TLV_T_STREAM_REQ, new byte[] { (byte) (main ? 0 : 1), 0, 0, 0 });
	}

	/**
	 * Starts the PTZ command, or stops the one started last.
	 */
	public void remoteControl(int command, boolean start) {
		if (start)
			mCommand = command;
		send(EyeProtocolPacker.TLV_T_PTZ_REQ, new byte[] { (byte) mCommand, (byte) (start ? 1 : 0), 0, 0 });
	}

	/**
	 * action 0 locks, 1 unlocks; the password goes as its MD5 digest when GlobalUtil.IS_DOORPWD_ENCRY.
	 */
	public void remoteLock(String password, int action) {
		byte[] pass = password.getBytes();
		if (GlobalUtil.IS_DOORPWD_ENCRY) {
			try {
				// An MD5 digest is 16 bytes, exactly the password field.
				pass = MessageDigest.getInstance("MD5").digest(pass);
			} catch (Exception e) {
			}
		}
		ByteBuffer body = ByteBuffer.allocate(20);
		// Body: action, encrypted flag, two zero bytes, then the password in 16 bytes, zero-padded
		// and cut if longer.
		body.put((byte) action).put((byte) (GlobalUtil.IS_DOORPWD_ENCRY ? 1 : 0)).putShort((short) 0);
		body.put(pass, 0, Math.min(pass.length, 16));
		send(EyeProtocolPacker.TLV_T_LOCK_REQ, body.array());
	}

	public boolean saveImage(File file) {
		// The lock keeps decode from replacing or filling the bitmap while it is compressed.
		synchronized (this) {
			if (!mHasPicture)
				return false;
			try {
				FileOutputStream out = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	public boolean isRecording() {
		return mRecordFile != null;
	}

	/**
	 * Writes the stream to an MP4 file from the next key frame on, until stopRecord; each frame lasts
	 * until the next one's time.
	 */
	public void startRecord(File file) {
		// Setting mRecordFile arms record; frame numbers start again at 0.
		mRecordFrames = 0;
		mRecordFile = file;
	}

	private synchronized void record(byte[] frame, boolean key) {
		// Before the first key frame nothing is written, so the recording starts on a key frame.
		if (mRecordFile == null || (mMuxer == null && !key))
			return;
		try {
			ByteBuffer value = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
			if (mMuxer == null) {
				mRecordChannel = NIOUtils.writableChannel(mRecordFile);
				mMuxer = MP4Muxer.createMP4MuxerToChannel(mRecordChannel);
				// The track size comes from the width and height in the first key frame's header.
				mTrack = mMuxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
						new Size(value.getShort(4), value.getShort(6)), ColorSpace.YUV420J));
				mRecordStart = value.getInt(0);
				mRecordDuration = 0;
			} else {
				// Frames at 1000, 1040 and 1080 ms: the second arrival writes the first frame at 0
				// lasting 40, and the third writes the second at 40 lasting 40.
				mRecordDuration = value.getInt(0) - mRecordTime;
				addRecordFrame();
			}
			mRecordLast = frame;
			mRecordTime = value.getInt(0);
		} catch (IOException e) {
			// A write failure ends the recording and tells the owner.
			stopRecord();
			if (mCallBack != null)
				mHandler.post(new Runnable() {
					public void run() {
						mCallBack.onRecordFail();
					}
				});
		}
	}

	/**
	 * Writes the frame held last, which lasts mRecordDuration; frame times are in ms.
	 */
	private void addRecordFrame() throws IOException {
		// Time is counted from the first frame at 1000 units per second; the H.264 data starts
		// after the 12-byte frame header.
		mTrack.addFrame(Packet.createPacket(ByteBuffer.wrap(mRecordLast, 12, mRecordLast.length - 12),
				mRecordTime - mRecordStart, 1000, mRecordDuration, mRecordFrames++,
				mRecordLast[8] == 1 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
	}

	/**
	 * Ends the recording, the last frame lasting as the one before, and clears its luxiangFile entry.
	 */
	public synchronized void stopRecord() {
		try {
			if (mMuxer != null) {
				// The held frame keeps the duration of the one before; a one-frame recording gets
				// 0.
				addRecordFrame();
				mMuxer.finish();
			}
			if (mRecordChannel != null)
				mRecordChannel.close();
		} catch (IOException e) {
		}
		for (int i = 0; mRecordFile != null && i < GlobalUtil.luxiangFile.length; i++) {
			if (GlobalUtil.luxiangFile[i].equals(mRecordFile.getPath()))
				GlobalUtil.luxiangFile[i] = "";
		}
		mMuxer = null;
		mRecordChannel = null;
		mRecordFile = null;
	}

	public boolean isAudio() {
		return mAudioTrack != null;
	}

	/**
	 * Plays the device's sound, asking the device for it when GlobalUtil.AUDIO_REQ; returns whether
	 * it plays.
	 */
	public boolean setAudio(boolean on) {
		if (on == isAudio())
			return on;
		if (on) {
			if (!isRunning())
				return false;
			// At least 3200 bytes: 1600 samples, or 200 ms at 8000 Hz.
			int size = Math.max(AudioTrack.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 3200);
			AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			if (track.getState() != AudioTrack.STATE_INITIALIZED)
				return false;
			track.play();
			mAudioTrack = track;
		} else {
			mAudioTrack.release();
			mAudioTrack = null;
		}
		if (GlobalUtil.AUDIO_REQ)
			send(EyeProtocolPacker.TLV_T_AUDIO_REQ, new byte[] { (byte) (on ? 1 : 0), 0, 0, 0 });
		return on;
	}

	public boolean isTalk() {
		return mTalk;
	}

	/**
	 * Asks the device to talk and sends the microphone's sound to it as G.711 mu-law; the device's
	 * answer reaches onTalkResponse. Returns whether talk is on.
	 */
	public boolean setTalk(boolean on) {
		if (on == mTalk)
			return on;
		if (on && !isRunning())
			return false;
		// Set before the thread starts, since talk loops only while mTalk holds.
		mTalk = on;
		send(EyeProtocolPacker.TLV_T_TALK_REQ, new byte[] { (byte) (on ? 1 : 0), 0, 0, 0 });
		if (on) {
			new Thread("EyeVideoTalk") {
				public void run() {
					talk();
				}
			}.start();
		}
		return on;
	}

	private void talk() {
		int size = Math.max(AudioRecord.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), 1600);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			// A microphone that can not open turns talk off and reports it as refused.
			mTalk = false;
			final SourceIdent ident = mIdent;
			if (mCallBack != null)
				mHandler.post(new Runnable() {
					public void run() {
						mCallBack.onTalkResponse(ident, false);
					}
				});
			return;
		}
		record.startRecording();
		// 800 samples, or 100 ms, per read, each sent as 800 mu-law bytes.
		short[] pcm = new short[800];
		while (mTalk) {
			int read = record.read(pcm, 0, pcm.length);
			// A failed or empty read ends the loop.
			if (read <= 0)
				break;
			byte[] ulaw = new byte[read];
			for (int i = 0; i < read; i++) {
				ulaw[i] = linearToUlaw(pcm[i]);
			}
			send(EyeProtocolPacker.TLV_T_TALK_AUDIO, ulaw);
		}
		record.release();
	}

	static byte linearToUlaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		// The magnitude is clipped to 32635 before the 0x84 bias, so the sum stays within 0x7FFF.
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		// The exponent is the highest set bit among bits 8..14, less 7: sample 1000 gives 1132,
		// bit 10, exponent 3, mantissa 1, byte 0xCE.
		while (exponent > 0 && (magnitude & (0x4000 >> (7 - exponent))) == 0)
			exponent--;
		return (byte) ~(sign | (exponent << 4) | ((magnitude >> (exponent + 3)) & 0x0f));
	}

	static short ulawToLinear(byte ulaw) {
		int value = ~ulaw & 0xff;
		// Reverses the encoding: 0xCE gives 988 and 0xFF gives 0.
		int magnitude = ((((value & 0x0f) << 3) + 0x84) << ((value >> 4) & 0x07)) - 0x84;
		return (short) ((value & 0x80) != 0 ? -magnitude : magnitude);
	}
}
