package com.ui.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

public class ItemAdapter extends BaseAdapter {
	public ItemAdapter(Context context, File[] files) {
	}

	public void updataBitmap() {
	}

	public void clean() {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
