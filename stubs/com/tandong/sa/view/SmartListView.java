package com.tandong.sa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// Stand-in for SmartAndroid's SmartListView: a plain ListView.
public class SmartListView extends ListView {
	public SmartListView(Context context) {
		super(context);
	}

	public SmartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
