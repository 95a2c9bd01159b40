/*
 * Shows a paged guide that scrolls inside a ScrollLayout, with a row of check boxes as page
 * markers. onCreate sets the layout, then prepare hides the more button, hooks up the page
 * listener and collects the markers. From then on, each page change reported by the ScrollLayout
 * checks exactly one marker. The next and previous helpers step a stored index instead of taking a
 * page number. Umeng analytics is told of each pause and resume.
 */
package com.pritevo.def;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ui.pack.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {
	
	// 页面监听
	ScrollLayout.PageListener pageListener = new ScrollLayout.PageListener() {

		// Called by the ScrollLayout with the page now shown; that index is passed straight on as
		// the marker to check.
		public void page(int page) {
			selectSignPoint(page);
		}
	};
	
	// 更多按钮
	Button more;
	
	// 引导页滚动View
	private ScrollLayout scrollLayout;
	// 页面顺序编号
	private CheckBox[] checkboxs;
	// 当前选择的页ID
	private int selectNum = 0;

	// 记录子页面的数量
	int selectSignPointChildCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.help_activity);
		prepare();
	}

	// 准备工作
	private void prepare() {
		more = (Button) findViewById(R.id.help_activity_more);
		more.setOnClickListener(onClickListener);
		more.setVisibility(View.GONE);

		scrollLayout = (ScrollLayout) findViewById(R.id.help_activity_scll);
		scrollLayout.setPageListener(pageListener);
		prepareSelectSignPoint();
	}

	// 初始化页面顺序编号
	private void prepareSelectSignPoint() {
		// 获取显示页面顺序编号的Layout
		LinearLayout lnl = (LinearLayout) findViewById(R.id.lnl_select_sign_point);
		// Each child of this row is cast to CheckBox, so the row must hold only check boxes; with
		// no children the array is never created.
		selectSignPointChildCount = lnl.getChildCount();
		if (selectSignPointChildCount > 0) {
			checkboxs = new CheckBox[selectSignPointChildCount];
			// 初始化“页面编号“
			for (int i = 0; i < selectSignPointChildCount; i++) {
				checkboxs[i] = (CheckBox) lnl.getChildAt(i);
				checkboxs[i].setTouchDelegate(null);
			}
			// 设定当前页面编号为选中状态
			checkboxs[selectNum].setChecked(true);
		}
	}

	// 下一页
	public void selectSignPointNext() {
		// Stops at the last marker: with 4 markers, selectNum 3 fails 3 < 3 and nothing changes.
		if (selectNum < selectSignPointChildCount - 1) {
			// The post-increment clears the old marker before the index moves, and the next line
			// then checks the new one.
			checkboxs[selectNum++].setChecked(false);
			checkboxs[selectNum].setChecked(true);

		}
	}

	// 当前页
	public void selectSignPoint(int selectNum) {
		// The parameter shadows the selectNum field, so the stored index that next and previous
		// use is not changed here. Example: with three markers and page 1, markers 0 and 2 are
		// cleared and 1 is checked.
		for (int i = 0; i < checkboxs.length; i++) {
			if (i == selectNum) {
				checkboxs[i].setChecked(true);
			} else
				checkboxs[i].setChecked(false);
		}
	}

	// 上一页
	public void selectSignPointPrevious() {
		if (selectNum > 0) {
			checkboxs[selectNum--].setChecked(false);
			checkboxs[selectNum].setChecked(true);
		}
	}

	// 事件监听
	private OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// 使用引导
			case R.id.help_activity_more:
				Intent intent = new Intent(HelpActivity.this, Image.class);
				startActivity(intent);
				break;
			}
		}
	};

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
