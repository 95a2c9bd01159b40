package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingLeftViewGroup extends LinearLayout {
	public interface OnSlideListener {
		void onSlideBack();

		void onSlideToLeft(SlidingLeftViewGroup item);

		void onSlidingStart(SlidingLeftViewGroup item);
	}

	public SlidingLeftViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingListener(OnSlideListener listener) {
	}

	public void MoveBack(boolean immediately) {
	}
}
