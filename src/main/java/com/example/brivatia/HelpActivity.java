/*
 * Shows the help layout under an action bar with an up arrow and a drawable background. The up
 * button finishes the activity.
 */
package com.example.brivatia;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * 帮助说明
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable drawable = getResources().getDrawable(R.drawable.titleuser);
			getActionBar().setBackgroundDrawable(drawable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		// Returns true for every item, so items other than home are also reported as handled.
		return true;
	}
}
