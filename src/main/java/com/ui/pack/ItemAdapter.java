/*
 * Binds a file array to list rows and keeps a bitmap array at the same indexes. updataBitmap
 * decodes the missing entries and redraws the list, while getView only reads the array, so rows
 * show colours until updataBitmap has run. clean recycles the bitmaps and clears their entries.
 */
package com.ui.pack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.def.R;

import java.io.File;

/**
 * A row per file or folder: a thumbnail for a picture, a colour for a folder or another file, and
 * the name. A folder's name is also the image view's tag. updataBitmap loads the thumbnails, clean
 * frees them.
 */
public class ItemAdapter extends BaseAdapter {
	Context mContext;
	File[] mFiles;
	private Bitmap[] mBitmaps;

	public ItemAdapter(Context context, File[] files) {
		mContext = context;
		mFiles = files;
		// One slot per file; slot i always belongs to mFiles[i], and null means no thumbnail yet
		// or none possible.
		mBitmaps = new Bitmap[files.length];
	}

	public void updataBitmap() {
		for (int i = 0; i < mFiles.length; i++) {
			// Filled slots are kept, so repeated calls decode each file only once.
			if (mBitmaps[i] == null) {
				mBitmaps[i] = loadBitmap(mFiles[i]);
			}
		}
		notifyDataSetChanged();
	}

	public void clean() {
		for (int i = 0; i < mBitmaps.length; i++) {
			if (mBitmaps[i] != null) {
				mBitmaps[i].recycle();
				// Nulling after recycle stops getView from drawing a recycled bitmap and lets
				// updataBitmap load it again.
				mBitmaps[i] = null;
			}
		}
	}

	public int getCount() {
		return mFiles.length;
	}

	public Object getItem(int position) {
		return mFiles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_item, null);
			holder = new ItemViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.img_file);
			holder.name = (TextView) convertView.findViewById(R.id.txt_file);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		showFile(holder.image, holder.name, mFiles[position], mBitmaps[position]);
		return convertView;
	}

	static Bitmap loadBitmap(File file) {
		if (file.isDirectory()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes every fourth pixel each way: a 4000×3000 picture comes back as 1000×750, a
		// sixteenth of the memory.
		options.inSampleSize = 4;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	static void showFile(ImageView image, TextView name, File file, Bitmap bitmap) {
		name.setText(file.getName());
		// Set on every bind so a reused view never keeps the folder name of its previous file.
		image.setTag(file.isDirectory() ? file.getName() : null);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(file.isDirectory() ? R.color.file_folder : R.color.file_plain);
		}
	}
}
