/*
 * Builds one TextView per label in a horizontal row inside the scroll view, each tab's id being
 * its index. Clicks go through onClick, which toggles the PTZ tab on the full row and forwards the
 * index to the listener. The setters mark the record, sound, talk and more tabs selected or not by
 * that same index.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.def.R;

/**
 * A row of labelled tabs that scrolls sideways; a click reports the tab's index. Tabs 1 (PTZ) and
 * 10 (more) open a panel and show on while it is open; record, sound and talk show their state.
 */
public class MainTab_scrolTab extends HorizontalScrollView implements View.OnClickListener {
	public interface OnMainTab_FlipTabTabClickListener {
		void onTabClick(int id);
	}

	private static final int TAB_PTZ = 1;
	private static final int TAB_RECORD = 4;
	private static final int TAB_SOUND = 5;
	private static final int TAB_TALK = 6;
	private static final int TAB_MORE = 10;
	private final LinearLayout mRow;
	private OnMainTab_FlipTabTabClickListener mListener;

	public MainTab_scrolTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow);
		// Starts with the labels from the main_tab_arr resource; setTabs can replace them later,
		// dropping the old tabs first.
		setTabs(getResources().getStringArray(R.array.main_tab_arr));
	}

	public void setTabs(String[] labels) {
		mRow.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < labels.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(labels[i]);
			tab.setTextColor(0xffffffff);
			tab.setGravity(Gravity.CENTER);
			// 72 dp: with a density of 2 each tab is at least 144 px wide.
			tab.setMinWidth((int) (72 * density));
			tab.setBackgroundResource(R.drawable.tab_bg);
			// The index as id is what onClick reports and what getTab and setOn look up, so ids
			// and child positions must match.
			tab.setId(i);
			tab.setOnClickListener(this);
			mRow.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public TextView getTab(int id) {
		// getChildAt returns null for an index outside the row.
		return (TextView) mRow.getChildAt(id);
	}

	public void setOnMainTab_FlipTabTabClickListener(OnMainTab_FlipTabTabClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// only the main row, the one with a more tab, has the PTZ tab
		if (v.getId() == TAB_PTZ && mRow.getChildCount() > TAB_MORE)
			v.setSelected(!v.isSelected());
		// Every tab click is reported, toggled or not.
		if (mListener != null)
			mListener.onTabClick(v.getId());
	}

	public void setRecorded(boolean recorded) {
		setOn(TAB_RECORD, recorded);
	}

	public void setSounded(boolean sounded) {
		setOn(TAB_SOUND, sounded);
	}

	public void setTalked(boolean talked) {
		setOn(TAB_TALK, talked);
	}

	public void showMoreTab(boolean show) {
		setOn(TAB_MORE, show);
	}

	/**
	 * Shows the tab off.
	 */
	public void goneView(int id) {
		setOn(id, false);
	}

	private void setOn(int id, boolean on) {
		View tab = mRow.getChildAt(id);
		// A row with fewer tabs than the index ignores the call.
		if (tab != null)
			tab.setSelected(on);
	}
}
