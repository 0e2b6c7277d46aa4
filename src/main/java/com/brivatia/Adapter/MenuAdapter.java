/*
 * Supplies the menu titles as plain white TextViews. Each position maps to one string of the list,
 * and recycled rows are reused with only their text replaced.
 */
package com.brivatia.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the sliding menu, one TextView per menu title.
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> menus;

	public MenuAdapter(Context context, ArrayList<String> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Styling is set only when a row is created; a recycled TextView already carries it.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			// Converts 14 dp to pixels; at density 2.0 the padding is 28 px on every side.
			int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextSize(17);
			row.setTextColor(Color.WHITE);
		}
		row.setText(menus.get(position));
		return row;
	}
}
