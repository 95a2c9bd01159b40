/*
 * Slides the row sideways by scrolling its own content between 0 and the width its trailing
 * children stick out. onInterceptTouchEvent takes the gesture once a horizontal move passes the
 * touch slop. onTouchEvent then follows the finger and on release opens or closes the row through
 * the Scroller, reporting each step to the OnSlideListener.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A list row as wide as the screen with buttons past its right edge: a sideways drag slides it
 * left to show them, or back.
 */
public class SlidingLeftViewGroup extends LinearLayout {
	public interface OnSlideListener {
		void onSlideBack();

		void onSlideToLeft(SlidingLeftViewGroup item);

		void onSlidingStart(SlidingLeftViewGroup item);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnSlideListener mListener;
	private float mDownX;
	private int mDownScroll;
	private boolean mSliding;

	public SlidingLeftViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlidingListener(OnSlideListener listener) {
		mListener = listener;
	}

	public void MoveBack(boolean immediately) {
		if (immediately) {
			mScroller.abortAnimation();
			scrollTo(0, 0);
		} else {
			slideTo(0);
		}
		if (mListener != null)
			mListener.onSlideBack();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			// Remembering the scroll at the down lets a drag that starts on an open row continue
			// from there.
			mDownScroll = getScrollX();
			mSliding = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mSliding && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mSliding = true;
			// Stops the parent from taking the gesture for its own scrolling once the row slides.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null)
				mListener.onSlidingStart(this);
		}
		return mSliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// How far the row can open: if the last child ends at 1380 px in a 1080 px row, 300 px.
		int open = getChildAt(getChildCount() - 1).getRight() - getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(Math.max(0, Math.min(open, (int) (mDownScroll + mDownX - ev.getX()))), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half of that on release the row opens, otherwise it slides back and onSlideBack
			// is reported.
			if (getScrollX() > open / 2) {
				slideTo(open);
				if (mListener != null)
					mListener.onSlideToLeft(this);
			} else {
				MoveBack(false);
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private void slideTo(int x) {
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		invalidate();
	}
}
