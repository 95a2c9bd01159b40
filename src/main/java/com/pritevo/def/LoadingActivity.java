/*
 * Shows a full-screen splash page, then hands off to MainActivity. onCreate first checks the
 * GlobalUtil time limit, and once that limit has passed it shows only an exit dialog. Otherwise it
 * loads the stored devices, creates the shared multicast lock, posts a three-second fallback task
 * and requests an interstitial ad. Whichever comes first, the fallback timer or the ad's close
 * event, calls closeLoading, and Setting.loadingClose stops the other path from launching
 * MainActivity a second time. A separate path reads the installed version and fetches the server's
 * version string over HTTP on a worker thread to compare the two.
 */
package com.pritevo.def;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.Setting;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sydefen.comm.UpdataStatus;
import com.testService.ConnectionChangeReceiver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.video.h264.Base64;
import com.video.h264.GlobalUtil;
import com.video.h264.RC4Test;

import common.device.EyeDeviceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LoadingActivity extends Activity {
	/*the rc4 algorithm key word*/
	private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	/**
	 * Created with the activity on the main thread, so the delayed task and its removal both run
	 * on the UI thread.
	 */
	public Handler H = new Handler();
	private final String TAG = "LoadingActivity";

	/**
	 * method：onCreate<br>
	 * description：Loading page called<br>
	 * parameter：Bundle<br>
	 * return type：void<br>
	 * 
	 * param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The start-up theme follows the orientation at launch; later rotations are handled in
		// onConfigurationChanged, which swaps the background instead.
		final Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setTheme(R.style.Theme_AppStartLoad);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setTheme(R.style.Theme_AppStartLoad_land);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.loading);

		
		/**
		 * Umeng方式检查版本更新
		 */
		UmengUpdateAgent.update(this);	

		// When the limit has passed, CheckTime has already shown the exit dialog, so none of the
		// start-up work or the hand-off is scheduled.
		if (!CheckTime()) {
			
			ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
			mNetworkStateReceiver.getAddress(getApplicationContext());
			
			UpdataStatus.updataStatus(null, 1);
			init();
			
			// Fallback: MainActivity opens after 3000 ms unless an ad loads first and removes this
			// task.
			H.postDelayed(task, 3000L);
			// Reset here because the flag is static, so a value of true left by an earlier splash
			// would stop onAdClosed from closing this one.
			Setting.loadingClose = false;
			
			ADInit();
		}
	}
	
	
	/**
	 * Shared by the timer and the ad callbacks so that either path can cancel it with
	 * removeCallbacks.
	 */
	Runnable task = new Runnable() {
		public void run() {
			closeLoading();
		}
	};
	
	/**
	 * Requests an interstitial ad. When it loads, it is shown and the fallback timer is cancelled,
	 * so the splash stays up until the user closes the ad. On a load failure nothing is done and
	 * the timer opens MainActivity.
	 */
	private void ADInit()
	{				
		final InterstitialAd interstitial = new InterstitialAd(LoadingActivity.this);
		interstitial.setAdUnitId(getString(R.string.app_admob_uid));
		
		if( interstitial.isLoaded() == true ){
			interstitial.show();		
			H.removeCallbacks(task);
		}else{
			AdRequest adRequest = new AdRequest.Builder().build();			
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitial.show();
					H.removeCallbacks(task);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
				}
				
				@Override
				public void onAdClosed() {
					
					// Skips the hand-off if closeLoading already ran, for example from the timer
					// before the ad appeared.
					if(Setting.loadingClose == false){
						closeLoading();
					}
					
					super.onAdClosed();
				}			
			});
		}
	}
	

	/**
	 * method：onConfigurationChanged<br>
	 * description：When screen resolution changes, this method will be called<br>
	 * parameter：Configuration<br>
	 * return type：void<br>
	 * 
	 * param newConfig
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.loading).setBackgroundResource(R.drawable.soft_loading);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.loading).setBackgroundResource(R.drawable.soft_loading_land);
		}
	}

	/**
	 * method：CheckTime<br>
	 * description：If out of time,then return true<br>
	 * parameter：void<br>
	 * return type：true（out of time）；false（not out of time）<br>
	 */
	private boolean CheckTime() {
		// Compares today with GlobalUtil.TimeArray as year, month and day, from the year down, and
		// shows the exit dialog at the first field that is later. Calendar.MONTH counts from 0,
		// hence month + 1: within the limit year, a MONTH of 5 becomes 6 and is checked against
		// TimeArray[1]. An equal month falls through to the day check, and a date equal to the
		// limit still returns false.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// With TIMELIMIT off, the date is never checked and start-up always continues.
		if (GlobalUtil.TIMELIMIT) {
			if (year > GlobalUtil.TimeArray[0]) {
				OutOfTimeExitDialog(LoadingActivity.this, R.string.softOutOfTimeTittle, R.string.softOutOfTimeInfo);
				return true;
			}
			if (year == GlobalUtil.TimeArray[0]) {
				if (month+ 1 > GlobalUtil.TimeArray[1]) {
					OutOfTimeExitDialog(
							LoadingActivity.this,
							R.string.softOutOfTimeTittle,
							R.string.softOutOfTimeInfo);
					return true;
				} else if (month + 1 == GlobalUtil.TimeArray[1]) {
					if (day > GlobalUtil.TimeArray[2]) {
						OutOfTimeExitDialog(
								LoadingActivity.this,
								R.string.softOutOfTimeTittle,
								R.string.softOutOfTimeInfo);
						return true;
					}
				}
			}
		}
		return false;
	}

	
	private boolean checkLicense() {
		return true;
	}

	/**
	 * method：init<br>
	 * description：Load the stored devices and create the wifi multicast lock<br>
	 * parameter：void<br>
	 * return type：void<br>
	 */
	private void init() {
		// The device manager is a process-wide singleton. It gets the application context so it
		// does not hold on to this short-lived activity, and stored devices are loaded only once
		// per process.
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.setContext(getApplicationContext());

		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		} else {
			Log.e("", "do not load device");
		}

		// The multicast lock is created once and kept in GlobalUtil for other code to use; it is
		// only created here, not acquired.
		if (GlobalUtil.lock == null) {
			GlobalUtil.lock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createMulticastLock("test wifi");
			Log.e("", "test wifi:"+GlobalUtil.lock.toString());
		}
	}

	/**
	 * method：closeLoading<br>
	 * description：Start the main interface activity and close the load page activity<br>
	 * parameter：none<br>
	 * return type：void<br>
	 */
	private void closeLoading() {
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
        // because that context is not an activity.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        this.finish();
        
        // Marks the hand-off as done so that a later onAdClosed does not start MainActivity again.
        Setting.loadingClose = true;
	}

	/**
	 * method：httpGetVersion<br>
	 * description：Get the current version of the software and check the server for a newer version via HTTP<br>
	 * parameter：<br>
	 * return type：void<br>
	 */
	private void httpGetVersion() {
		// Reads the installed versionName and runs HttpGet on a new thread, because network calls
		// are not allowed on the main thread. A missing package only prints the stack trace.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			final String version = info.versionName;
			Thread tHttpGetVersion = new Thread("Http Get Version") {
				public void run() {
					HttpGet(version);
				}
			};
			tHttpGetVersion.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * method：hasNewVersion<br>
	 * description：Check if there is a new version<br>
	 * parameter：<br>
	 * return type：boolean<br>
	 * 
	 * param veriName
	 * version number
	 * param serverInfo
	 * server backstage version returns a string of information
	 * @return
	 */
	private boolean hasNewVersion(final String veriName, String serverInfo) {
		// Compares the dotted version parts as integers over the shorter of the two lengths, and
		// the first part that differs decides. For example, "1.2.3" against "1.3" compares 1 with
		// 1, then 2 with 3, and returns true. "1.2" against "1.2.1" finds no difference in two
		// parts and returns false. Null input also returns false, and each part must be a decimal
		// integer.
		String[] cur_ver = split(veriName, ".");
		String[] svr_ver = split(serverInfo, ".");
		int len = 0;
		if (cur_ver != null && svr_ver != null) {
			len = cur_ver.length > svr_ver.length ? svr_ver.length : cur_ver.length;
		} else {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (Integer.parseInt(cur_ver[i]) < Integer.parseInt(svr_ver[i])) {
				return true;
			} else if (Integer.parseInt(cur_ver[i]) > Integer.parseInt(svr_ver[i])) {
				return false;
			}
		}
		return false;
	}

	/**
	 * method：split<br>
	 * description：Split the string at each occurrence of the separator<br>
	 * parameter：<br>
	 * return type：String[]<br>
	 * 
	 * param str
	 * string to be split
	 * param splitsign
	 * separator
	 * @return
	 */
	private String[] split(String str, String splitsign) {
		// Cuts the string at each occurrence of the separator and keeps empty pieces: "1..2" split
		// on "." gives ["1", "", "2"]. A string that contains no separator gives a one-element
		// array.
		int index;
		if (str == null || splitsign == null)
			return null;
		ArrayList<String> al = new ArrayList<String>();
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		// The text after the last separator, which may be empty, is always the final element.
		al.add(str);
		return al.toArray(new String[0]);
	}

	/**
	 * method：encryption<br>
	 * description：Use the RC4 algorithm to encrypt the string<br>
	 * parameter：<br>
	 * return type：String<br>
	 * 
	 * param srcChar
	 * Key encrypted string
	 * @return
	 */
	private String encryption(String srcChar) {
		// Applies RC4 with RC4_KEY, then Base64-encodes the result. Null input, or any exception
		// along the way, yields an empty string.
		String desChar = "";
		try {
			if (srcChar == null) {
				desChar = "";
			} else {
				desChar = new String(Base64.encode(RC4Test.RC4(srcChar.getBytes(), RC4_KEY)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return desChar;
	}

	/**
	 * method：decryption<br>
	 * description：Use the RC4 algorithm to decrypt the string<br>
	 * parameter：<br>
	 * return type：String<br>
	 * 
	 * param srcChar
	 * Base64 encoded encrypted string
	 * @return
	 */
	private String decryption(String srcChar) throws UnsupportedEncodingException {
		String desChar = "";
		// Reverses encryption by Base64-decoding, then applying RC4 with the same key; the bytes
		// become a String in the platform default charset. Null or empty input yields an empty
		// string.
		if (srcChar != null && srcChar.length() > 0) {
			desChar = new String(RC4Test.RC4(Base64.decode(srcChar.getBytes()), RC4_KEY));
		}
		return desChar;
	}

	/**
	 * method：HttpGet<br>
	 * description：Use HTTP introduced to the server to return version information<br>
	 * parameter：<br>
	 * return type：String<br>
	 * 
	 * @return
	 */
	private String HttpGet(String veriName) {
		String result = null;
		// The company id is sent in encrypted form as the c query parameter.
		String c = encryption(GlobalUtil.companyId);
		String strUrl = "http://cloud.vendor.example/g_version.php?c=" + c;
		// Removes every whitespace character from the URL, including any line breaks the encoded
		// parameter may contain.
		strUrl = replaceBlank(strUrl);
		Log.e("", "request http url:" + strUrl);
		String strResult = "";
		try {
			HttpPost httpRequest = new HttpPost(strUrl);
			HttpParams httpParameters = new BasicHttpParams();
			// Gives up after 15 s without a connection, or after 10 s without data once connected.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Null is returned for a non-200 status and for protocol or I/O failures. An
			// IllegalArgumentException instead falls through, and the method returns an empty
			// string.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return result;
			}
			strResult = EntityUtils.toString(httpResponse.getEntity());
			// A body that contains "-1" or "-2" is not compared as a version.
			if (strResult.indexOf("-1") == -1 && strResult.indexOf("-2") == -1) {
				hasNewVersion(veriName, strResult);
			}
			Log.e("", "http response succ:" + strResult);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		// Strips carriage returns so that the returned body contains only line feeds.
		strResult = strResult.replace("\r", "");
		result = strResult;
		return result;
	}

	/**
	 * removing the string characters like spaces,enter,tab and so on
	 * 
	 * @param str
	 * @return
	 */
	private static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Matches any whitespace; \r and \n are already covered by \s. Null input gives an
			// empty string.
			Pattern p = Pattern.compile("\\s|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics agent can time the visit to this
		// page.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {	
		super.onPause();
		MobclickAgent.onPause(this);		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the fallback task so MainActivity is not started after this page is gone, for
		// example after the exit dialog.
		H.removeCallbacks(task);
		// Points the device manager back at the application context.
		EyeDeviceManager.getInstance().setContext(getApplicationContext());
	}
	/**
	 * method：OutOfTimeExitDialog<br>
	 * description：Dialog exit client program<br>
	 * parameter：Context, title, content<br>
	 * return type：void<br>
	 * 
	 * param context
	 * The context of Activity
	 * param title
	 * Dialog title
	 * param msg
	 * Dialog content
	 */
	public void OutOfTimeExitDialog(Context context, int title, int msg) {

		// The dialog is not cancelable, so the user can only leave through the exit button; the
		// cancel listener performs the same exit if the dialog is cancelled anyway. Exiting
		// finishes the activity, lets the analytics agent save its data, then kills the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.soft_icon);
		builder.setTitle(title);
		builder.setMessage(context.getResources().getString(msg));
		builder.setPositiveButton(R.string.softOutOfTimeExit, new ExitBtn());
		Dialog d = builder.create();

		DialogInterface.OnCancelListener l = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
		        finish();
		        MobclickAgent.onKillProcess( LoadingActivity.this);
		        android.os.Process.killProcess(android.os.Process.myPid());
			}
		};

		d.setCancelable(false);
		d.setOnCancelListener(l);
		d.show();
	}

	/**
	 * Performs the same exit as the cancel listener: it finishes the activity, notifies analytics,
	 * then kills the whole process rather than only closing this page.
	 */
	private class ExitBtn implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
	        finish();
	        MobclickAgent.onKillProcess( LoadingActivity.this);
	        android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
