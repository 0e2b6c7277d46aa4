package com.example.brivatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivatia.Util.SharedPreferencesUtil;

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
		Intent it = new Intent(this, MainActivity.class);
		// 无保存的用户名即游客模式
		it.putExtra("Tourist", getSharedPreferences(SharedPreferencesUtil.SHARE_LOGIN_TAG, MODE_PRIVATE)
				.getString(SharedPreferencesUtil.SHARE_LOGIN_USERNAME, "").equals(""));
		startActivity(it);
		overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		backToMain();
	}
}
