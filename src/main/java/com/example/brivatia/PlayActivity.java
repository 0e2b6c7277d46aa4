/*
 * Plays back a saved recording together with its stored heart-rate trace and can render that trace
 * to a PNG for sharing. onCreate reads the file name and type from the Intent, derives the
 * duration in tenths of a second from the file size, and loads the trace from a database table
 * named after the save name into the surface view. The play button starts a Play thread at the
 * current Offset and a 100 ms Timer whose task advances an m:ss.t label and ticks the surface
 * view; the views are updated on the main thread through MyHandler. Scrolling sets Offset and
 * stops any running playback.
 */
package com.example.brivatia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brivatia.Util.Play;
import com.brivatia.View.PlayScrollView;
import com.brivatia.drawView.PlaySurfaceView;
import com.brivatia.sql.UserDal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity extends Activity implements PlayScrollView.ScrollViewListener {
	String TAG = "PlayActivity";
	ListView listinfo;
	int style = 0;// 0 胎儿心率，其他为成年人心率
	PlaySurfaceView surfaceview;
	TextView HRText;
	TextView AvHRText;
	TextView TimeText;
	PlayScrollView scrollview;
	File file;
	String FileInfo;
	String timeLength;
	Button back;
	Button share;

	int Timelength;
	/**
	 * Tenths of a second, the same unit as Timelength; onScrollChanged sets it straight from the
	 * horizontal scroll pixel.
	 */
	int Offset = 0; // 播放进度

	String SaveName; // 文件名（包含中文）
	String FileName; // 文件名（不包含中文）

	Button play;
	Play playsound;
	Timer timer;
	/**
	 * Number of trace samples read from the database; stays 0 when no table exists, so shareBitmap
	 * then draws only the background tiles.
	 */
	int dataLength = 0;
	boolean isPlay = false;

	/**
	 * Holds the activity weakly so queued timer messages do not keep it alive; messages arriving
	 * after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<PlayActivity> mActivity;

		MyHandler(PlayActivity activity) {
			mActivity = new WeakReference<PlayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * what 0 shows the tick label carried in the Bundle; -100 marks the end of playback, restores
	 * the play button, waits until the playsound thread has stopped, then scrolls back to the
	 * start.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			String label = msg.getData().getString("label");
			TimeText.setText(label);
			break;
		case -100: // 结束
			TimeText.setText("---");
			play.setVisibility(View.VISIBLE);
			while (playsound.isAlive()) {
				;
			}
			scrollview.scrollTo(0, 0);
			break;

		}
	}

	MyHandler TimerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		InitFile();
		InitView();
		InitEvent();

		UserDal sql = new UserDal(PlayActivity.this);
		// Table name differs from the file-name mapping: for example "a-b\nc:d.wav" becomes
		// "a-b\nc:d", then "a-b_c:d", then "a_b_c:d", then "a_b_c_d", and finally "_a_b_c_d".
		String sqlName = "_" + SaveName.replace(".wav", "").replace("\n", "_")
				.replace("-", "_").replace(":", "_");
		if (sql.tableIsExist(sqlName)) {
			int[] data = sql.ReturnData(sqlName);
			surfaceview.SetData(data);
			sql.closeDatabase(sqlName);
			dataLength = data.length;
		}
	}

	public void InitFile() {
		Intent intent = getIntent();
		SaveName = intent.getStringExtra("FileName");
		style = intent.getIntExtra("type", 0);
		// Maps the same example "a-b\nc:d.wav" to "a_b_n_c_p_d.wav" under the user's sound folder.
		FileName = SaveName.replace("\n", "_n_").replace(":", "_p_")
				.replace("-", "_");
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/dodo/" + MainActivity.USERNAME + "/sound/" + FileName);
		// Integer division happens before the float cast, so 3500 bytes gives "3.0".
		FileInfo = (float) (file.length() / 1024) + "";

		// Treats the file as 16000 bytes per second; for example 48000 bytes gives 3.0 s, so
		// Timelength is 30 tenths.
		float seconds = file.length() / (32000.0f / 2);
		Timelength = (int) (10 * seconds);

		// 更新时间标签
		int ms, s, m;
		// Splits tenths into parts: 745 gives m = 745/600 = 1, s = 145/10 = 14, ms = 5, formatted
		// as "01:14.5".
		ms = Timelength % 600 % 10;
		s = Timelength % 600 / 10;
		m = Timelength / 600;

		// Minutes and seconds below 10 get a leading zero so the string always has the mm:ss.t
		// shape the timer compares against.
		if (s > 9) {
			if (m > 9)
				timeLength = m + ":" + s + "." + ms;
			else
				timeLength = "0" + m + ":" + s + "." + ms;
		} else {
			if (m > 9)
				timeLength = m + ":" + "0" + s + "." + ms;

			else
				timeLength = "0" + m + ":0" + s + "." + ms;
		}

	}

	public void InitView() {
		// ActionBar隐藏
		if (getActionBar() != null) {
			ActionBar mActionBar = getActionBar();
			mActionBar.hide();
		}

		listinfo = (ListView) findViewById(R.id.Fileinfo);
		MyAdapter adapter = new MyAdapter(PlayActivity.this);
		listinfo.setAdapter(adapter);

		surfaceview = (PlaySurfaceView) findViewById(R.id.PlayHRView);
		HRText = (TextView) findViewById(R.id.PlayHR);
		AvHRText = (TextView) findViewById(R.id.PlayAvHR);
		TimeText = (TextView) findViewById(R.id.PlayTime);
		scrollview = (PlayScrollView) findViewById(R.id.Playscroll);
		play = (Button) findViewById(R.id.PlayButton);
		back = (Button) findViewById(R.id.titleback);
		share = (Button) findViewById(R.id.share);

		scrollview.setScrollViewListener(this);
		surfaceview.recView(AvHRText, HRText);

	}

	public void InitEvent() {
		// 新建消息处理器，用于在主线程更新界面
		TimerHandler = new MyHandler(PlayActivity.this);

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPlay == false) {
					play.setVisibility(View.INVISIBLE);
					// A new Play is created on each start and positioned at the current Offset.
					playsound = new Play(FileName, Timelength);
					playsound.setOffset(Offset);
					playsound.start();

					timer = new Timer();
					timer.schedule(new TimerTask() {
						// The task keeps its own counters, starting from Offset, so the label
						// resumes at the scroll position.
						int ms = Offset % 600 % 10;
						int s = Offset % 600 / 10;
						int m = Offset / 600;
						String label = "0";

						@Override
						public void run() {
							// Ticks while playFlag is false neither advance the counters nor post
							// messages.
							if (playsound.playFlag == true) {
								// 更新时间标签
								if (s > 9) {
									if (m > 9)
										label = m + ":" + s + "." + ms;
									else
										label = "0" + m + ":" + s + "." + ms;
								} else {
									if (m > 9)
										label = m + ":" + "0" + s + "." + ms;
									else
										label = "0" + m + ":0" + s + "." + ms;
								}

								// 当超出录制时间，结束运行
								if (label.equals(timeLength)) {

									timer.cancel();
									surfaceview.clearView();
									Message msg3 = new Message();
									msg3.what = -100;
									TimerHandler.sendMessage(msg3); // 发送消息，更新TextView
									playsound.audioTrack.release();

								}
								// Carries tenths into seconds at 10 and seconds into minutes at
								// 60, matching the %600 split used elsewhere.
								ms++;
								if (ms >= 10) {
									ms = 0;
									s++;
									if (s >= 60) {
										s = 0;
										m++;
									}
								}

								Message msg = new Message();
								msg.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("label", label);
								msg.setData(bundle);
								TimerHandler.sendMessage(msg); // 发送消息，更新TextView

								Message msg2 = new Message();
								msg2.what = 0;
								// One message per 100 ms tick to the surface view's handler,
								// keeping the trace in step with the label.
								surfaceview.handler.sendMessage(msg2);

							}

						}
					}, 0, 100);// 时间统计，创建一个线程定时器，0ms后运行，间隔100ms执行一次
				}

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_left,
						R.anim.fade_right_out);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PlayActivity.this, ShareActivity.class);
				it.putExtra("FileName", SaveName);
				it.putExtra("type", style);
				// Passes the save name, type and surface view size to ShareActivity, then stops
				// the timer and audio as scrolling does.
				it.putExtra("Height", surfaceview.ThisHeight );
				it.putExtra("Width",  surfaceview.ThisWidth);
				startActivity(it);
				overridePendingTransition(R.anim.abc_fade_in ,R.anim.abc_fade_out);
				
				if (timer != null) {
					timer.cancel();
					surfaceview.clearView();
				}

				if (playsound != null) {
					playsound.audioTrack.release();

				}
				play.setVisibility(View.VISIBLE);

			}
		});

	}

	@Override
	public void onScrollChanged(PlayScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		// Clamps scrolling at Timelength so Offset never passes the end of the recording.
		if (x >= Timelength) {
			scrollView.scrollTo(Timelength, y);
			x = Timelength;
		}
		Offset = x;
		int ms = Offset % 600 % 10;
		int s = Offset % 600 / 10;
		int m = Offset / 600;

		String label;
		// 更新时间标签
		if (s > 9) {
			if (m > 9)
				label = m + ":" + s + "." + ms;
			else
				label = "0" + m + ":" + s + "." + ms;
		} else {
			if (m > 9)
				label = m + ":" + "0" + s + "." + ms;
			else
				label = "0" + m + ":0" + s + "." + ms;
		}
		TimeText.setText(label);

		// Any scroll stops the timer and releases the audio track; pressing play again restarts
		// from the new Offset.
		if (timer != null) {
			timer.cancel();
			surfaceview.clearView();
		}

		surfaceview.setDataOffset(Offset);
		play.setVisibility(View.VISIBLE);
		if (playsound != null && playsound.isAlive()) {
			playsound.audioTrack.release();
		}
	}

	public class MyAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Four fixed rows: date/name, size in K, type and duration.
			return 4;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = new TextView(context);
			switch (position) {
			case 0:
				// Newlines in the save name become two spaces and ".wav" is dropped for display.
				textview.setText(getResources().getString(R.string.DATE)+ SaveName
						.replace("\n", "  ").replace(".wav", ""));
				break;
			case 1:
				textview.setText(getResources().getString(R.string.SIZE)+ FileInfo
						+ "K");
				break;
			case 2:
				if (style == 0)
					textview.setText(getResources().getString(R.string.TYPE)
							+ getResources().getString(R.string.FETAL));
				else
					textview.setText(getResources().getString(R.string.TYPE)
							+ getResources().getString(R.string.ADULT));
				break;
			case 3:
				textview.setText(getResources().getString(R.string.TIME)
						+ timeLength);
				break;
			default:
				textview.setText("1");

			}
			return textview;

		}

	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			surfaceview.clearView();
		}

		if (playsound != null)
			playsound.audioTrack.release();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
			break;
		}
		default:
			break;
		}
		// Returns false even after handling the back key.
		return false;
	}

	/**
	 * Calls shareBitmap before setting the image path so share.png under the user's share folder
	 * is written first.
	 */
	public void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize(); 
        
        // 分享时Notification的图标和文字
    	oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText(getResources().getString(R.string.BrivaTia));
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        shareBitmap();//保存要分享的图片
        oks.setImagePath(Environment.getExternalStorageDirectory()
		 			.getAbsolutePath() + "/dodo/"+MainActivity.USERNAME+"/share/share.png");			//确保SDcard下面存在此张图片

        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("逗逗心语仪,感受爱的韵律");

        // 启动分享GUI
        oks.show(this);
	}
	


	public void shareBitmap(){

		// Width leaves room for the trace, which starts at x = 250, plus a margin; height comes
		// from the surface view's background bitmap.
		Bitmap shareBitmap = Bitmap.createBitmap(dataLength + 350,
				surfaceview.background.getHeight(), Bitmap.Config.ARGB_8888);//添加默认宽度
		Canvas can = new Canvas();
		can.setBitmap(shareBitmap);

		Paint mPaint = new Paint();
		mPaint.setColor(0xff0000ff);
		mPaint.setStrokeWidth(2);

		float f = surfaceview.ThisHeight / 2;
		float preValue = surfaceview.ThisHeight/ 2;
		float tmpvalue = 0;
		// Enough tiles to cover the width: 1350 px with a 500 px tile gives 1350/500+1 = 3 tiles,
		// 1500 px.
		int tileCount = (dataLength + 350) / surfaceview.graph.getWidth() + 1;
		for (int i = 0; i < tileCount; i++) {
			can.drawBitmap(surfaceview.graph, i * surfaceview.graph.getWidth(), 0,
					mPaint);
		}
		for (int i = 0; i < dataLength; i++) {
			tmpvalue = surfaceview.inBuf.get(i);
			// Samples at or below 60 are skipped; others are shifted by 60, scaled by backScale
			// and flipped because canvas y grows downward. Each segment joins the previous plotted
			// value, starting at mid-height, to the current one.
			if (tmpvalue > 60) {
				tmpvalue = tmpvalue - 60;
				tmpvalue = tmpvalue * surfaceview.backScale;
				tmpvalue = surfaceview.ThisHeight - tmpvalue;
				can.drawLine(i + 250 -1, preValue, i + 250, tmpvalue, mPaint);
				preValue = tmpvalue;
			}

		}
		mPaint.setTextSize(20);
		// Draws the average heart-rate label and the display form of the save name at fixed
		// positions.
		can.drawText(getResources().getString(R.string.AVERAGE_HR), 15, 50, mPaint);
		can.drawText(SaveName.replace("\n", "  ").replace(".wav", ""), 15, 100, mPaint);
		
		FileOutputStream fos;
		try {
			// Overwrites any earlier share.png; the share folder must already exist, otherwise the
			// exception is printed and no image is written.
			fos = new FileOutputStream(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/dodo/"+MainActivity.USERNAME+"/share/share.png");
			if (null != fos) {
				shareBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	
	
	}
}
