/*
 * Lets the user edit stored preferences: split-screen count, display mode, receive mode and play
 * mode, plus an auto flag that has no control of its own. onCreate loads the stored values from
 * SoftSettingDB into fields, binds four spinners and selects the matching entries. The shared
 * listener rewrites those fields on each selection, and onPause writes all of them back. The
 * fields are the only state between load and save, so loading must happen before the spinners are
 * set up.
 */
package com.pritevo.def;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.gooclinet.adapter.SoftSettingDB;
import com.umeng.analytics.MobclickAgent;
import com.video.h264.GlobalUtil;

/**
 * 设置界面
 * 
 */
public class SoftSetting extends Activity {
	private Spinner mSpinnerViewNums;
	private Spinner spinner2;// 图像质量
	private Spinner spinner3;// 接收模式
	private Spinner spinner4;// 播放模式

	// 设置参数
	private int screenSetting; // 分屏数
	private boolean original; // 资源显示模式
	private boolean receiveSetting; // 接收模式
	private boolean autoSetting;
	private boolean homeSetting; // 播放模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉TITLE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sits after requestWindowFeature and before setContentView, because Android only accepts
		// window feature requests before content is added.
		this.setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.softsetting);
		prepare();
	}

	private void prepare() {
		// 得到设置选项
		initValues();
		// -------------界面SPINNER-------------

		if (!GlobalUtil.OVSIUSEMODE) {
			// When OVSIUSEMODE is off, the play-mode row is hidden and the receive-mode row gets a
			// different background. spinner4 is still bound, and homeSetting is still saved.
			findViewById(R.id.softsetting_playmode).setVisibility(View.GONE);
			findViewById(R.id.softsetting_receivemodel)
					.setBackgroundResource(R.drawable.blog_bg_list_below);
		}

		mSpinnerViewNums = (Spinner) findViewById(R.id.id_viewnums_spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);
		spinner4 = (Spinner) findViewById(R.id.spinner4);

		// Entry positions match the stored screen count: position 0 means 1 screen and position 1
		// means 4 screens.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "1", "4" });

		// For the three boolean spinners, position 0 stands for true and position 1 for false,
		// both when selecting here and in the listener.
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						getResources().getString(R.string.video_original),
						getResources().getString(R.string.clean_covered) });
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				new String[] { getResources().getString(R.string.realtime),
						getResources().getString(R.string.quality) });

		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				new String[] { getResources().getString(R.string.home),
						getResources().getString(R.string.outer) });

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerViewNums.setAdapter(adapter);
		spinner2.setAdapter(adapter2);
		spinner3.setAdapter(adapter3);
		spinner4.setAdapter(adapter4);

		// 初始化参数显示，分屏数未知时按4分屏显示
		if (screenSetting == 1)
			mSpinnerViewNums.setSelection(0);
		else if (screenSetting == 4)
			mSpinnerViewNums.setSelection(1);
		else
			mSpinnerViewNums.setSelection(1);

		// For example, original true selects entry 0, the video_original string, and false selects
		// entry 1, clean_covered.
		spinner2.setSelection(original == true ? 0 : 1);
		spinner3.setSelection(receiveSetting == true ? 0 : 1);
		spinner4.setSelection(homeSetting == true ? 0 : 1);

		// Listeners are attached only after the initial selections are made. One listener class
		// serves all four spinners and tells them apart by comparing the parent reference.
		mSpinnerViewNums.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner2.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner3.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner4.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	private void initValues() {
		getValues();
	}

	/**
	 * Slot 0 of the array from getParam_System is not read; slots 1 to 4 map to receive, auto,
	 * home and original. The array needs at least five entries, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void getValues() {
		// 得到参数
		boolean[] settings = SoftSettingDB.getParam_System();
		screenSetting = SoftSettingDB.getViewNums();
		receiveSetting = settings[1];
		autoSetting = settings[2];
		homeSetting = settings[3];
		original = settings[4];

	}

	/**
	 * Rebuilds the same five-slot layout that getValues reads. It writes false into slot 0 and
	 * passes autoSetting back unchanged, since no spinner edits it.
	 */
	private void saveValues() {
		// -------------
		boolean[] settings = { false, receiveSetting, autoSetting,
				homeSetting, original };
		// -------------
		SoftSettingDB.saveParam_System(settings);
		SoftSettingDB.saveViewNums(screenSetting);
	}

	/**
	 * Spinner选择监听事件
	 * 
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * OnItemSelectedListener 事件 按选择监听事件
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// A position other than 0 or 1 leaves screenSetting as it was, and the adapter has
			// only those two entries.
			if (parent == mSpinnerViewNums) {
				if (position == 0) {
					SoftSetting.this.screenSetting = 1;
				} else if (position == 1) {
					SoftSetting.this.screenSetting = 4;
				}
			} else if (parent == spinner2) { // 图像质量
				if (position == 0) {
					SoftSetting.this.original = true;
				} else {
					SoftSetting.this.original = false;
				}
			} else if (parent == spinner3) { // 接收模式
				if (position == 0) {
					SoftSetting.this.receiveSetting = true;
				} else {
					SoftSetting.this.receiveSetting = false;
				}
			} else if (parent == spinner4) {
				if (position == 0) {
					SoftSetting.this.homeSetting = true;
				} else {
					SoftSetting.this.homeSetting = false;
				}
			}
		}

		/**
		 * OnItemSelectedListener 事件
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * 页面onPause事件
	 */
	@Override
	protected void onPause() {
		// Saving on every pause persists the choices whenever the screen leaves the foreground,
		// not only when it closes.
		saveValues();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
