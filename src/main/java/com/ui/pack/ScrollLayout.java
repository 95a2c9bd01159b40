/*
 * Lays children out as full-width pages in a row and pages by scrolling the layout itself. Touches
 * pass to the children until a horizontal move exceeds the touch slop. The layout then follows the
 * finger, decides on release whether to change page, and animates there through the Scroller,
 * which computeScroll steps.
 */
package com.ui.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as the layout; a swipe moves to the next or the previous page
 * and tells the PageListener.
 */
public class ScrollLayout extends ViewGroup {
	public interface PageListener {
		void page(int page);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private PageListener mPageListener;
	private int mCurPage;
	private float mDownX;
	private boolean mDragging;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		mPageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*width to (i+1)*width: with a 720 px width, page 2 sits at 1440 to
			// 2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(mCurPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		}
		// Once dragging, the gesture is taken from the children; until then taps still reach them.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth();
		// Positive when the finger has moved left of the down point, which pulls in the next page.
		float dx = mDownX - ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollTo((int) (mCurPage * width + dx), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mCurPage;
			// A quarter width decides: at 720 px the finger must travel more than 180 px to change
			// page.
			if (dx > width / 4)
				page++;
			else if (dx < -width / 4)
				page--;
			// Clamped to the first and last page, so a swipe past either end snaps back.
			snapToPage(Math.max(0, Math.min(page, getChildCount() - 1)));
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		int delta = page * getWidth() - getScrollX();
		// Duration in ms equals the distance in px, so 360 px takes 360 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
		if (page != mCurPage) {
			mCurPage = page;
			if (mPageListener != null)
				mPageListener.page(page);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
