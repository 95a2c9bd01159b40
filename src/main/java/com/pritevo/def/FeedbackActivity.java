/*
 * Builds its layout in code. On send, it hands a mailto intent to the system with
 * BaseConfig.Receivers, the app name as the subject and the typed text as the body, then closes.
 * The analytics session calls bracket resume and pause.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import base.BaseConfig;

import com.umeng.analytics.MobclickAgent;

/**
 * A text box whose text the send button hands to the phone's mail app, addressed to the
 * feedback receivers.
 */
public class FeedbackActivity extends Activity {
	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mText = new EditText(this);
		mText.setHint(R.string.feedback_hint);
		mText.setMinLines(5);
		layout.addView(mText);
		Button send = new Button(this);
		send.setText(R.string.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; the
				// recipients come from EXTRA_EMAIL.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_EMAIL, BaseConfig.Receivers);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, mText.getText().toString());
				startActivity(intent);
				// Closes right after the hand-off, whether or not the mail is actually sent.
				finish();
			}
		});
		layout.addView(send);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs onResume and onPause paired on each screen for its session timing.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
