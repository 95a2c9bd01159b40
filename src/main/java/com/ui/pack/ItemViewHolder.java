package com.ui.pack;

import android.widget.ImageView;

public class ItemViewHolder {
	public ImageView image;
}
