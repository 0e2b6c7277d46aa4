/*
 * Collects a nickname and a due date picked in a DatePickerDialog, and returns them to the caller
 * as extras "Name" and "date" with result code 5. OK answers only when the trimmed name is not
 * empty and a date has been picked. Back answers at once with the literal string "null" for both
 * values, still with code 5.
 */
package com.example.brivatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

/**
 * 首次设定：昵称与预产期，以结果码 5 返回 "Name" 与 "date"
 */
public class FirstActivity extends Activity {

	String TAG = "FirstActivity";
	EditText eName;
	Button bDate;
	String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		eName = (EditText) findViewById(R.id.firstName);
		bDate = (Button) findViewById(R.id.firstDate);
		bDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(FirstActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker counts months from 0, hence month + 1: month 0 and day 5
						// become "-01-05". Locale.US keeps the digits ASCII.
						date = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);
						bDate.setText(date);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		findViewById(R.id.firstOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = eName.getText().toString().trim();
				if (name.length() == 0 || date == null) {
					Toast toast = Toast.makeText(FirstActivity.this, getString(R.string.first_empty),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else
					answer(name, date);
			}
		});
	}

	private void answer(String name, String date) {
		// Reuses the launching intent as the result data.
		Intent it = getIntent();
		it.putExtra("Name", name);
		it.putExtra("date", date);
		setResult(5, it);
		finish();
		// This is called after finish so the fade applies to this activity's exit.
		overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
	}

	@Override
	public void onBackPressed() {
		answer("null", "null");
	}
}
