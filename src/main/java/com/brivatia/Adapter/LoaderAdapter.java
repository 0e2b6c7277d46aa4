/*
 * Fills each reused or newly inflated row from the JsonData at its position. getView puts null on
 * the picture before ImageLoader fills it, passing busyflag so a scrolling list reads only the
 * caches. It joins every comment entry into one text and hides the comment view when there are
 * none. ClickSetPosition records the tapped row and that item's URL field for later use by the
 * caller.
 */
package com.brivatia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.Util.JsonData;
import com.brivatia.Util.ShareCommentData;
import com.brivatia.lazyload.cache.ImageLoader;
import com.example.brivatia.R;

import java.util.ArrayList;
import java.util.HashMap;

// Rows of the community list: a share's picture, name, time, text and comments.
public class LoaderAdapter extends BaseAdapter {
	/**
	 * Row count reported to the list; it must not exceed DataList.size(), since getItem and
	 * getView index DataList directly.
	 */
	public int mCount;
	// True while the list scrolls: pictures are then taken from the caches only.
	public boolean busyflag = false;
	// Row and share id of the last opened share.
	public int listPosition;
	public String CID;
	private Context mContext;
	private ArrayList<JsonData> DataList;
	private ImageLoader mImageLoader;

	public LoaderAdapter(int count, Context context, String[] urls, ArrayList<JsonData> DataList) {
		mCount = count;
		mContext = context;
		this.DataList = DataList;
		mImageLoader = new ImageLoader(context);
	}

	public void ClickSetPosition(int position) {
		listPosition = position;
		// CID is taken from the item's URL field.
		CID = DataList.get(position).URL;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return DataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xl_item, parent, false);
		JsonData data = DataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.xl_item_image);
		// Clears the picture so a recycled row does not show the previous row's image while the
		// new one loads.
		image.setImageDrawable(null);
		mImageLoader.DisplayImage(data.Img, image, busyflag);
		((TextView) convertView.findViewById(R.id.xl_item_name)).setText(data.Name);
		((TextView) convertView.findViewById(R.id.xl_item_time)).setText(data.Time);
		((TextView) convertView.findViewById(R.id.xl_item_content)).setText(data.Content);
		// Indexed loops: the comment threads may append while a row is drawn.
		StringBuilder comments = new StringBuilder();
		for (int i = 0; i < data.CommentList.size(); i++) {
			ShareCommentData c = data.CommentList.get(i);
			for (HashMap<String, String> m : c.List)
				comments.append(comments.length() > 0 ? "\n" : "").append(m.get("Name")).append(": ").append(m.get("Content"));
		}
		TextView comment = (TextView) convertView.findViewById(R.id.xl_item_comment);
		comment.setText(comments);
		// GONE rather than INVISIBLE, so a share without comments leaves no empty space in its
		// row.
		comment.setVisibility(comments.length() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
