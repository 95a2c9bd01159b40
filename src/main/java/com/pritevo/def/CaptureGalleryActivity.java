/*
 * Uses a single ImageView and records the x of each touch-down. On release, horizontal travel
 * beyond about 50 dp moves the index by one, and showPicture ignores indexes outside the array.
 */
package com.pritevo.def;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the picture at "select" of "pathArray"; a swipe to the left shows the next one, to the
 * right the previous one, and stops at either end.
 */
public class CaptureGalleryActivity extends Activity {
	private String[] pathArray;
	private int select;
	private ImageView image;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image = new ImageView(this);
		setContentView(image);
		pathArray = getIntent().getStringArrayExtra("pathArray");
		showPicture(getIntent().getIntExtra("select", 0));
	}

	private void showPicture(int index) {
		// An out-of-range index leaves the picture and select unchanged, which is how swipes stop
		// at the ends; an invalid start index shows nothing.
		if (index >= 0 && index < pathArray.length) {
			select = index;
			image.setImageBitmap(BitmapFactory.decodeFile(pathArray[index]));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Threshold in pixels is 50 dp times density, e.g. 100 px at density 2.
		float swipe = 50 * getResources().getDisplayMetrics().density;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The finger moved left by more than the threshold, so the next picture shows.
			if (event.getX() - downX < -swipe) {
				showPicture(select + 1);
			} else if (event.getX() - downX > swipe) {
				showPicture(select - 1);
			}
		}
		// Consumes every event so that the up event follows the down event here.
		return true;
	}
}
