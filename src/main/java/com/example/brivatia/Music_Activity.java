/*
 * Lists the .wav recordings found in MainActivity.mixMusicPath and lets the user play, delete or
 * share the one selected in the list. A background scan fills two index-aligned lists (display
 * names and absolute paths) that back mixListAdapter, whose SelectPosition (-1 for none) is the
 * shared selection every button checks. Playback runs through one MediaPlayer plus a 100 ms
 * runnable that moves the seek bar, and playflag tells the play button whether to start or pause.
 * Sharing starts MixMusicHttpPost, and the static handle then receives its outcome: 10 opens the
 * ShareSDK panel, while -10 and -20 show toasts.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brivatia.Adapter.mixListAdapter;
import com.brivatia.floatbutton.FloatingActionButton;
import com.brivatia.net.MixMusicHttpPost;
import com.brivatia.niftydialogeffects.util.Effectstype;
import com.brivatia.widget.NiftyDialogBuilder;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class Music_Activity extends Activity {

	
	String TAG = "Music_Activity";
	/** 结果返回码：RESULT_OK 成功 */
	private static final int RESULT_OK = 1;
	/** 结果返回码：RESULT_FAIL 失败 */
	private static final int RESULT_FAIL = 0;
	/**
	 * Display names shown by the adapter; entry i always describes the file at musicPathlist index
	 * i.
	 */
	private ArrayList<String> musiclist = new ArrayList<String>();
	/**
	 * Absolute file paths, filled and cleared together with musiclist so an adapter position
	 * indexes both.
	 */
	private ArrayList<String> musicPathlist = new ArrayList<String>();
	ListView listview;
	private Button btnplay;
	private SeekBar seekBar;
	private MediaPlayer player;
	/**
	 * True only between player.start() and the next pause, completion or release; the play button
	 * uses it to choose between starting and pausing.
	 */
	boolean playflag = false;
	/**
	 * Public static so other classes can read it; set to the .amr sibling of the selected .wav
	 * when the adapter reports a selection.
	 */
	public static String pathAudio;
	public static  String pathImage;
	private Button share;
	public static String Content;
	public static String Name;
	public static String USERNAME;
	public static String PASSWORD;
	private Button delbtn;
	private NiftyDialogBuilder dialogBuilder;
	FloatingActionButton floatingActionButton;
	/**
	 * Used by showShare as the title link, site link and the URL appended to the share text.
	 */
	public static String GetURL;
	
	/**
	 * Static and reassigned in InitEvent, so it always points at the handler of the most recently
	 * set-up instance.
	 */
	public static  Handler handle;
	mixListAdapter mixAdapter;
	// 搜索完成后刷新列表；停止播放并记录所选曲目的amr路径
	Handler updateProHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				if (proDialog != null && proDialog.isShowing()) { // 取消预加载窗
					proDialog.dismiss();
				}
				mixAdapter.notifyDataSetChanged();
				
				// An empty scan hides the list instead of showing a blank one.
				if(musiclist.size()<=0){
				listview.setVisibility(View.INVISIBLE);
				}
				else{
				listview.setVisibility(View.VISIBLE);
				}

			}
			else if(msg.what == 15){
				// Both branches release the player and stop the seek updater; only the order
				// differs. Nulling the player makes the next play create a new one from the newly
				// selected path instead of reusing the old file.
				if(player!=null){
					if (player.isPlaying()) {
						player.release();
						player=null;
						handler.removeCallbacks(updateThread);
					} else {
						handler.removeCallbacks(updateThread);
						player.release();	
						player=null;
					}
				seekBar.setEnabled(false);
				seekBar.setProgress(1);
				}
				btnplay.setBackgroundResource(R.drawable.replay);
				playflag=false;
				// replace swaps every ".wav" in the path, e.g. "/m/a.wav" becomes "/m/a.amr".
				pathAudio = musicPathlist.get(mixAdapter.SelectPosition).replace(".wav",".amr");

			}
		};
	};
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_music_);

	// Order matters: InitEvent attaches listeners to views and the adapter that InitView creates,
	// and InitPra starts the scan whose handler uses mixAdapter.
	InitView();
	InitEvent();
	InitPra();

}
   private void InitView(){
	   
	   listview = (ListView) findViewById(R.id.music_list);
	   btnplay = (Button) findViewById(R.id.mixmusic_play);
	   seekBar = (SeekBar) findViewById(R.id.mixmusic_seekbar);
	   share = (Button) findViewById(R.id.mixmusic_share);
	   delbtn = (Button) findViewById(R.id.mixmusic_Del);
	   seekBar.setEnabled(false);
	   floatingActionButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
	   floatingActionButton.attachToListView(listview,new FloatingActionButton.FabOnScrollListener());
	   mixAdapter = new mixListAdapter(this, musiclist);
	   mixAdapter.setHandle(updateProHandler);
	   listview.setAdapter(mixAdapter);
   }
   @SuppressLint("HandlerLeak")
private void  InitEvent(){
	   
	   // Pauses playback before leaving for the scan screen; request code 1, and the result is
	   // handled in onActivityResult.
	   floatingActionButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(player!=null){
			btnplay.setBackgroundResource(R.drawable.replay);
			player.pause();
			playflag=false;
			}
			
			Intent intent = new Intent();
			intent.setClass(Music_Activity.this,
					ScanListActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.fade_right,
					R.anim.fade_left_out);
		}
	});	  
	   /** 播放 */
		btnplay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mixAdapter.SelectPosition == -1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString( R.string.please_select_mixmusic),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				
				}
				else{
				seekBar.setEnabled(true);
				if (!playflag) {
					Uri playUri = Uri.parse(musicPathlist.get(mixAdapter.SelectPosition));

					btnplay.setBackgroundResource(R.drawable.stop);
					if (player != null) {
						// An existing player is resumed where it paused, or rewound if it reached
						// the end; a new player is built only when none exists, and the selection
						// handler has already released any player for a different track.
						if (player.getCurrentPosition() == player.getDuration()) {
							player.seekTo(0);
						}
					} else
						player = MediaPlayer.create(Music_Activity.this, playUri);
					// A file the player cannot open gives no player; nothing plays.
					if (player == null) {
						btnplay.setBackgroundResource(R.drawable.replay);
						seekBar.setEnabled(false);
						return;
					}

					// Max is in milliseconds, the same unit getCurrentPosition gives updateThread,
					// so the thumb tracks real time.
					seekBar.setMax(player.getDuration());
					// Starts the 100 ms progress loop; it is posted before start() and reads the
					// position on its first run.
					handler.post(updateThread);

					player.start();
					playflag = true;
					// On natural end, stops the progress loop and resets the button; the player is
					// kept so the next press rewinds it.
					player.setOnCompletionListener(new OnCompletionListener() {
				            @Override
				            public void onCompletion(MediaPlayer mp) {
				            	handler.removeCallbacks(updateThread);
				    			seekBar.setProgress(1);
				    			playflag = false;
				    			btnplay.setBackgroundResource(R.drawable.replay);
				            }
				        });
				} else {
					
					btnplay.setBackgroundResource(R.drawable.replay);
					player.pause();
					playflag = false;
				}
				}
			
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; updateThread's setProgress calls have fromUser
				// false, so they never feed back into seekTo.
				if (fromUser) {
					player.seekTo(progress);
				}
			}
		});
		share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mixAdapter.SelectPosition == -1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString( R.string.please_select_share_mixmusic),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				
				}
				else{
		 dialogBuilder=new NiftyDialogBuilder(Music_Activity.this,R.style.dialog_untran);
		 dialogBuilder
				.withTitle(getResources().getString(R.string.share))
				.withTitleColor("#FFDEBF")
				.withDividerColor("#11000000")
				.withMessage(getResources().getString(R.string.Share_this_Fetal_heart_music))					
				.withMessageColor("#FFDEBF")
				.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.isCancelableOnTouchOutside(true)
				.withDuration(700)
				.withEffect(Effectstype.Slideright)
				.withButton1Text(getResources().getString(R.string.OK))
				.withButton2Text(getResources().getString(R.string.Cancel))
				.setCustomView(R.layout.custom_view,Music_Activity.this)
				.setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 dialogBuilder.dismiss();
						 // The selection is checked again because it may have changed while the
						 // dialog was open.
						 if (mixAdapter.SelectPosition != -1) {
							 if(player!=null){
							 	btnplay.setBackgroundResource(R.drawable.replay);
								player.pause();
								playflag = false;
							 }
							 // A new task is built on each confirm because an AsyncTask instance
							 // can run only once; its result comes back through handle.
							 MixMusicHttpPost task = new MixMusicHttpPost(Music_Activity.this);
							 task.execute(new HttpResponse[0]);
						 } 
						 else{
							 Toast toast = Toast.makeText(getApplicationContext(),
						 					getResources().getString( R.string.please_select_share_mixmusic),
						 					Toast.LENGTH_LONG);
						 			toast.setGravity(Gravity.CENTER, 0, 0);
						 			toast.show();
						 }
					}
				})
				.setButton2Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 dialogBuilder.dismiss();
					}
				})
				.show();
				}
				
			}
			
		});
		
		delbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mixAdapter.SelectPosition == -1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString( R.string.please_select_del_mixmusic),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				
				}
				else {
					dialogBuilder=new NiftyDialogBuilder(Music_Activity.this,R.style.dialog_untran);
				 dialogBuilder
						.withTitle(getResources().getString(R.string.Del))
						.withTitleColor("#FFDEBF")
						.withDividerColor("#11000000")
						.withMessage(getResources().getString(R.string.Delete_this_Fetal_heart_music))					
						.withMessageColor("#FFDEBF")
						.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
						.isCancelableOnTouchOutside(true)
						.withDuration(700)
						.withEffect(Effectstype.Slideright)
						.withButton1Text(getResources().getString(R.string.OK))
						.withButton2Text(getResources().getString(R.string.Cancel))
						.setCustomView(R.layout.custom_view,Music_Activity.this)
						.setButton1Click(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 dialogBuilder.dismiss();
								 if (mixAdapter.SelectPosition != -1) {
										if (player != null) {
											if (player.isPlaying()) {
												player.release();
												player=null;
												handler.removeCallbacks(updateThread);
											} else {
												handler.removeCallbacks(updateThread);
												player.release();	
												player=null;
											}

										seekBar.setEnabled(false);
										seekBar.setProgress(1);
									
										}
										btnplay.setBackgroundResource(R.drawable.replay);
										playflag=false;
							             
							        	 // Deletes the .wav and the .pcm and .amr files that share
							        	 // its base name, e.g. "/m/3.wav" also removes "/m/3.pcm"
							        	 // and "/m/3.amr"; missing siblings are skipped.
							        	 File musicFile = new File(musicPathlist.get(mixAdapter.SelectPosition));
										 if(musicFile.exists()) musicFile.delete();

										 musicFile = new File(musicPathlist.get(mixAdapter.SelectPosition).replace(".wav",".pcm"));
										 if(musicFile.exists()) musicFile.delete();
						        	 
										 musicFile = new File(musicPathlist.get(mixAdapter.SelectPosition).replace(".wav",".amr"));
										 if(musicFile.exists()) musicFile.delete();
						        	 
						        	 // Clears the selection and every checked state in the adapter
						        	 // so no row stays marked after the list is rebuilt.
						        	 mixAdapter.SelectPosition = -1;
						        	 
						        	 for (String key : mixAdapter.states.keySet()) { 
						        		 mixAdapter.states.put(key, false);                        //遍历设置  
						        		} 
						        	 
									// Both lists are emptied and rescanned from disk, so the
									// remaining files are numbered again from 1.
									musiclist.clear();
									musicPathlist.clear();
									mixAdapter.notifyDataSetChanged();
									new Thread(searchSong).start();

								 }
								 else {
										Toast toast = Toast.makeText(
												getApplicationContext(),
												getResources().getString( R.string.please_select_del_mixmusic),
												Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

									}

							}
						})
						.setButton2Click(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 dialogBuilder.dismiss();
							}
						})
						.show();
				}
							
			}
			
		});
		// Outcome codes from the share upload: 10 shows the share panel, -10 shows the text in
		// msg.obj when a network is connected or a no-network message otherwise, and -20 always
		// shows the no-network message.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case (10) :
						showShare();
						break;

					case (-10) :
						if(ShareActivity.isNetworkConnected(Music_Activity.this)){
							Toast.makeText(
									Music_Activity.this,
									msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
						
						}
						else{
							Toast.makeText(
									Music_Activity.this,
									getResources().getString(R.string.Not_net),
									Toast.LENGTH_SHORT).show();
						}
						break;

					case (-20) :

							Toast.makeText(
									Music_Activity.this,
									getResources().getString(R.string.Not_net),
									Toast.LENGTH_SHORT).show();
						
						break;
				}
			}
		};
	   
   }
 
 /**
  * Also called from onActivityResult, so each call starts a new scan and dialog and rereads the
  * shared text, image path and stored login.
  */
 private void InitPra(){
	   
	  
	   	// The thread starts before the dialog exists, but message 200 runs on the main thread only
	   	// after this method returns, so proDialog is already set when the handler dismisses it.
	   	new Thread(searchSong).start();
		showSearchDialog();
		Content=getString(R.string.My_Fetal_heart_music);
		pathImage=MainActivity.PathMixImage;
		SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
		// Falls back to a single space when the preference is absent.
		Name = prefs.getString("fuck", " ");
		SharedPreferences sharePreferences = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
        USERNAME=sharePreferences.getString("MAP_LOGIN_USERNAME", "");
		PASSWORD=sharePreferences.getString("MAP_LOGIN_PASSWORD", "");
		
	// An empty stored username or password closes the screen; the scan already started still posts
	// to updateProHandler.
	if("".equals(USERNAME)||"".equals(PASSWORD)){

		Toast toast = Toast.makeText(getApplicationContext(),
				 getResources().getString( R.string.user_or_password_local_error),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
	 }
   }

	/**
	 * Main-thread handler used only to schedule updateThread.
	 */
	Handler handler = new Handler();

	/**
	 * Reschedules itself every 100 ms as long as player is non-null, paused or not; only
	 * removeCallbacks or a null player ends the loop.
	 */
	Runnable updateThread = new Runnable() {

		public void run() {
			if (player != null) {
				seekBar.setProgress(player.getCurrentPosition());
				handler.postDelayed(updateThread, 100);
			}
		}
	};

	/**
	 * Lists files whose name contains ".wav" anywhere, in listFiles order. Names are numbered from
	 * 1: three matches give "<prefix> 1" to "<prefix> 3". musiclist and musicPathlist stay
	 * index-aligned. The names are gathered on the scan thread and added on the main thread.
	 */
	Runnable searchSong = new Runnable() {
		public void run() {
			File home = new File(MainActivity.mixMusicPath);
			String NameFront=getString(R.string.Fetal_heart_music);
			int i=1;
			final ArrayList<String> names = new ArrayList<String>(), paths = new ArrayList<String>();
			if (home.isDirectory()) {
				File[] files = home.listFiles();
					if (files.length > 0) {
						for (File file : files) {
							if(file.getName().indexOf(".wav") != -1){
									names.add(NameFront+" "+i);
								    paths.add(file.getAbsolutePath());
									i++;
							}
						}
					}
			}
			// Both the post and message 200 go through the same queue in order, so the lists are
			// filled on the main thread before 200 notifies the adapter.
			updateProHandler.post(new Runnable() {
				public void run() {
					musiclist.addAll(names);
					musicPathlist.addAll(paths);
				}
			});
			updateProHandler.sendEmptyMessage(200);
		}

	};
	/**
	 * Initializes ShareSDK on each call, then builds a one-key share with GetURL as every link,
	 * pathImage as the image and Content followed by the URL as the text.
	 */
	private void showShare() {
		
		ShareSDK.initSDK(getApplicationContext()); 
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
		getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.Share_my_baby_s_Fetus_Sounds));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(GetURL);
		// imagePath是图片的本地路径

		oks.setImagePath(pathImage);
	    // text是分享文本
		oks.setText(Content+"\n"+GetURL);
		// url是分享链接
		oks.setUrl(GetURL);
		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.app_name));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(GetURL);
		// 启动分享GUI
		oks.show(getApplicationContext());
		}
	ProgressDialog proDialog;

	private void showSearchDialog() {
		// Dismisses any earlier dialog first, because a repeat InitPra replaces proDialog and the
		// old one could no longer be dismissed.
		if (proDialog != null && proDialog.isShowing()) { // 取消预加载窗
			proDialog.dismiss();
		}
		proDialog = new ProgressDialog(this);
		proDialog.setCancelable(false); // 设置进度条不可以用back键取消
		proDialog.setCanceledOnTouchOutside(false); // 设置空白区域不可以取消
		proDialog.setTitle(getString(R.string.Searching)); // 设置标题
		proDialog.show(); // 显示出来
	}

	/**
	 * The private RESULT_OK and RESULT_FAIL hide Activity's constants, so a resultCode of 1 clears
	 * the list and reloads everything, while 0 (the value of Activity.RESULT_CANCELED) leaves it
	 * unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case RESULT_OK:
			musiclist.clear();
			musicPathlist.clear();
			mixAdapter.notifyDataSetChanged();
			InitPra();
			break;
		case RESULT_FAIL:
			break;

		}
	}
	
	/**
	 * Stops the progress loop and frees the player before the activity goes away; a null player
	 * needs no cleanup.
	 */
	protected void onDestroy() {
		
		if (player != null) {
			handler.removeCallbacks(updateThread);
			player.release();
		}
super.onDestroy();
}



}
