/*
 * Keeps a grid cell's image and name views in the cell's tag.
 */
package com.ui.pack;

import android.widget.ImageView;
import android.widget.TextView;

public class GridViewHolder {
	public ImageView image;
	public TextView name;
}
