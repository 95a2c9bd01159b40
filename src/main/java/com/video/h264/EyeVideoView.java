package com.video.h264;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EyeVideoView extends View {
	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopSource(boolean clear) {
	}
}
