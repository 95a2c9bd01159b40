/*
 * Shows one drawable stretched to fill the screen; FIT_XY ignores its aspect ratio.
 */
package com.pritevo.def;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The guide picture, full screen.
 */
public class Image extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(R.drawable.soft_loading);
		setContentView(image);
	}
}
