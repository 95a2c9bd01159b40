/*
 * Shows the same file list as ItemAdapter in grid cells, inheriting its array, count and item
 * methods and drawing each cell through showFile. Unlike the row view it never reads the bitmap
 * cache and decodes a cell's picture each time the cell is bound.
 */
package com.ui.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.def.R;

import java.io.File;

/**
 * A cell per file or folder, drawn as ItemAdapter draws a row; a picture's thumbnail is loaded
 * when its cell is shown.
 */
public class GridAdapter extends ItemAdapter {
	public GridAdapter(File[] files, Context context) {
		super(context, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_grid_item, null);
			holder = new GridViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img_file);
			holder.name = (TextView) convertView.findViewById(R.id.txt_file);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// loadBitmap gives null for a folder or a file that does not decode, so showFile falls
		// back to a colour.
		ItemAdapter.showFile(holder.image, holder.name, mFiles[position], ItemAdapter.loadBitmap(mFiles[position]));
		return convertView;
	}
}
