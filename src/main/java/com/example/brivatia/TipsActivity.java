/*
 * Shows a run of four tips, changing the text and picture on each press of the button and wrapping
 * round after the fourth; the action bar's home button closes the screen.
 */
package com.example.brivatia;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 简单提示
 * 
 */

public class TipsActivity extends Activity{
	String TAG = "TipsActivity";
	Button button;
	TextView tipsText;
	ImageView tipsView;
	/**
	 * flag holds which tip is on screen, from 1 to 4. Each press moves it one step and loads that
	 * tip's string and image, so the first press goes from 1 to tip 2 and a press at 4 goes back
	 * to tip 1.
	 */
	private int flag = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		InitView();
		InitEvent();
	}

	/**
	 * onCreate 之时用于初始化一些界面的资源
	 */
	private void InitView() {
		if (getActionBar()!=null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);	
			Drawable drawable= this.getResources().getDrawable(R.drawable.titleuser);    
			getActionBar().setBackgroundDrawable(drawable);
		}
		tipsText=(TextView)findViewById(R.id.tipsText);
		button=(Button)findViewById(R.id.tipsButton);
		tipsView=(ImageView)findViewById(R.id.tipsImage);
	}
	/**
	 * 引入一些事件
	 */
	private void InitEvent() {
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Values outside 1 to 4 match no branch, so the press does nothing.
				if (flag==1) {
					flag=2;
					tipsText.setText(getString(R.string.tip_2));
					tipsView.setImageResource(R.drawable.smqx);
				}else if (flag == 2) {
					flag=3;
					tipsText.setText(getString(R.string.tip_3));
					tipsView.setImageResource(R.drawable.qyqx);
				}else if (flag == 3) {
					flag=4;
					tipsText.setText(getString(R.string.tip_4));
					tipsView.setImageResource(R.drawable.qxqu_2);
				}else if (flag == 4) {
					flag=1;
					tipsText.setText(getString(R.string.tip_1));
					tipsView.setImageResource(R.drawable.zcqx);
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Only the home button is acted on, but every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
}
