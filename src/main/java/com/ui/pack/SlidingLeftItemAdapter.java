/*
 * Turns a list of string maps into rows of a sliding view group, each showing a device name, a
 * bracketed address and a channel count. getView inflates or recycles a row, and setupHolder fills
 * it and wires its three click targets to the listener with the row's current position. The
 * adapter also listens to each row's slide events, remembering the row slid open and moving it
 * back when a different row starts sliding.
 */
package com.ui.pack;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.def.R;

import java.util.List;
import java.util.Map;

public class SlidingLeftItemAdapter extends BaseAdapter implements SlidingLeftViewGroup.OnSlideListener {

    private static final String G_TEXT = "g_text";
    private static final String G_CHANNEL = "g_channel";

	private SlidingLeftViewGroup mSlidingItem;
	private List<Map<String, String>> mData = null;
	private Context mContext;
	private SlidingAdapterInterface mListener;
	private LayoutInflater mLayoutInflater;

	public interface SlidingAdapterInterface {
		void onSlideItemLeftClick(int position);
		void onSlideItemRightClick(int position);
		void onListItemClick(int position);
	}

	/**
	 * The listener is cast to Context, so it must also be a Context such as an Activity, or a
	 * ClassCastException is thrown. The list reference is kept as given, so later changes to it
	 * appear in the rows.
	 */
	public SlidingLeftItemAdapter(SlidingAdapterInterface listener, List<Map<String, String>> data) {
		mContext = (Context) listener;
		mListener = listener;
        mLayoutInflater = LayoutInflater.from(mContext);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Child lookups and layout changes run only for newly inflated rows. A recycled row gets
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.multiview, null);
            holder = new ViewHolder();

            holder.mListItem = (SlidingLeftViewGroup) convertView.findViewById(R.id.mymultiViewGroup);
            holder.mLL = (RelativeLayout) convertView.findViewById(R.id.item_ll);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            // The row content is set to the full screen width in pixels.
            ViewGroup.LayoutParams layoutParams = holder.mLL.getLayoutParams();
            layoutParams.width = w_screen;
            holder.mLL.setLayoutParams(layoutParams);

            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mInfo = (TextView) convertView.findViewById(R.id.info);
            holder.mButton = (ImageView)convertView.findViewById(R.id.fuckallButton);
            RelativeLayout.LayoutParams rlayParam = 
            	(RelativeLayout.LayoutParams) holder.mButton.getLayoutParams();
            rlayParam.alignWithParent = true;
            rlayParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // On a 1080-pixel-wide screen this sets a left margin of 1000, placing the image in
            // the last 80 pixels of the row.
            rlayParam.leftMargin = dm.widthPixels - 80;
            holder.mButton.setLayoutParams(rlayParam);
            
            holder.mDel = (Button) convertView.findViewById(R.id.delete);
            holder.mTop = (Button) convertView.findViewById(R.id.top);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setupHolder(holder, convertView, position);

        return convertView;
    }

    private void setupHolder(ViewHolder holder, final View view, final int position) {
        Map<String, String> data =  (Map<String, String>) getItem(position);
        
        String infoMsg = data.get(G_TEXT);
        String deviceName = infoMsg.substring(0, infoMsg.indexOf("["));
        String ipString = infoMsg.substring(infoMsg.indexOf("[") + 1, infoMsg.indexOf("]"));

        String channel = data.get(G_CHANNEL);
        
        // A negative count such as "-1" is shown as "? channels". Non-numeric text, or a null that
        // makes parseInt throw, is logged and shown unchanged.
        try {
            final int chnn = Integer.parseInt(channel);
            if (chnn < 0) {
                channel = "?";
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        String info = ipString + " " + channel + " channels";

        holder.mName.setText(deviceName);
        holder.mInfo.setText(info);
        // The position lives in the holder, and the holder is the tag of all three click targets.
        // Handlers therefore read the position the recycled row shows now, not the one captured
        // when the listener was first set.
        holder.mPos = position;
        holder.mTop.setTag(holder);
        holder.mDel.setTag(holder);
        holder.mLL.setTag(holder);

        holder.image.setBackgroundResource(R.drawable.list_activity_device_im);
        holder.mButton.setBackgroundResource(R.drawable.info);

        // right;
        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                int position = -1;
                // A view without a holder tag reports position -1 to the listener.
                if (holder != null) {
                    position = holder.mPos;
                }
                mListener.onSlideItemRightClick(position);
            }
        });

        // left;
        holder.mTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                int position = -1;
                if (holder != null) {
                    position = holder.mPos;
                }
                mListener.onSlideItemLeftClick(position);
            }
        });

        // child view click;
        holder.mLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                int position = -1;
                if (holder != null) {
                    position = holder.mPos;
                }
                mListener.onListItemClick(position);
            }
        });

        // slide listener;
        holder.mListItem.setSlidingListener(this);
    }

	private class ViewHolder {
		private SlidingLeftViewGroup mListItem;
		private RelativeLayout mLL;
		private TextView mName;
		private TextView mInfo;
		private Button mDel;
		private Button mTop;
		private int mPos;
	    public ImageView image;   
	    public ImageView mButton;
	}

    @Override
    public void onSlideBack() {
        // The open row has closed, so nothing needs moving back.
        mSlidingItem = null;

    }

    @Override
    public void onSlideToLeft(SlidingLeftViewGroup item) {
        // Remembers the row now slid open, so it can be closed when another row starts sliding.
        mSlidingItem = item;
    }

    @Override
    public void onSlidingStart(SlidingLeftViewGroup item) {
        // Only a different row starting to slide closes the remembered one. Sliding the same row
        // again, or a null item, leaves it alone.
        if (mSlidingItem != null && item != null && mSlidingItem != item) {
            mSlidingItem.MoveBack(false);
        }
    }

}
