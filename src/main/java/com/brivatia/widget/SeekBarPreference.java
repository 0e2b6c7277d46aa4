/*
 * Appends a SeekBar from 0 to 280 below the standard preference view, where the bar's progress is
 * the number of days from today. Binding converts the stored date back into days. Releasing the
 * thumb turns its position into a date string and offers it to the change listener, storing it
 * only if the listener accepts; otherwise the bar snaps back to the stored value. Dragging alone
 * stores nothing.
 */
package com.brivatia.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The due-date preference: a seek bar of 0 to 280 days from today under the title. The chosen date
 * ("yyyy-MM-dd") is stored only if the change listener accepts it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final int MAX_DAYS = 280;
	/**
	 * Locale.US keeps the digits ASCII whatever the device language is, so stored strings always
	 * parse with this same format.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The default view is child 0 and the bar is child 1, and onBindView depends on this
		// order.
		layout.addView(super.onCreateView(parent));
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(MAX_DAYS);
		layout.addView(bar);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		// With nothing stored, the default "" fails to parse and the bar starts at 0.
		bar.setProgress(days(getPersistedString("")));
		bar.setOnSeekBarChangeListener(this);
	}

	// Days from today to the date, within 0 to MAX_DAYS; 0 when there is no date
	private int days(String date) {
		try {
			Calendar today = Calendar.getInstance();
			// Today is formatted and parsed again to get its midnight, so both instants fall at
			// the start of a day and the time of day drops out.
			long diff = mFormat.parse(date).getTime() - mFormat.parse(mFormat.format(today.getTime())).getTime();
			// Rounding absorbs a 23- or 25-hour day at a daylight-saving change. For example, a
			// date 10 days ahead gives 10, a past date clamps to 0, and a date 300 days ahead
			// clamps to 280.
			return (int) Math.max(0, Math.min(MAX_DAYS, Math.round(diff / 86400000.0)));
		} catch (ParseException e) {
			return 0;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		Calendar date = Calendar.getInstance();
		// The progress in days is added to the current instant, and only the date part survives
		// the formatting below.
		date.add(Calendar.DAY_OF_YEAR, bar.getProgress());
		String value = mFormat.format(date.getTime());
		if (callChangeListener(value))
			persistString(value);
		else
			bar.setProgress(days(getPersistedString("")));
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}
}
