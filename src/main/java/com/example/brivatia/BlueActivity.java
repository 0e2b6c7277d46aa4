/*
 * Shows a confirmation screen. Both the OK button and Back start MainActivity with a slide
 * transition and finish this activity, so it doesn't stay on the back stack.
 */
package com.example.brivatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 蓝牙耳机已连接并作为麦克风，确认后返回主界面
 */
public class BlueActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue);
		findViewById(R.id.blueOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
	}

	private void backToMain() {
		startActivity(new Intent(this, MainActivity.class));
		// This must follow startActivity to apply to that transition.
		overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}
}
