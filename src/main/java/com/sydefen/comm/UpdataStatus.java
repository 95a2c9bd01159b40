/*
 * Runs one background thread that connects to each stored device and records its status in a
 * shared static map keyed by device name. It posts each result to the main thread. updataStatus
 * queues a request, starts the thread if needed and wakes it; close detaches the thread, which
 * notices at its next check and exits. The class lock guards all shared fields, but the network
 * check itself runs outside it.
 */
package com.sydefen.comm;

import android.os.Handler;
import android.os.Looper;

import com.sydefen.protocol.TLV_V_LoginResponse;
import com.video.h264.EyeParseParam;
import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.EyeBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Checks in the background whether each stored device can be reached and logged in to, each time
 * it is asked and every half minute, and reports on the main thread.
 */
public class UpdataStatus {
	public interface OnStatusCallBack {
		void onStatus(EyeDeviceInfo device, int status);

		/**
		 * Whether the lookup server answered, after a check that needed it.
		 */
		void onLBSStatus(boolean connect);
	}

	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;
	public static final int STATUS_LOGIN_ERR = 2;
	/** updataStatus's flag: check every device, or only those without a status yet. */
	public static final int CHECK_ALL = 1;
	public static final int CHECK_NEW = 2;
	private static final long PERIOD = 30000;

	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static final HashMap<String, Integer> mStatus = new HashMap<String, Integer>();
	private static OnStatusCallBack mCallBack;
	private static Thread mThread;
	/**
	 * Pending request: 0 for none, otherwise CHECK_ALL or CHECK_NEW.
	 */
	private static int mRequest;

	public static synchronized void updataStatus(OnStatusCallBack callBack, int flag) {
		if (callBack != null)
			mCallBack = callBack;
		// The smaller flag wins, so a pending CHECK_ALL (1) is never downgraded. Pending 2 and
		// asked 1 gives min(2, 1) = 1; pending 1 and asked 2 stays 1.
		mRequest = Math.min(mRequest == 0 ? flag : mRequest, flag);
		if (mThread == null) {
			mThread = new Thread("UpdataStatus") {
				public void run() {
					checkLoop(this);
				}
			};
			mThread.start();
		}
		UpdataStatus.class.notifyAll();
	}

	/**
	 * Reports the status last seen of every device.
	 */
	public static synchronized void updataAllStatus(OnStatusCallBack callBack) {
		for (EyeDeviceInfo device : EyeDeviceManager.getInstance().findAllAtList()) {
			Integer status = mStatus.get(device.getDeviceName());
			if (status != null)
				post(callBack, device, status);
		}
	}

	/**
	 * Stops the checks; clear also forgets the statuses seen.
	 */
	public static synchronized void close(boolean clear) {
		// Clearing mThread is the stop signal. The running checkLoop compares it with itself and
		// returns, and a later updataStatus starts a fresh thread.
		mThread = null;
		mCallBack = null;
		mRequest = 0;
		if (clear)
			mStatus.clear();
		UpdataStatus.class.notifyAll();
	}

	private static void checkLoop(Thread self) {
		while (true) {
			int flag;
			synchronized (UpdataStatus.class) {
				if (mRequest == 0 && mThread == self) {
					try {
						// With nothing queued, waits up to 30 s. A timeout leaves mRequest at 0,
						// which becomes a full check below.
						UpdataStatus.class.wait(PERIOD);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (mThread != self)
					return;
				flag = mRequest == 0 ? CHECK_ALL : mRequest;
				mRequest = 0;
			}
			EyeDeviceManager manager = EyeDeviceManager.getInstance();
			LinkedList<EyeDeviceInfo> devices = manager.isLoaded() ? manager.findAllAtList()
					: new LinkedList<EyeDeviceInfo>();
			for (EyeDeviceInfo device : devices) {
				synchronized (UpdataStatus.class) {
					if (mThread != self)
						return;
					if (flag == CHECK_NEW && mStatus.containsKey(device.getDeviceName()))
						continue;
				}
				// The connection and login run without the lock, so updataStatus and close are not
				// held up by the network.
				EyeSocket socket = new EyeSocket(device);
				int status = checkDevice(device, socket);
				// null means the check did not need the lookup server, so no onLBSStatus is
				// posted.
				final Boolean lbs = socket.isLBSConnected();
				synchronized (UpdataStatus.class) {
					mStatus.put(device.getDeviceName(), status);
					// The callback is read under the lock, so after close no later check is
					// reported.
					final OnStatusCallBack callBack = mCallBack;
					post(callBack, device, status);
					if (lbs != null && callBack != null) {
						mHandler.post(new Runnable() {
							public void run() {
								callBack.onLBSStatus(lbs);
							}
						});
					}
				}
			}
		}
	}

	private static void post(final OnStatusCallBack callBack, final EyeDeviceInfo device, final int status) {
		if (callBack == null)
			return;
		mHandler.post(new Runnable() {
			public void run() {
				callBack.onStatus(device, status);
			}
		});
	}

	/**
	 * Connects and logs in once: online, offline, or login error when the device refuses.
	 */
	static int checkDevice(EyeDeviceInfo device, EyeSocket socket) {
		if (!socket.login(EyeProtocolPacker.LOGIN_CONFIG, 0, 0))
			return STATUS_OFFLINE;
		// One-element arrays let the anonymous listener set the result and reach its own wrap. The
		// result stays offline if the connection ends before a login response arrives.
		final int[] result = { STATUS_OFFLINE };
		final EyeSocketWrap[] wrap = new EyeSocketWrap[1];
		wrap[0] = new EyeSocketWrap(new EyeParseParam(), new EyeProtocolParser.OnTLVListener() {
			public void onTLV(int type, byte[] data, int pos, int len) throws IOException {
				if (type == EyeProtocolPacker.TLV_T_LOGIN_RSP) {
					result[0] = TLV_V_LoginResponse.deserialize(data, pos).result == TLV_V_LoginResponse.LOGIN_SUCC
							? STATUS_ONLINE : STATUS_LOGIN_ERR;
					// Stops readLoop without closing the socket; close(false) below does that.
					wrap[0].clear(false);
				}
			}
		}, new EyeBuffer(64 * 1024), socket);
		wrap[0].readLoop(4096);
		socket.close(false);
		return result[0];
	}
}
