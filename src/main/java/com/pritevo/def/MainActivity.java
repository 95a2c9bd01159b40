/*
 * Runs the main live-view screen, which has an AllViewSet grid of video panes, a MainTab_scrolTab
 * tab strip and a FrameShowPTZ panel of devices, channels and camera-movement buttons. Taps on
 * either tab strip and on the panel come in through the listener fields, which turn them into
 * calls on the pane grid or start other activities. Callbacks from the pane grid, the device
 * manager, status updates and alarms flow back into the panel and the tab strip, so the selected
 * device, the playing channels and the sound, talk and record toggles stay in step. Views are
 * wired in onCreate, but device loading, listener registration and status updates wait for the
 * first window focus, which hasInit guards. Leaving through the back key runs exitApp and then
 * posts FINISH_APP, so finish happens on a later handler turn.
 */
package com.pritevo.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.SourceIdent;
import com.sydefen.comm.UpdataStatus;
import com.testService.ConnectionChangeReceiver;
import com.ui.pack.AllViewSet;
import com.ui.pack.FrameShowPTZ;
import com.ui.pack.MainTab_scrolTab;
import com.ui.pack.OnFrameShowPTZListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class MainActivity extends Activity implements
		UpdataStatus.OnStatusCallBack, AllViewSet.viewCallBack, AlarmListener.AlarmCallBack,
		EyeDeviceManager.DeviceManagerCallBack {
	/**
	 * Message code posted after exitApp in the back-key dialog, so finish runs on a later turn of
	 * the message loop.
	 */
	private static final int FINISH_APP = 102;
	/**
	 * Bound to the thread that constructs it; onCreate builds it, so messages run on the main
	 * thread. Only FINISH_APP triggers an action and every other code is ignored.
	 */
	class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FINISH_APP:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private final boolean DEBUG = false;

	private final String TAG = MainActivity.class.getSimpleName();
	private MainHandler mHandler;
	private AllViewSet mPadView;
	/**
	 * Set on the first window-focus gain, so the one-time device loading, listener registration
	 * and status update in onWindowFocusChanged run once per activity instance.
	 */
	private boolean hasInit;
	private FrameShowPTZ frameShowPTZ;
	/**
	 * Holds the LAN search dialog started from the third add-device choice; onWindowFocusChanged
	 * asks it to refresh whenever the window regains focus.
	 */
	AddDeviceDialog addDialog;
	private MainTab_scrolTab mainTab_scrollTab;
	/**
	 * Codes passed to onPadViewButtonClick; only ButtonHelp, ButtonSetting and ButtonSetting3 have
	 * a branch there, and any other code does nothing.
	 */
	public class ButtonId {
		/**
		 * 第一个按键，帮助反馈
		 */
		public static final int ButtonHelp = 1;

		public static final int ButtonSetting2 = 2;
		/**
		 * 设置按键
		 */
		public static final int ButtonSetting = 3;

		public static final int ButtonSetting3 = 4;
	}
	
	/**
	 * Listener for the bottom tab strip, where each id is a tab position. Ids 1 and 10 switch two
	 * panels: opening the camera controller closes the more-tab area, and opening the more-tab
	 * area hides view 1.
	 */
	private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener() {

		@Override
		public void onTabClick(int id) {
			switch (id) {
			case 0:
				Settings();
				break;
			case 1:
				{
					// 云台控制按钮
					boolean status = frameShowPTZ.isPTZ_ControllerShow();
					// The controller is hidden and about to open, so the more-tab area is closed
					// first; this branch does not leave both open at once.
					if (!status) {
						mainTab_scrollTab.showMoreTab(status);
						mainTab_scrollTab.goneView(10);
					}
					frameShowPTZ.showPTZ_Controller(!status);
				}
				break;
			case 7:
				onPadViewButtonClick(ButtonId.ButtonSetting3);
				break;
			case 2:
				// 录像播放按钮
			{
				Intent intent = new Intent(getApplicationContext(), FileManagerActivity.class);
				startActivity(intent);
			}
				break;
			case 3:
				// 抓拍
				mPadView.saveFocusImage();
				break;
			// saveFocusRecord returns the new recording state, and that return value, not the
			// requested state, drives the record icon.
			case 4:
				// 录像
			{
				boolean record = mPadView.saveFocusRecord();
				mainTab_scrollTab.setRecorded(record);
			}
				break;
			case 5:
				// 声音按钮
			{
				// Sound toggle: the target is the inverse of the current state, and setFocusAudio
				// returns the state actually reached, which the icon shows.
				boolean laststatus = mPadView.getFocusAudio();
				laststatus = !laststatus;
				boolean status = mPadView.setFocusAudio(laststatus);
				mainTab_scrollTab.setSounded(status);
				// A toast appears only when switching on was asked for and failed (wanted true,
				// got false); a failed switch-off is silent.
				if (laststatus && !status)
					Toast.makeText(MainActivity.this, getResources().getText(R.string.audio_fail), Toast.LENGTH_SHORT).show();
			}
				break;
			case 6:
				// 对讲按钮
			{
				// Audio is set to the same target as talk, so starting talk also asks for sound
				// on; each icon takes the state its own call returned.
				boolean laststatus = mPadView.getFocusTalk();
				laststatus = !laststatus;
				boolean audiostatus = mPadView.setFocusAudio(laststatus);
				mainTab_scrollTab.setSounded(audiostatus);
				boolean status = mPadView.setFocusTalk(laststatus);
				mainTab_scrollTab.setTalked(status);
			}
				break;
			case 8:
				// 软件设置
			{
				Intent intent = new Intent(getApplicationContext(), SoftSetting.class);
				startActivity(intent);
			}
				break;
			case 9:
				onPadViewButtonClick(ButtonId.ButtonHelp);
				break;
			case 10:
				// 显示更多按钮
			{
				// Mirrors case 1: when the more-tab area opens, view 1 is hidden, and the strip
				// and the panel both get the new visibility.
				boolean status = frameShowPTZ.isMoreTabShow();
				if (!status) {
					mainTab_scrollTab.goneView(1);
				}
				mainTab_scrollTab.showMoreTab(!status);
				frameShowPTZ.showMoreTab(!status);
			}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Listener for the tab strip inside FrameShowPTZ. Its ids are numbered separately from the
	 * bottom strip, so id 1 here opens recordings while id 1 there opens the controller.
	 */
	private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener2 = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener() {

		@Override
		public void onTabClick(int id) {
			switch (id) {
			case 0:
				Settings();
				break;
			case 1:
				// 录像播放按钮
			{
				Intent intent = new Intent(getApplicationContext(), FileManagerActivity.class);
				startActivity(intent);
			}
				break;
			case 2:
				onPadViewButtonClick(ButtonId.ButtonSetting3);
				break;
			case 3:
				// 软件设置
			{
				Intent intent = new Intent(getApplicationContext(), SoftSetting.class);
				startActivity(intent);
			}
				break;
			case 4:
				onPadViewButtonClick(ButtonId.ButtonHelp);
				break;
			case 5:
				// 切换主/子码流
			{
				// Switching streams needs a running focused pane. The panel then gets the type
				// read back from the pane grid, not the requested one, so it shows what took
				// effect.
				if (mPadView.isRunningFC()) {
					boolean status = mPadView.getFocusVideoIsStreamMain();
					status = !status;
					mPadView.setFocusVideoStreamType(status);
					frameShowPTZ.setFocusStreamType(mPadView.getFocusVideoIsStreamMain());
				}
			}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Listener for the panel. Each direction, zoom, focus or iris press starts a continuous remote
	 * command only while the focused pane runs. Each matching release calls remoteControlStop with
	 * no running check, so releasing ends the command even if the focus changed while the button
	 * was held.
	 */
	private OnFrameShowPTZListener onPTZListener = new OnFrameShowPTZListener() {
		
		@Override
		public void ptz_up_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_up_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
			}
		}
		
		@Override
		public void ptz_smaller_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_smaller_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.ZoomOut);
			}
		}
		
		@Override
		public void ptz_right_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_right_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
			}
		}
		
		@Override
		public void ptz_lighten_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_lighten_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.FocusInc);
			}
		}
		
		@Override
		public void ptz_left_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_left_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
			}
		}
		
		@Override
		public void ptz_irisSmaller_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_irisSmaller_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.ApertureInc);
			}
		}
		
		@Override
		public void ptz_irisBigger_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_irisBigger_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.ApertureDec);
			}
		}
		
		@Override
		public void ptz_down_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_down_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
			}
		}
		
		@Override
		public void ptz_darken_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_darken_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.FocusDec);
			}
		}
		
		@Override
		public void ptz_bigger_release() {
			mPadView.remoteControlStop();
		}
		
		@Override
		public void ptz_bigger_press() {
			if (mPadView.isRunningFC()) {
				mPadView.remoteControlStart(EyeRemoteCommand.ZoomIn);
			}
		}
		
		@Override
		public void add_device_click() {
			addDevice();
		}
		
		// Hides tab views 1 and 10 and shows the panel. It then selects the device only when the
		// position is inside the manager's list; for example, position 3 with 3 devices selects
		// nothing.
		@Override
		public void device_click(int devicePosition, boolean create) {
			mainTab_scrollTab.goneView(1);
			mainTab_scrollTab.goneView(10);
			frameShowPTZ.showPTZ();
			EyeDeviceManager devManager = EyeDeviceManager.getInstance();
			assert(devManager.isLoaded());
			LinkedList<EyeDeviceInfo> devs = devManager.findAllAtList();
			if (null != devs) {
				if (devicePosition < devs.size()) {
					frameShowPTZ.selectDevice(devicePosition, false);
					refreshFrameShowPTZ();
				}
			}
		}
		
		// isPlay means the channel is playing now, so a tap stops it; otherwise the tap starts it,
		// and the refresh marks it as playing in the panel.
		@Override
		public void channel_click(String recordName, int channelIndex, boolean isPlay) {
			if (isPlay) {
				mPadView.stop(recordName, channelIndex);
			}
			else {
				mPadView.play(recordName, channelIndex);
				refreshFrameShowPTZ();
			}
		}
		// Lock and unlock both open the password dialog, with action 0 for lock and 1 for unlock,
		// and only while the focused pane runs.
		@Override
		public void ptz_lock_release() {
			if (mPadView.isRunningFC()) {
				showLockDialog(0);
			}
		}
		@Override
		public void ptz_unlock_release() {
			if (mPadView.isRunningFC()) {
				showLockDialog(1);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.activity_main);
		// With no window background, only the layout's own views are drawn behind the video.
		getWindow().setBackgroundDrawable(null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Created before the view setup because the back-key dialog posts FINISH_APP to it.
		mHandler = new MainHandler();
		initView();
		// The listener is set and the auto popup turned off before update starts the check, so the
		// result reaches the listener instead of a default popup.
		prepareUmengUpdate();
		UmengUpdateAgent.update(this);
	}
	/**
	 * Sets up the update check result handling: status 0 opens the update dialog, 3 and 2 show
	 * toasts, and any other status is ignored.
	 */
	private void prepareUmengUpdate() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					// 有新版本
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				case 3:
					// 超时
					Toast.makeText(getApplicationContext(), R.string.IDS_Time_Out, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), R.string.not_at_wifi, Toast.LENGTH_SHORT).show();
					break;				
				default:
					break;
				}				
			}
		});
	}

	/**
	 * Starts a named background thread that, nine times, removes the home shortcut and installs a
	 * new one whose icon carries the count 1, then 2, up to 9, waiting three seconds between
	 * rounds.
	 */
	private void addShortcutThread() {
		Thread tAddShortcutThread = new Thread("AddShortcutThread") {
			public void run() {
				int i = 1;
				while (i < 10) {
					try {
						delShortcut();
						addShortcut(i++);
						// An interrupt only cuts this wait short. Because i was already
						// incremented in addShortcut(i++), the loop goes on with the next number
						// rather than stopping or repeating one.
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		tAddShortcutThread.start();
	}

	/**
	 * 添加快捷方式。
	 */
	private void addShortcut(int i) {
		// 创建快捷方式的Intent
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		// 设置关联程序
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut launches LoadingActivity, not this activity. delShortcut builds the same
		// name and launch intent so the launcher can match the shortcut to remove.
		launcherIntent.setClassName(this, LoadingActivity.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		// 创建快捷方式图标
		Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		// Assumes the icon resource is a bitmap drawable; the cast fails for other drawable types.
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap();
		// 获取需要显示的数字,并且绘制到 icon 上面
		bitmap = generatorContactCountIcon(bitmap, i);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		// 发送广播
		sendBroadcast(shortcut);
	}

	/**
	 * 删除程序的快捷方式
	 */
	private void delShortcut() {

		// 删除快捷方式的Action
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 指定快捷方式的启动对象
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherIntent.setClassName(this, LoadingActivity.class.getName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		// 发送删除快捷方式广播
		sendBroadcast(shortcut);
	}

	/**
	 * 绘制 icon 上面的数字
	 */
	private Bitmap generatorContactCountIcon(Bitmap bitmap, int number) {
	    // The badge icon is drawn at the platform launcher icon size in pixels, so any source
	    // bitmap is scaled into that square.
	    int iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
	    Log.d("", "the icon size is "+iconSize);

	    Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(iconBitmap);
	    Paint iconPaint = new Paint();
	    iconPaint.setDither(true);// 获取跟清晰的图像采样
	    iconPaint.setFilterBitmap(true);// 过滤一些
	    // src covers the whole source and dst the whole square, so drawBitmap stretches the source
	    // to fill it.
	    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    Rect dst = new Rect(0, 0, iconSize, iconSize);
	    // 将bitmap像素拷贝至dst的矩形中
	    canvas.drawBitmap(bitmap, src, dst, iconPaint);
	    // 设置画笔
	    Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	    countPaint.setColor(Color.RED);
	    countPaint.setTextSize(25f);
	    countPaint.setTypeface(Typeface.DEFAULT_BOLD);
	 // 将文本绘制到 bitmap 中
	    canvas.drawText(String.valueOf(number), iconSize - 18, 20, countPaint);
	    return iconBitmap;
	}

	/**
	 * Order matters: the strip is found first because initLayout sets its visibility, and the pane
	 * grid starts last with this activity as its callback.
	 */
	private void initView() {
		initButton();
		initLayout();
		mPadView = (AllViewSet) findViewById(R.id.view_set);
		mPadView.init(this);
	}

	private void initButton() {
		mainTab_scrollTab = (MainTab_scrolTab) findViewById(R.id.maintab_fliptab_padui_style2);
		mainTab_scrollTab.setOnMainTab_FlipTabTabClickListener(onMainTab_FlipTabTabClickListener);
	}

	private void initLayout() {
		frameShowPTZ = (FrameShowPTZ) findViewById(R.id.midle);
		frameShowPTZ.setOnFrameShowCtrlListener(onPTZListener);
		frameShowPTZ.setOnMainTab_FlipTabTabClickListener(onMainTab_FlipTabTabClickListener2);
		// The orientation at creation decides whether the strip and the panel show, and
		// onConfigurationChanged repeats this on later rotations. Any other orientation leaves
		// them as inflated.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mainTab_scrollTab.setVisibility(View.VISIBLE);
			frameShowPTZ.setVisibility(View.VISIBLE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mainTab_scrollTab.setVisibility(View.GONE);
			frameShowPTZ.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for a password and sends it with action 0 to lock or 1 to unlock. The positive button
	 * has already closed this dialog, so an empty entry shows a toast and opens a fresh one,
	 * repeating until the user types something or cancels.
	 */
	private void showLockDialog(final int action) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialoglayout = inflater.inflate(R.layout.dialog_password, null);
		final EditText passWordText = (EditText) dialoglayout.findViewById(R.id.editText3);
		passWordText.setSingleLine(true);
		new AlertDialog.Builder(this)
				.setView(dialoglayout)
				.setTitle(action==0?R.string.lock_password:R.string.unlock_password)
				.setPositiveButton(R.string.IDS_Sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String passWord=passWordText.getText().toString();
								if(passWord.equals("")){
									Toast.makeText(MainActivity.this, action==0?R.string.lock_password_null:R.string.unlock_password_null, Toast.LENGTH_SHORT).show();
									showLockDialog(action);
								} else {
									mPadView.remoteLock(passWord, action);
								}
								
								
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(true).create().show();
	}

	/**
	 * Routes to the same path as the ButtonSetting code.
	 */
	private void Settings() {
		onPadViewButtonClick(ButtonId.ButtonSetting);
	}

	public void onPadViewButtonClick(int id) {
		switch (id) {
		case ButtonId.ButtonHelp:
		{
			Intent intent = new Intent(this, HelpAndFeedbackActivity.class);
			startActivity(intent);
		}
			break;
		case ButtonId.ButtonSetting:
		{
			// Builds a name array parallel to the panes: slot i holds pane i's record name only
			// when the pane has an ident and is running, otherwise null. For example, runs {true,
			// false} with idents {A, B} gives {"A", null}. This relies on getAllRun having at
			// least as many entries as getAllIdent.
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("comefrom", 3);
			boolean[] isRuns = mPadView.getAllRun();
			SourceIdent[] sourceIdents = mPadView.getAllIdent();
			String[] deviceNames = new String[sourceIdents.length];
			for (int i = 0; i < sourceIdents.length; i ++) {
				if ((sourceIdents[i] != null) && isRuns[i]) {
					deviceNames[i] = sourceIdents[i].getRecordName();
				}
			}
			// The names go under the key "isRuns", and the list screen is started with request
			// code 1, as in the ButtonSetting3 branch.
			intent.putExtra("isRuns", deviceNames);
			startActivityForResult(intent,1);
		}
			break;
		case ButtonId.ButtonSetting3:
		{
			Intent intent = new Intent(this, ListActivity.class);
			intent.putExtra("comefrom", 5);
			startActivityForResult(intent,1);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Offers three ways to add a device: choices 0 and 1 open SydeFenAdd with addMode 1 or 2, and
	 * choice 2 starts a LAN search dialog.
	 */
	private void addDevice() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_type)
				.setItems(R.array.add_type_arr,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
								{
									Intent intent = new Intent(MainActivity.this,SydeFenAdd.class);
									intent.putExtra("comefrom", 0);
									intent.putExtra("gengxin", false);
									intent.putExtra("addMode", 1);
									startActivity(intent);
								}
									break;
								case 1:
								{
									Intent intent = new Intent(MainActivity.this,SydeFenAdd.class);
									intent.putExtra("comefrom", 0);
									intent.putExtra("gengxin", false);
									intent.putExtra("addMode", 2);
									startActivity(intent);
								}
									break;
								case 2:
								{
									// 局域网搜索需要组播锁
									if (GlobalUtil.lock == null) {
										// The multicast lock is created only when none exists and
										// is then kept in GlobalUtil.lock for later searches.
										WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
										GlobalUtil.lock = manager.createMulticastLock("test wifi");
									}
									addDialog = new AddDeviceDialog();
									addDialog.WlanSearchDevices(MainActivity.this);
								}
									break;
								default:
									break;
								}
							}
						}).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
	/**
	 * The back key is consumed (returns true) and asks for confirmation. OK runs exitApp and then
	 * posts FINISH_APP, and cancel does nothing. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.IDS_Out)
					.setPositiveButton(R.string.IDS_Btn_OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							exitApp();
							mHandler.sendEmptyMessage(FINISH_APP);
						}
					}).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			bReturn = true;
		} else
			bReturn = super.onKeyDown(keyCode, event);
		return bReturn;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("padUiActivity", "onStart");
	}

	@Override
	protected void onPause() {
		// Playback pauses while the screen is hidden, and onResume replays it; both skip when the
		// pane grid is not set.
		super.onPause();
		if (mPadView != null)
			mPadView.pausePlay();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPadView != null)
			mPadView.rePlay();
		MobclickAgent.onResume(this);
	}

	/**
	 * Closes the device manager singleton and drops queued messages, so a pending FINISH_APP does
	 * not run after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EyeDeviceManager.getInstance().close();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Shared teardown for the back-key exit and OnViewAlarm: stops all playback, closes status
	 * updates, unregisters the alarm listener and drops the playing-ident list.
	 */
	private void exitApp() {
		Log.e("","exitApp");
		mPadView.stopPlay();
		UpdataStatus.close(true);
		AlarmListener.removeListener(this);

		if (mPlayingIdents != null) {
			mPlayingIdents.clear();
			mPlayingIdents = null;
		}
	}

	/**
	 * Each focus gain reapplies the stored settings, so changes made in other screens take effect
	 * on return. The view count is accepted only as 1 or 4, and anything else falls back to 4; for
	 * example, a stored 9 gives 4.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			boolean[] setting = SoftSettingDB.getParam_System();
			int screenSetting = SoftSettingDB.getViewNums();
			if (screenSetting == 1 || screenSetting == 4) {
				mPadView.changeView(screenSetting);
			} else {
				mPadView.changeView(4);
			}
			// setting[1] chooses real-time or quality frame queuing, and setting[4] is passed on
			// as the video style.
			if (setting[1])
				EyeFrameQueue.setRealTime();
			else
				EyeFrameQueue.setQuality();
			mPadView.setVideoStyle(setting[4]);
			if (addDialog != null) {
				addDialog.notifyDataSetChanged();
			}
			// One-time start: load devices if not yet loaded, register this activity with the
			// device manager and the alarm listener, fill the panel, register the network receiver
			// if none is registered, start status updates, then handle an alarm launch.
			if (!hasInit) {
				hasInit = true;
				EyeDeviceManager devMgr = EyeDeviceManager.getInstance();
				if (!devMgr.isLoaded()) {
					devMgr.loadStoreAll();
				}
				devMgr.setListener(this);
				AlarmListener.addListener(this);
				refreshFrameShowPTZ();
				if(!ConnectionChangeReceiver.isRegister){
					ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
					mNetworkStateReceiver.getAddress(this);
				}
				UpdataStatus.updataStatus(this,1);
				UpdataStatus.updataAllStatus(this);
				//在此进行报警跳转
				playAlarm();
			}
		}
	}

	/**
	 * Handles a launch with comefrom "alarm". The channel comes from a string extra and stays 0
	 * when it is missing or not a number. If no pane shows that channel (index -1), it is played,
	 * focused and the panel refreshed; otherwise the existing pane takes the focus.
	 */
	private void playAlarm() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String activity = bundle.getString("comefrom");
			bundle.remove("comefrom");
			if (activity != null && activity.equals("alarm")) {
				String recordName = getIntent().getExtras().getString("recordName");
				int channel = 0;
				try {
					channel = Integer.parseInt(getIntent().getExtras().getString("channel"));
				} catch (Exception e) {
					
				}
				int position = mPadView.getPlayIndex(recordName, channel);
				if (-1 == position) {
					mPadView.playAndSetForce(recordName, channel);
					refreshFrameShowPTZ();
				} else {
					mPadView.setFocusView(position);
				}
			}
		}
	}
	
	/**
	 * Same flow as playAlarm for comefrom "list_play"; it is called only from onNewIntent.
	 */
	private void playVideoByList() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String activity = bundle.getString("comefrom");
			if (activity != null && activity.equals("list_play")) {
				String recordName = getIntent().getExtras().getString("recordName");
				int channel = 0;
				try {
					channel = Integer.parseInt(getIntent().getExtras().getString("channel"));
				} catch (Exception e) {
					
				}
				int position = mPadView.getPlayIndex(recordName, channel);
				if (-1 == position) {
					mPadView.playAndSetForce(recordName, channel);
					refreshFrameShowPTZ();
				} else {
					mPadView.setFocusView(position);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that both helpers read the new extras through getIntent.
		setIntent(intent);
		playAlarm();
		playVideoByList();
	}

	/**
	 * Sends the device list to the panel on the UI thread; runOnUiThread runs at once when already
	 * there and posts otherwise. The channel work below runs on the caller's thread.
	 */
	public void refreshFrameShowPTZ() {
		EyeDeviceManager deviceManager = EyeDeviceManager.getInstance();
		assert(deviceManager.isLoaded());
		final LinkedList<EyeDeviceInfo> devices = deviceManager.findAllAtList();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				frameShowPTZ.setDevices(devices);
			}
		});
		// For the selected device, it gathers the channel index of every playing pane with the
		// same record name. For example, panes (camA, 0), (camB, 1) and (camA, 2) with camA
		// selected give [0, 2]. Nothing happens for an empty or null list.
		if ((null != devices) && (!devices.isEmpty()) && (null != mPadView)) {
			EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
			if (null != eyeDeviceSL) {
				String recordNameSL = eyeDeviceSL.getDeviceName();
				ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();
				ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();
				for (int i = 0; i < playInfos.size(); i++) {
					String recordNameNM = playInfos.get(i).getRecordName();
					if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
						channelsIndexNM.add(playInfos.get(i).getChanIndex());
					}
				}
				SourceIdent focusIdent = mPadView.getFocusPlayIdent();
				if (focusIdent == null) {
					// With no focused pane, channel 0 is passed as the focused channel.
					frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, 0, channelsIndexNM);
				}
				else {
					// The focused channel is kept only if it belongs to the selected device,
					// otherwise -1.
					int channelIndexFC = -1;
					if (eyeDeviceSL.getDeviceName().equals(focusIdent.getRecordName()))
						channelIndexFC = focusIdent.getChanIndex();
					
					frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelIndexFC,
							channelsIndexNM);
					frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelIndexFC,
							channelsIndexNM);
					if (mPadView.isRunningFC()) {
						frameShowPTZ.setFocusStreamType(mPadView.getFocusVideoIsStreamMain());
					}
				}
			} else {
				frameShowPTZ.clearChannels();
			}
		}
	}

	/**
	 * Forwards to updataStatus, which ignores the call until the panel exists.
	 */
	@Override
	public void onStatus(EyeDeviceInfo eyedevices, int status) {
		updataStatus(eyedevices, status);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("","onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Portrait leaves fullscreen and shows the panel and strip; landscape goes fullscreen and
		// hides both. The pane grid's background is updated for every configuration change.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			frameShowPTZ.setVisibility(View.VISIBLE);
			mainTab_scrollTab.setVisibility(View.VISIBLE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			frameShowPTZ.setVisibility(View.GONE);
			mainTab_scrollTab.setVisibility(View.GONE);
		}
		mPadView.setBackground(newConfig);
	}

	private void updataStatus(EyeDeviceInfo eyedevices, int status) {
		if (frameShowPTZ != null) {
			frameShowPTZ.updataStatus(eyedevices, status);
		}
	}
	/**
	 * Cleared and set to null in exitApp.
	 */
	private ArrayList<SourceIdent> mPlayingIdents = null;

	/**
	 * On a focus change, selects the device that owns the given ident in the panel when it is in
	 * the list, refreshes, and closes the controller and the more-tab area. This runs only when a
	 * focused pane exists.
	 */
	@Override
	public void onFocusViewInfo(SourceIdent ident) {
		SourceIdent focusIdent = mPadView.getFocusPlayIdent();
		if(focusIdent != null) {
			EyeDeviceManager deviceManager = EyeDeviceManager.getInstance();
			assert(deviceManager.isLoaded());
			LinkedList<EyeDeviceInfo> devices = deviceManager.findAllAtList();
			EyeDeviceInfo eyeDevice = deviceManager.getDeviceInfo(ident.getRecordName());
			int position = devices.indexOf(eyeDevice);
			if (position != -1)
				frameShowPTZ.selectDevice(position, true);
			refreshFrameShowPTZ();
			frameShowPTZ.showPTZ_Controller(false);
			frameShowPTZ.showMoreTab(false);
			mainTab_scrollTab.showMoreTab(false);
			mainTab_scrollTab.goneView(10);
			mainTab_scrollTab.goneView(1);
		}
	}

	/**
	 * Refreshes the panel. If the stopped source is the focused one (same record name and
	 * channel), the sound, talk and record icons are reset to off.
	 */
	@Override
	public void onStopSource(SourceIdent ident) {
		refreshFrameShowPTZ();
		SourceIdent focusIdent = mPadView.getFocusPlayIdent();
		if(focusIdent != null && ident != null) {
			if (focusIdent.getRecordName().equals(ident.getRecordName()) && (focusIdent.getChanIndex() == ident.getChanIndex())) {
				onButtonStatus(false, false, View.GONE, false);
			}
		}
	}

	/**
	 * Sets only the three toggle icons from the given states.
	 */
	@Override
	public void onButtonStatus(boolean sounded, boolean talked, int visibleImage, boolean recorded) {
		mainTab_scrollTab.setSounded(sounded);
		mainTab_scrollTab.setTalked(talked);
		mainTab_scrollTab.setRecorded(recorded);
	}

	/**
	 * An alarm view request tears down and finishes at once, without the handler post used by the
	 * back key.
	 */
	@Override
	public void OnViewAlarm() {
		exitApp();
		finish();
	}

	@Override
	public void onRecordFail() {
		mainTab_scrollTab.setRecorded(false);
	}

	/**
	 * A reconnecting focused source gets the same icon reset as a stopped one.
	 */
	@Override
	public void onReConnect(SourceIdent ident) {
		SourceIdent focusIdent = mPadView.getFocusPlayIdent();
		if(focusIdent != null && ident != null) {
			if (focusIdent.getRecordName().equals(ident.getRecordName()) && (focusIdent.getChanIndex() == ident.getChanIndex())) {
				onButtonStatus(false, false, View.GONE, false);
			}
		}
	}

	/**
	 * Refreshes the panel only when the ident's device is the selected one. The status update for
	 * that device then runs in every case.
	 */
	@Override
	public void notifyUpChannelNum(SourceIdent ident) {
		EyeDeviceInfo selectDevice = frameShowPTZ.getSelectDevice();
		if (selectDevice != null && ident != null
				&& selectDevice.getDeviceName().equals(ident.getRecordName())) {
			refreshFrameShowPTZ();
		}
		EyeDeviceManager deviceManager = EyeDeviceManager.getInstance();
		assert(deviceManager.isLoaded());
		EyeDeviceInfo device = deviceManager.getDeviceInfo(ident.getRecordName());
		updataStatus(device,1);
	}

	/**
	 * Applies a talk result only to the focused source and shows a toast when talk failed.
	 */
	@Override
	public void onTalkResponse(SourceIdent ident, boolean result) {
		SourceIdent focusIdent = mPadView.getFocusPlayIdent();
		if(focusIdent != null && ident != null) {
			if (focusIdent.getRecordName().equals(ident.getRecordName()) && (focusIdent.getChanIndex() == ident.getChanIndex())) {
				mainTab_scrollTab.setTalked(result);
				if (!result)
					Toast.makeText(MainActivity.this, getResources().getText(R.string.talk_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Like refreshFrameShowPTZ, but it sets the devices on the caller's thread, passes -1 instead
	 * of 0 when no pane has focus, and ends by requesting status update 2.
	 */
	@Override
	public void updataDeviceList() {
		EyeDeviceManager deviceManager = EyeDeviceManager.getInstance();
		assert(deviceManager.isLoaded());
		LinkedList<EyeDeviceInfo> devices = deviceManager.findAllAtList();
		frameShowPTZ.setDevices(devices);
		if ((null != devices) && (!devices.isEmpty()) && (null != mPadView)) {
			EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
			if (null != eyeDeviceSL) {
				String recordNameSL = eyeDeviceSL.getDeviceName();
				int channelIndexFC = -1;
				SourceIdent focusIdent = mPadView.getFocusPlayIdent();
				if (focusIdent != null && eyeDeviceSL.getDeviceName().equals(focusIdent.getRecordName()))
						channelIndexFC = focusIdent.getChanIndex();
				ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();
				ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();
				for (int i = 0; i < playInfos.size(); i++) {
					String recordNameNM = playInfos.get(i).getRecordName();
					if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
						channelsIndexNM.add(playInfos.get(i).getChanIndex());
					}
				}

				frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelIndexFC,
						channelsIndexNM);
				UpdataStatus.updataStatus(this,2);
			} else {
				frameShowPTZ.clearChannels();
			}
		}
	}
	
	/**
	 * Records that a timeout toast was shown, so the next connect shows one connected toast. For
	 * example, calls with false, true, true give a timeout toast, then a connected toast, then
	 * nothing.
	 */
	private boolean mShowTimeOut = false;
	
	@Override
	public void onLBSStatus(boolean connect) {
		if(!connect){
			Toast.makeText(this, R.string.IDS_Time_Out, Toast.LENGTH_LONG).show();
			mShowTimeOut=true;
		} else if(mShowTimeOut){
			Toast.makeText(this,R.string.IDS_Connected_Server, Toast.LENGTH_LONG).show();
			mShowTimeOut=false;
		}
	}
}
