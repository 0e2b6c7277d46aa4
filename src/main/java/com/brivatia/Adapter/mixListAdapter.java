/*
 * Draws each mix as a RadioButton and keeps a single choice. A click clears every recorded state,
 * marks the clicked position, stores it in SelectPosition, redraws the list and sends message 15
 * to the handler given by setHandle. setHandle must be called before a row is clicked.
 */
package com.brivatia.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashMap;

// Single-choice list of the mixes: a radio button with the mix's name per row.
public class mixListAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> list;
	Handler handle;
	/**
	 * -1 means no mix has been chosen yet.
	 */
	public int SelectPosition = -1;
	// Row position (as text) to checked.
	public HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public mixListAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setHandle(Handler handle) {
		this.handle = handle;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RadioButton button = convertView == null ? new RadioButton(context) : (RadioButton) convertView;
		button.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		button.setText(list.get(position));
		// Positions missing from states read as unchecked, because get returns null there.
		button.setChecked(Boolean.TRUE.equals(states.get(String.valueOf(position))));
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only keys already present are reset; rows never clicked stay absent and so stay
				// unchecked.
				for (String key : states.keySet()) states.put(key, false);
				states.put(String.valueOf(position), true);
				SelectPosition = position;
				// Redraws the rows so the previously checked button is cleared.
				notifyDataSetChanged();
				// 15: the activity stops playback and takes the chosen mix.
				handle.sendEmptyMessage(15);
			}
		});
		return button;
	}
}
