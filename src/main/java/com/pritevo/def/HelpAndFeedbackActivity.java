/*
 * Offers a screen with rows for closing, opening the guide, sending feedback and checking for a
 * new version. prepare looks up the views and sends all four clicks to one listener that tells
 * them apart by reference. It also shows the installed version name and registers an Umeng update
 * listener, which onDestroy clears again. A version check runs only when its row is tapped, and
 * the listener turns the returned status into a dialog or a short message. When the running
 * package is com.pritevo.def, an extra row is shown that opens a store page.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class HelpAndFeedbackActivity extends Activity {

	/** 关闭窗口 **/
	Button close;
	/** Help **/
	RelativeLayout help;
	/** Feedback **/
	RelativeLayout feedback;

	RelativeLayout mCheckVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.help_and_feedback_activity);

		prepare();
	}

	private void prepare() {
		// Button
		close = (Button) findViewById(R.id.help_and_feedback_close);
		help = (RelativeLayout) findViewById(R.id.help_and_feedback_help);
		feedback = (RelativeLayout) findViewById(R.id.help_and_feedback_feedback);
		mCheckVersion = (RelativeLayout) findViewById(R.id.help_and_feedback_version_layout);

		// OnClickListener
		close.setOnClickListener(onclickListener);
		help.setOnClickListener(onclickListener);
		feedback.setOnClickListener(onclickListener);
		mCheckVersion.setOnClickListener(onclickListener);

		try {
			PackageManager pm = this.getPackageManager();
			// Reads this app's own package info to show the app name followed by its versionName;
			// if the lookup fails, the label keeps its text from the layout.
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + pinfo.versionName);
		} catch (NameNotFoundException e) {
		}
		// version
		prepareUmengUpdate();

		// Comparing the package name shows the extra row only when the app is installed under this
		// exact name.
		if (getPackageName().equals("com.pritevo.def")) {
			findViewById(R.id.ly_get_free_version).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_get_free_version).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ACTION_VIEW with a web URL lets the system choose an app that can show the
					// listing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.pritevo.gopro"));
					startActivity(intent);
				}
			});
		}
	}

	private void prepareUmengUpdate() {
		// The automatic popup is turned off so that the listener below decides what to show for
		// each result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Statuses other than 0 to 3 match no case, so the user gets no feedback for them.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(getApplicationContext(), R.string.newest_version, Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(getApplicationContext(), R.string.not_at_wifi, Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getApplicationContext(), R.string.IDS_Time_Out, Toast.LENGTH_SHORT).show();
					break;
				}

			}

		});
	}

	/** 事件监听 **/
	private OnClickListener onclickListener = new OnClickListener() {

		public void onClick(View v) {
			// Views are compared by reference with the fields set in prepare, so this listener
			// only works once prepare has run.
			if (v == close) {
				finish();
			} else if (v == help) {
				Intent intent = new Intent(HelpAndFeedbackActivity.this, HelpActivity.class);
				startActivity(intent);
			} else if (v == feedback) {
				Intent intent = new Intent(HelpAndFeedbackActivity.this, FeedbackActivity.class);
				startActivity(intent);
			} else if (v == mCheckVersion) {
				// forceUpdate starts a check right away; its result arrives in the listener set by
				// prepareUmengUpdate.
				UmengUpdateAgent.forceUpdate(HelpAndFeedbackActivity.this);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops the agent from calling back into this activity after it is
		// destroyed.
		UmengUpdateAgent.setUpdateListener(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
