/*
 * Keeps a list row's image and name views in the row's tag.
 */
package com.ui.pack;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public ImageView image;
	public TextView name;
}
