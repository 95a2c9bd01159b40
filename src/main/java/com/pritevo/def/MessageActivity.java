/*
 * Full-screen alarm prompt that plays a looping alarm sound and works through a static queue of
 * AlarmMessage objects. onCreate queues the message from its intent and shows that message's text.
 * While the page is open, other code can append messages through addMessage and can check
 * showMessage or getInstance. Each button removes the head of the queue; once the queue is empty,
 * the sound is released and the page finishes, otherwise the next message's text is shown.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gooclinet.adapter.AlarmMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

/**
 * Alarm log list, if an alarm will jump to the dialog
 * 
 * 
 */
public class MessageActivity extends Activity {
	private final String TAG = "MessageActivity";
	private static MessageActivity mInstance = null;

	public static boolean showMessage = false;
	/**
	 * Static, so messages queued by addMessage outlive any single instance and are handled in
	 * arrival order.
	 */
	static private LinkedList<AlarmMessage> alarmList = new LinkedList<AlarmMessage>();
	MediaPlayer alarmAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		showMessage = true;
		mInstance = this;
		alarmAudio = MediaPlayer.create(this, R.raw.alarm);
		// Keeps looping until a button empties the queue or the page is destroyed.
		alarmAudio.setLooping(true);
		alarmAudio.start();

		AlarmMessage alarmMessage = (AlarmMessage) getIntent().getSerializableExtra("alarmMessage");

		alarmList.add(alarmMessage);

		String alarmInfo = alarmMessage.alarminfo();
		final TextView JBInfoText = (TextView) findViewById(R.id.JBInfo2);
		JBInfoText.setText(alarmInfo);

		Button seeJBButton = (Button) findViewById(R.id.seeJB);
		seeJBButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlarmMessage alarmMessage;
				try {
					// An empty queue throws NoSuchElementException, and the click is then ignored.
					alarmMessage = alarmList.removeFirst();
				} catch (Exception e) {
					return;
				}

				// Opens MainActivity with the dequeued message's record name and channel, marked
				// as coming from an alarm.
				Intent intent = new Intent (MessageActivity.this ,  MainActivity.class);
				intent.putExtra("comefrom", "alarm");
				intent.putExtra("recordName", alarmMessage.recordName());
				intent.putExtra("channel", alarmMessage.channelId());
				MessageActivity.this.startActivity(intent);
				if ((alarmList == null) || (alarmList.size() == 0)) {
					alarmAudio.release();
					alarmAudio = null;
					MessageActivity.this.finish();
				} else {
					JBInfoText.setText(alarmList.getFirst().alarminfo());
				}
			}
		});

		Button caneJBButton = (Button) findViewById(R.id.caneJB);
		caneJBButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Dismisses the head of the queue without opening it; an empty queue is
					// ignored.
					alarmList.removeFirst();
				} catch (Exception e) {
				}

				if ((alarmList == null) || (alarmList.size() == 0)) {
					alarmAudio.release();
					alarmAudio = null;
					MessageActivity.this.finish();
				} else {
					JBInfoText.setText(alarmList.getFirst().alarminfo());
				}
				return;
			}
		});
	}

	public static MessageActivity getInstance() {
		return mInstance;
	}

	public static void addMessage(AlarmMessage alarmMessage) {
		if (alarmMessage != null) {
			if (alarmList == null)
				alarmList = new LinkedList<AlarmMessage>();
			alarmList.add(alarmMessage);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the prompt can only be left through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alarmAudio != null) {
			alarmAudio.release();
			alarmAudio = null;
		}
		showMessage = false;
		// Clears the reference only if no newer instance has replaced it.
		if (mInstance == this)
			mInstance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
