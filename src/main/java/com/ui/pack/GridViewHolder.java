package com.ui.pack;

import android.widget.ImageView;

public class GridViewHolder {
	public ImageView image;
}
