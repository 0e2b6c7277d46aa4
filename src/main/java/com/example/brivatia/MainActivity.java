package com.example.brivatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.brivatia.Adapter.MenuAdapter;
import com.brivatia.Adapter.MyPagerAdapter;
import com.brivatia.Util.BytesTransUtil;
import com.brivatia.Util.FileUtil;
import com.brivatia.Util.ScreenShot;
import com.brivatia.Util.SharedPreferencesUtil;
import com.brivatia.Util.UpdateManager;
import com.brivatia.View.DataListView;
import com.brivatia.anima.CubeTransformer;
import com.brivatia.drawView.MySurfaceView;
import com.brivatia.drawView.WaveView;
import com.brivatia.niftydialogeffects.util.Effectstype;
import com.brivatia.widget.NiftyDialogBuilder;
import com.brivatia.widget.Shimmer;
import com.brivatia.widget.ShimmerTextView;
import com.brivatia.widget.Titanic;
import com.brivatia.widget.TitanicTextView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tandong.sa.slideMenu.SlidingMenu;
import com.tandong.sa.slideMenu.SlidingMenu.OnCloseListener;
import com.tandong.sa.slideMenu.SlidingMenu.OnOpenListener;
import com.tandong.sa.view.SmartListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the sliding-menu list and the ShareSDK callback target
 * for the follow request sent from the About dialog.
 */
@SuppressLint("InflateParams") 
public class MainActivity extends Activity implements OnItemClickListener,
PlatformActionListener {

	/**
	 * Shown only while a manual update check runs; versionHandle dismisses it for any reply, and
	 * FinishOut also closes it if it is still up.
	 */
	private ProgressDialog proDialog;
	/**
	 * Read from the login preferences in onCreate and defaults to "TOURISTMODE". It names both the
	 * per-user directory built by InitFilePath and the private preferences file that
	 * onActivityResult writes to.
	 */
	public  static String 	USERNAME;
	/**
	 * These static paths are assigned only by InitFilePath and only when external storage is
	 * mounted. Path_Sound, musicPath and mixMusicPath end with a slash, while PathPix does not.
	 */
	public  static String 	PathPix;
	public  static String 	Path_Sound;
	public  static String 	mixMusicPath;
	public  static String 	musicPath;
	public  static String	PathMixImage;
	public  static String	PathEmptyFile;
	/**
	 * Display density from InitView; InitMenu multiplies by it, so InitView must run first.
	 */
	public  static float	Density;
	/**
	 * Copy of the gestation text that SetConfig last put in dateText, kept static for other
	 * screens to read.
	 */
	public 	static String	WeekDay;
	private String 			version;
	/**
	 * Download address taken from the version-check reply and passed to UpdateManager when a newer
	 * version exists.
	 */
	private String 			LoadURL;	
	String 					TAG						  =  "MainActivity";
	NiftyDialogBuilder 		dialogBuilder;
    View 					view;
    View 					list;
    ViewPager   			mViewPager;
    ActionBar 				mActionBar;
    ImageView 				indicator;
    MySurfaceView			surfaceview;
    ListView 				listView;
    TextView 				HRValue;
    TextView 				HRtext;
    TextView 				speedLabel;
    TextView				timeLabel;
    TextView				styleText;
    TextView				dateText;
    Button                  sina;
    Button                  weixin;
    TextView                net;
    Button                  BackToLogin;
    TitanicTextView         titleText;
    Button 					record;
    Button 					Set;
    Button 					moveflag;
    DataListView 			dataListView;
    HorizontalScrollView	scrollView;
    WaveView				drawView;
    LinearLayout 			stateImage;
    TextView                tips;
    TextView                help;

    BroadcastReceiver		headsetReceiver;
    /**
     * Wired-headset state, read from AudioManager in InitPreference and then kept current by the
     * plug events in HeadSetPlugListenner.
     */
    boolean 				isHeadsetOn;
    /**
     * True selects the external sensor input and false selects the microphone. It is true unless
     * the stored source equals the MIC_Sensor string.
     */
    boolean 				DataSource;
    /**
     * InitPreference writes false to its preference and reads it back, so it is false after every
     * call; only a Setting result (result code 1) can set it to true.
     */
    boolean 				DemoMode;
    /**
     * Chooses adult (Style 1) or fetal (Style 0) analysis in SetConfig; it comes from the
     * "autoScroll" preference or the "audlt" result extra.
     */
    boolean 				adultMode;
    ImageView				point1,point2;
    int						viewHeight,viewWidth;
     int 					Swidth,Sheight;
    /**
     * Mirrors adultMode, 1 for adult and 0 for fetal; handleMessage case 14 uses it to pick the
     * heart-rate colour thresholds.
     */
    byte					Style;
    MyPagerAdapter 			mTabPagerAdapter;
    String 					UserName;
    String 					BirDate;
    List<View> 				mTabPagerList = new ArrayList<View>();
    /**
     * Created in InitEvent; the recording timer thread posts its ticks and its two-minute stop
     * through this handler so that the views are only touched on the main thread.
     */
    MyHandler               TimerHandler;
    MyHandler               WaveHandle;
    String					timeLength;
    /**
     * Queue handed to the wave view in onCreate, so the wave view and whatever reads the queue
     * share the same instance.
     */
    BlockingQueue<short[]>  recordQueue  = new LinkedBlockingQueue<short[]>(); 
    /**
     * Created each time a recording starts. Every stop path guarded by isSaving == false cancels
     * it, and that flag only turns false right after this timer has been scheduled.
     */
    Timer 					timer;
    String					timeSave;
    /**
     * Index of the selected pager page: 0 is the list and 1 is the live view. Drawing and sound
     * are switched on only when it is 1.
     */
    int                     curView = 0;
    /**
     * True while idle and false during a timed recording; the record button, the timer thread and
     * every stop path flip it.
     */
    boolean                 isSaving = true;
    /**
     * Blocks a second moveflag animation until the slide out and the slide back in slideview have
     * both finished.
     */
    private boolean         moveAnim = false;
    
    private Animation 							animationMenu;
	private ArrayList<String> 					menus;
	private MenuAdapter 						menuAdapter;
	private SlidingMenu    						menu;
	private SmartListView 						lv_menu;
	private ImageButton 						slidebutton;
	/**
	 * Set to 1 when a follow request goes to ShareSDK and reset to 0 in each of the three
	 * callbacks, so repeated taps send only one request at a time.
	 */
	int       aboutflag = 0;
	/**
	 * Comes from the "Tourist" intent extra. It blocks recording, the user page and the share
	 * page, and it decides whether the BackToLogin button is shown.
	 */
	boolean   TouristMode = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set View First
		setContentView(R.layout.activity_main);
		
		// Checks for a newer version at startup. Because checkVersionFlag is still 0, only an
		// update notice can appear, never the "already latest" toast.
		try {
			getVersion();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences share = 
				getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
	    USERNAME = share.getString("MAP_LOGIN_USERNAME", "TOURISTMODE");
	    // Must be read before InitView, which uses it to show or hide BackToLogin.
	    TouristMode = getIntent().getBooleanExtra("Tourist", false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// Order matters. InitFilePath needs USERNAME. InitView supplies the views and Density that
		// InitPreference, InitViewPager, InitEvent and InitMenu all use, and InitPreference calls
		// SetConfig, which writes into those views.
		InitFilePath();
		InitView();
		InitPreference();
		InitActionBar();
		
		InitViewPager();
		InitEvent();
		InitMenu();
		drawView.recHandle(this);//设置波形处理函数
		surfaceview.setTextView(HRValue, speedLabel);
		dataListView.recHandle(this);
		drawView.recQueue(recordQueue);
		//check if my program is allowed to use AudioRecord
		int permission = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
		if(permission == PackageManager.PERMISSION_DENIED){
			Toast toast = Toast.makeText(this, this.getResources().
					getString(R.string.Recording_without_permission),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	/**
	 * ShareSDK success callback. Looper.prepare gives the calling thread a message queue so that a
	 * Toast can be built there, and Looper.loop then runs that queue and does not return while the
	 * looper is active.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Looper.prepare();
		this.aboutflag = 0;
		// Only a SinaWeibo result shows the success toast, but aboutflag is cleared for every
		// platform.
		if(plat.getName().equals("SinaWeibo"))
		{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Attention_success), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
		Looper.loop();
		
	}
	/**
	 * Cancel callback: clears aboutflag so another follow attempt can be made, then shows the
	 * cancel toast on a prepared looper in the same way as onComplete.
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		Looper.prepare();	
		this.aboutflag = 0;
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Attention_cancel), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
				
		Looper.loop();
	}
	/**
	 * Error callback: prints the throwable, clears aboutflag and shows the error toast using the
	 * same looper pattern.
	 */
	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		throwable.printStackTrace();
		Looper.prepare();
		this.aboutflag = 0;
		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Attention_error), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
				
		Looper.loop();
	}
	SlidingMenu.OnCloseListener menuCloseListener = new OnCloseListener() {

		@Override
		public void onClose() {

		}
	};
	/**
	 * Rebuilds the menu labels and adapter every time the menu opens. onItemClick looks up labels
	 * in this list by position, so its order must match the rows shown.
	 */
	SlidingMenu.OnOpenListener menuOpenListener = new OnOpenListener() {

		@Override
		public void onOpen() {

			menus = new ArrayList<String>();
			menus.add(getString(R.string.HomePage));
			menus.add(getString(R.string.User));
			menus.add(getString(R.string.Share_Service));
			menus.add(getString(R.string.Settingbar));
			menus.add(getString(R.string.Buy));
			menus.add(getString(R.string.music));
			menus.add(getString(R.string.about));
			menus.add(getString(R.string.Out));
			// A literal label with no string resource; onItemClick checks for this exact text to
			// open the "coming soon" dialog.
			menus.add("···");
			menuAdapter = new MenuAdapter(MainActivity.this, menus);
			lv_menu.setAdapter(menuAdapter);

			animationMenu = AnimationUtils.loadAnimation(
					MainActivity.this, R.anim.anim_menu_list);
			LayoutAnimationController lac = new LayoutAnimationController(
					animationMenu);
			// Order 0 is LayoutAnimationController.ORDER_NORMAL, so the rows animate in one after
			// another from top to bottom.
			lac.setOrder(0);// 0表示顺序执行
			lv_menu.setLayoutAnimation(lac);
		}
	};
	/**
	 * Attaches a left sliding menu over the content and links its list to onItemClick. It needs
	 * Density from InitView and relies on menuOpenListener to fill the list before any row can be
	 * clicked.
	 */
	public void InitMenu()
	{
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_memu);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The behind width scales with density; for example, a density of 2.0 gives 360 pixels.
		menu.setBehindWidth((int)(180*Density));
		menu.setFadeDegree(0.35f);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.layout_menu);		
		lv_menu = (SmartListView)menu.findViewById(R.id.lv_menu);
		menu.setOnOpenListener(menuOpenListener);

		lv_menu.setOnItemClickListener(this);
		menu.setOnCloseListener(menuCloseListener);
	}
	/**
	 * Finds the tapped label and branches on it with contains(). The checks run in order, so if
	 * one label's text contains another's, the earlier branch wins. Most branches stop an active
	 * recording before they leave this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position,
			long id) {
		String item = menus.get(position);
		// Closes the menu before acting, so a dialog or a new activity appears over the content
		// rather than over the open menu.
		this.menu.toggle();
		if (item.contains(getString(R.string.HomePage))) {
			// Same stop block as in the other handlers: cancel the tick timer, stop the wave
			// recorder, restore the record icon, mark the activity idle and refresh the saved
			// list.
			if(isSaving == false)
			{
				//Save and Stop
	            timer.cancel();
	            drawView.stopRecord();
	            record.setBackgroundResource(R.drawable.record);
	            isSaving = true;
	            Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
			}
			// The page opens only if one of three browser packages is installed; otherwise a toast
			// explains that no browser was found.
			if(isAvailable(this, "com.android.browser")||isAvailable(this, "com.UCMobile") || isAvailable(this, "com.tencnet.browser")){
				//链接到浏览器
				Intent  intent=new Intent(); 
				intent.setAction("android.intent.action.VIEW");
				// Picks the page language: Chinese locales get the cn page, Spanish the es page
				// and all others the en page.
				boolean language = isZh();
				Uri content_url;
				if(!language)
					if(isEs())
						content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=homepg&lang=es");
					else
						content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=homepg&lang=en");
				else
				{
					content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=homepg&lang=cn");
				}
				intent.setData(content_url); 
				startActivity(intent);
			}else
			{
				Toast toast = Toast.makeText(getApplicationContext(),  
						getResources().getString(R.string.Not_browser),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (item.contains(getString(R.string.Share_Service)))
		{
			// Tourists get a warning in place of the share page.
			if(TouristMode)
			{
        		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.TouristsAlarm), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else
			 {
				 if(isSaving == false)
				    	{
					         //Save and Stop
				            timer.cancel();
				            drawView.stopRecord();
				            record.setBackgroundResource(R.drawable.record);
				            isSaving = true;
				            Toast toast = Toast.makeText(
									getApplicationContext(),
									getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							dataListView.adapter.notifyDataSetChanged();
							timeLabel.setText("");
						}
				 Intent intent = new Intent();
				 intent.setClass(this, XListViewActivity.class);
				 // onActivityResult switches on the result code, not on this request code, so the
				 // value 18 does not route anything back here.
				 this.startActivityForResult(intent, 18);
				 overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			 }

		} else if (item.contains(getString(R.string.Settingbar)))
		{
			if(isSaving == false)
			{
				//Save and Stop
	            timer.cancel();
	            drawView.stopRecord();
	            record.setBackgroundResource(R.drawable.record);
	            isSaving = true;
	            Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
			}
			
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			this.startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
		} else if (item.contains(getString(R.string.about))) {
			// Builds the About dialog from a custom view. Its links and buttons are wired here on
			// each opening, because the view is inflated anew each time.
			dialogBuilder = new NiftyDialogBuilder(this, R.style.dialog_untran);
			View view;
			view = View.inflate(this, R.layout.custom_view_about, null);
			sina   = (Button)view.findViewById(R.id.about_sina);
			weixin = (Button)view.findViewById(R.id.about_weixin);
			net    = (TextView)view.findViewById(R.id.about_netaddress);
			String netAddress = net.getText().toString();
	        SpannableString sp = new SpannableString(netAddress);
	        // The blue colour and italic style cover the whole address text, from index 0 to its
	        // length.
	        sp.setSpan(new ForegroundColorSpan(Color.BLUE), 0, netAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, netAddress.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	        net.setText(sp);
			net.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			sina.setOnClickListener(new OnClickListener(){
	            public void onClick(View v) 
	            {
	            	// Ignores taps while a previous follow request is still waiting for a ShareSDK
	            	// callback.
	            	if(aboutflag ==0)
	            	{
		            	if(!isNetworkConnected(MainActivity.this))
						{
		            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Not_net), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else
							{
							    // Tries the installed app through ShareSDK first, then a browser
							    // page, and otherwise shows a toast.
							    if(isAvailable(MainActivity.this, "com.sina.weibo"))
								{
							      aboutflag = 1;
		                          //with sina
			           			  ShareSDK.initSDK(getApplicationContext());
			           			  Platform plat = ShareSDK.getPlatform("SinaWeibo");
			           			  // Makes this activity receive onComplete, onCancel or onError,
			           			  // and each of these clears aboutflag again.
			           			  plat.setPlatformActionListener(MainActivity.this); // 设置分享事件回调
			           			  plat.followFriend("1000000001");
			           			}else if(isAvailable(MainActivity.this, "com.android.browser")||isAvailable(MainActivity.this, "com.UCMobile")
			           					|| isAvailable(MainActivity.this, "com.tencnet.browser")){
								//链接到浏览器
								Intent  intent=new Intent(); 
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse("http://weibo.com/u/1000000001");
								intent.setData(content_url); 
								startActivity(intent);
								
				             }else
				             {
				            	    Toast toast = Toast.makeText(getApplicationContext(),  
										getResources().getString(R.string.Not_browser_or_sina),
										Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
				             }
							}
	            	}
	            }
			});
			weixin.setOnClickListener(new OnClickListener(){
				public void onClick(View v) 
				{
				   if(!isAvailable(MainActivity.this, "com.android.browser") && !isAvailable(MainActivity.this, "com.UCMobile")){
					   isAvailable(MainActivity.this, "com.tencnet.browser");
				   }
				}
			});
			// The listener returns false, so the touch is not consumed, and it opens the site only
			// when one of the three browser packages is installed.
			net.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(isAvailable(MainActivity.this, "com.android.browser")||isAvailable(MainActivity.this, "com.UCMobile") || isAvailable(MainActivity.this, "com.tencnet.browser")){
		           			//链接到浏览器
		           			Intent intent=new Intent(); 
		           			intent.setAction("android.intent.action.VIEW");
		           			Uri content_url = Uri.parse("http://www.vendor.example");
		           			intent.setData(content_url); 
		           			startActivity(intent);
		           	}
					return false;
				}
			
			});
			dialogBuilder
			.withTitle(getResources().getString(R.string.About))
			.withTitleColor("#FFDEBF")
			.withDividerColor("#11000000")
			.withIcon(getResources().getDrawable(R.drawable.rdt))
			.isCancelableOnTouchOutside(false)
			.withDuration(700)
			.withEffect(Effectstype.Newspager)
			.withButton1Text(getResources().getString(R.string.OK))
			.withButton2Text(getResources().getString(R.string.CHECK_UPDATE))
			.setCustomView(view,this)
			.setButton1Click(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			})
			.setButton2Click(new OnClickListener() {
				public void onClick(View v) {
					dialogBuilder.dismiss();
					try {
						proDialog = ProgressDialog.show(MainActivity.this,
								getResources().getString(R.string.UPDATE),
								getResources().getString(R.string.Check_update),
								false, true);
						// Marks the check as manual so that getVersion reports "already latest" as
						// well; versionHandle dismisses proDialog whatever reply arrives.
						checkVersionFlag = 1;
						getVersion();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			})
			.show();
		} else if(item.contains("···"))
		{
			// Placeholder dialog for the "···" entry, which can be cancelled by touching outside
			// it.
			dialogBuilder = new NiftyDialogBuilder(this, R.style.dialog_untran);
			
				dialogBuilder
				.withTitle(" ")
				.withTitleColor("#FFDEBF")
				.withDividerColor("#11000000")
				.withMessage(getResources().getString(R.string.coming_soon))
				.withMessageColor("#FFDEBF")
				.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.isCancelableOnTouchOutside(true)
				.withDuration(700)
				.withEffect(Effectstype.Shake)
				.withButton1Text(getResources().getString(R.string.OK))
				.setCustomView(R.layout.custom_view,this)
				.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				})
				.show();
		} else if(item.contains( getString(R.string.Out)))
		{
			// Asks for confirmation through a dialog rather than closing at once.
			FinishOut();
		}else if(item.contains( getString(R.string.User)))
		{
			if(TouristMode)
			{
        		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.TouristsAlarm), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else
			 {
				// The user page goes through the same stop-recording step as the other screens
				// that take over from the live view.
				if(isSaving == false)
				{
					//Save and Stop
		            timer.cancel();
		            drawView.stopRecord();
		            record.setBackgroundResource(R.drawable.record);
		            isSaving = true;
		            Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					dataListView.adapter.notifyDataSetChanged();
					timeLabel.setText("");
				}
				Intent intent = new Intent();
				intent.setClass(this, UserActivity.class);
				// Uses request code 6, and a result code of 6 from any child makes
				// onActivityResult reload the preferences.
				this.startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			 }
		}else if(item.contains( getString(R.string.Buy)))
		{
			if(isSaving == false)
			{
				//Save and Stop
	            timer.cancel();
	            drawView.stopRecord();
	            record.setBackgroundResource(R.drawable.record);
	            isSaving = true;
	            Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
			}
			if(isAvailable(this, "com.android.browser")||isAvailable(this, "com.UCMobile") || isAvailable(this, "com.tencnet.browser")){
				//链接到浏览器
				Intent  intent=new Intent(); 
				intent.setAction("android.intent.action.VIEW");
				Uri content_url ;
				// Chooses the buy page by locale: zh, then es, with every other language falling
				// through to the last URL.
				if(isZh())
					content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=buy&lang=cn");
				else if(isEs())
					content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=buy&lang=es");
				else
					content_url = Uri.parse("http://www.vendor.example/app/brivatia/doc/index.php?fname=buy&lang=us");
				intent.setData(content_url); 
				startActivity(intent);
			}else
			{
				Toast toast = Toast.makeText(getApplicationContext(),  
						getResources().getString(R.string.Not_browser),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}else if(item.contains( getString(R.string.music)))
		{
			if(isSaving == false)
			{
				//Save and Stop
	            timer.cancel();
	            drawView.stopRecord();
	            record.setBackgroundResource(R.drawable.record);
	            isSaving = true;
	            Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
			}
			Intent intent = new Intent();
			intent.setClass(this, Music_Activity.class);
			// The music screen also uses request code 6.
			this.startActivityForResult(intent, 6);
			overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
		}
	}
	/**
	 * Compares the configured locale's language code; for example, "zh" gives true and "en" gives
	 * false.
	 */
	private boolean   isZh() {                   
		Locale locale = getResources().getConfiguration().locale;                
		String language = locale.getLanguage();                 
		if (language.endsWith("zh"))                     
			return true;                 
		else                     
			return false;         
	 }
	/**
	 * Same test as isZh for the "es" language code.
	 */
	private boolean isEs()
	{
		Locale locale = getResources().getConfiguration().locale;                
		String language = locale.getLanguage();                 
		if (language.endsWith("es"))                     
			return true;                 
		else                     
			return false;     
	}
	/**
	 * Reads the headset state and the stored profile, starts FirstActivity (request 5) when the
	 * name still has its single-space default or the date is empty, then applies everything
	 * through SetConfig. When FirstActivity returns result code 5, this method runs again.
	 */
	private void InitPreference()
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		isHeadsetOn = audioManager.isWiredHeadsetOn();
		SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(this);
		UserName = prefs.getString("fuck"," ");
		BirDate = prefs.getString("lightg","");
		String source = prefs.getString("ff", " ");
		// The defaults differ: a missing name reads as " " and a missing date reads as "", and
		// either one counts as not set up.
		if(UserName.equals(" ") || BirDate.equals(""))
	  	{
			Intent intent = new Intent();
			intent.setClass(this, FirstActivity.class);
	        this.startActivityForResult(intent, 5);
	  	}
		// On the first run the source preference is seeded with the external-sensor label and
		// DataSource is set to true; after that, only an exact match with the MIC_Sensor label
		// selects the microphone.
		if(source.equals(" "))
		{
			SharedPreferences.Editor editor = 
					PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putString("ff", getResources().getString(R.string.Ext_Sensor));
			this.DataSource = true;
			editor.commit();
		}else
			if(source.equals(getResources().getString(R.string.MIC_Sensor)))this.DataSource = false;
			else this.DataSource = true;
		this.adultMode = prefs.getBoolean("autoScroll",false);
		SharedPreferences.Editor editor = 
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Writes false and reads the same key straight back, so DemoMode is always false once this
		// method returns.
		editor.putBoolean("autoScroll2",false);
		editor.commit();
        this.DemoMode  = prefs.getBoolean("autoScroll2",false);
		SetConfig();
		// These assignments run after SetConfig and override anything it enabled, so live drawing,
		// heart-rate messages and sound stay off until the live page is selected.
		surfaceview.ViewEnable = false;
		drawView.ViewEnable = false;
		drawView.sendHR = false;
		this.drawView.isPlaysound = false;
	}
	/**
	 * Pushes the profile into the views and the wave view. It shows the title and gestation text,
	 * sets the beat type, resets the calculator and then sets the visibility of the controls and
	 * the drawing flags for the current source and headset state.
	 */
	@SuppressLint("SimpleDateFormat") public void SetConfig()
	{
		this.titleText.setText(UserName + getResources().getString(R.string._s_Beat_Blog));
		// The date is parsed as yyyy-MM-dd. If parsing fails, date stays as the new Date() made
		// just before the attempt.
		if(!BirDate.equals(""))
		{
			Date curDate = new Date(System.currentTimeMillis());
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			try {
				date = formatter.parse(BirDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Only a future date produces weeks and days. Example: a date 100 days ahead gives
			// count 100, mcount 180, and therefore 25 weeks plus 5 days.
			if(date.after(curDate))
			{
				//get gestation
				int count = MainActivity.getGapCount(curDate,date);
				// A gap of 280 days or more, or a date in the past, shows the W_D placeholder
				// string instead.
				if(count < 280)
				{
					int mcount = 280-count;
					int Week = mcount / 7;
					int day = mcount % 7;
					this.dateText.setText(Week+getResources().getString(R.string.W)+" + "
					+day+getResources().getString(R.string.D));
				}else
					this.dateText.setText(getResources().getString(R.string.W_D));
			}else
				this.dateText.setText(getResources().getString(R.string.W_D));
		}
		MainActivity.WeekDay = this.dateText.getText().toString();
		if(this.adultMode)
		{
			// The beat type is set before the Reset at the end of this block, so the calculator
			// restarts in the new mode.
			this.drawView.calLib.SetBeatType((byte) 1);
			this.Style = 1; 
			this.drawView.Style = 1; 
			this.styleText.setText(getResources().getString(R.string.ADULT));
		}
		else{
			this.styleText.setText(getResources().getString(R.string.FETAL));
			this.drawView.calLib.SetBeatType((byte) 0);
			this.Style = 0; 
			this.drawView.Style = 0; 
		}
		this.drawView.calLib.Reset();
		// External source with a headset: controls are shown and drawing with sound runs on the
		// live page. External without a headset: the first probe hint is shown and drawing is off
		// unless DemoMode is set.
		if(this.DataSource)//External
		{
			AudioManager mAudioManager =(AudioManager)getSystemService(AUDIO_SERVICE);
		    // External input never uses Bluetooth SCO, so any SCO link is shut down first.
		    mAudioManager.stopBluetoothSco();  
		    mAudioManager.setBluetoothScoOn(false);
			if(isHeadsetOn)
			{
				this.drawView.BLEflag = 0;
				this.record.setVisibility(View.VISIBLE);
				this.moveflag.setVisibility(View.VISIBLE);
				this.stateImage.setBackgroundColor(Color.WHITE);
				if(this.DemoMode){
					if(curView == 1)
					{
						this.drawView.ViewEnable = true;
						this.surfaceview.ViewEnable = true;
						this.drawView.sendHR = true;
						this.drawView.isPlaysound = true;
						this.drawView.isDemo = true;
					}
				}else
				    if(curView == 1)
				    {
					    this.drawView.ViewEnable = true;
					    this.surfaceview.ViewEnable = true;
					    this.drawView.sendHR = true;
					    this.drawView.isPlaysound = true;
					    this.drawView.isDemo = false;
				    }
			}else
			{
				this.record.setVisibility(View.INVISIBLE);
				this.moveflag.setVisibility(View.INVISIBLE);
				this.stateImage.setBackgroundResource(R.drawable.howtogetprobe);
				if(this.DemoMode){
					if(curView == 1)
					{
						this.drawView.ViewEnable = true;
						this.surfaceview.ViewEnable = true;
						this.drawView.sendHR = true;
						this.drawView.isPlaysound = true;
						this.drawView.isDemo = true;
					}
				}else
				{
					this.drawView.ViewEnable = false;
					this.surfaceview.ViewEnable = false;
					this.drawView.sendHR = false;
					this.drawView.isPlaysound = false;
					this.drawView.isDemo = false;
				}
			}
			
		}else//Get from MIC
		{
			// Microphone with a wired headset plugged in: the second probe hint replaces the
			// controls and drawing stays off unless DemoMode is set.
			if(isHeadsetOn)
			{
				this.record.setVisibility(View.INVISIBLE);
				this.moveflag.setVisibility(View.INVISIBLE);
				this.stateImage.setBackgroundResource(R.drawable.howtogetprobe2);	
				if(this.DemoMode){
					if(curView == 1)
					{
						this.drawView.ViewEnable = true;
						this.surfaceview.ViewEnable = true;
						this.drawView.sendHR = true;
						this.drawView.isPlaysound = true;
						this.drawView.isDemo = true;
					}
				}else
				{
					this.drawView.ViewEnable = false;
					this.surfaceview.ViewEnable = false;
					this.drawView.sendHR = false;
					this.drawView.isPlaysound = false;
					this.drawView.isDemo = false;
				}
				
			}else
			     {
				// Microphone with no wired headset: the controls are shown, and BLEflag becomes 1
				// only when a Bluetooth headset profile is connected.
				this.record.setVisibility(View.VISIBLE);
				this.moveflag.setVisibility(View.VISIBLE);
				this.stateImage.setBackgroundColor(Color.WHITE);
				BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
				if (BluetoothProfile.STATE_CONNECTED == blueAdapter
						.getProfileConnectionState(BluetoothHeadset.HEADSET))
				      this.drawView.BLEflag = 1;
				
				else
					this.drawView.BLEflag = 0;
				if(this.DemoMode){
					if(curView == 1)
					{
						this.drawView.ViewEnable = true;
						this.surfaceview.ViewEnable = true;
						this.drawView.sendHR = true;
						this.drawView.isPlaysound = true;
						this.drawView.isDemo = true;
					}
				}else
					 if(curView == 1)
					 {
				        // Live microphone input draws and sends heart rates but keeps isPlaysound
				        // false.
				        this.drawView.ViewEnable = true;
				        this.surfaceview.ViewEnable = true;
				        this.drawView.sendHR = true;
				        this.drawView.isPlaysound = false;
					    this.drawView.isDemo = false;}
			    }
					
		}
	}
	/**
	 * Sets both dates to local midnight, then divides the millisecond difference by the length of
	 * a day and rounds the result. Rounding keeps a 23-hour or 25-hour daylight-saving day equal
	 * to one day. Example: 10:00 on one day to 08:00 three days later gives 3. The result is
	 * negative when endDate is before startDate.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(startDate);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);
        fromCalendar.set(Calendar.SECOND, 0);
        fromCalendar.set(Calendar.MILLISECOND, 0);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(endDate);
        toCalendar.set(Calendar.HOUR_OF_DAY, 0);
        toCalendar.set(Calendar.MINUTE, 0);
        toCalendar.set(Calendar.SECOND, 0);
        toCalendar.set(Calendar.MILLISECOND, 0);

        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
    }
	
	/**
	 * Creates the per-user folder tree under the external storage root, sets the static paths and
	 * seeds default files that do not exist yet. It needs USERNAME to be set first.
	 */
	private void InitFilePath()
	{
		File sdcardDir = Environment.getExternalStorageDirectory();  
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			//creat module
			 String path = sdcardDir .getPath()+"/dodo";
			 File dodoDir = new File(path);
			 if (!dodoDir.exists()) {
				 // Logging here and throughout the file is controlled by the
				 // SharedPreferencesUtil.isLog switch.
				 if(SharedPreferencesUtil.isLog)Log.w(this.TAG,"Creat dodo");
				 dodoDir.mkdirs();
			 }
			
			 String path_User = sdcardDir .getPath()+"/dodo/"+USERNAME;
			 File userDir = new File(path_User);
			 if (!userDir.exists()) {
				if(SharedPreferencesUtil.isLog)Log.w(this.TAG,"Creat USERNAME:"+USERNAME);
				userDir.mkdirs();
			 }
			 String path_pix = sdcardDir .getPath()+"/dodo/"+USERNAME+"/pix";
			 File pixDir = new File(path_pix);
			 if (!pixDir.exists()) {pixDir.mkdirs();}
			 PathPix = path_pix;
			
			 String path_sound = sdcardDir .getPath()+"/dodo/"+USERNAME+"/sound";
			 File soundDir = new File(path_sound);
			 if (!soundDir.exists()) {soundDir.mkdirs();}
			 Path_Sound = path_sound+"/";

			 String path_share = sdcardDir .getPath()+"/dodo/"+USERNAME+"/share";
			 File shareDir = new File(path_share);
			 if (!shareDir.exists()) {shareDir.mkdirs();}
			 
			 String path_email = sdcardDir .getPath()+"/dodo/"+USERNAME+"/email";
			 File emailDir = new File(path_email);
			 if (!emailDir.exists()) {emailDir.mkdirs();}
			 
			 String path_mp3 = sdcardDir .getPath()+"/dodo/"+USERNAME+"/mp3";
			 File mp3Dir = new File(path_mp3);
			 if (!mp3Dir.exists()) {mp3Dir.mkdirs();}
			 
			 String path_local = sdcardDir .getPath()+"/dodo/"+USERNAME+"/local";
			 File localDir = new File(path_local);
			 if (!localDir.exists()) {localDir.mkdirs();}
			 
			 String path_file = sdcardDir .getPath()+"/dodo/"+USERNAME+"/files";
			 File filesDir = new File(path_file);
			 // Both file paths are set whether or not the files folder already exists.
			 PathMixImage = filesDir+"/mix_music.jpg";
			 PathEmptyFile= filesDir+"/share.data";
			 // The icon PNG is written only when the files folder is created. If the write fails,
			 // finish() only asks the system to close the activity, and onCreate still runs the
			 // rest of its Init calls.
			 if (!filesDir.exists())
			 {
				 filesDir.mkdirs();
				 Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				 try{
				    FileOutputStream fos = new FileOutputStream(filesDir+"/ic_launcher.png");
				    if(fos != null)
				    {    	
					    b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					    fos.close();
				    }
				 }catch(FileNotFoundException e1){
					 e1.printStackTrace();
					 Toast.makeText(MainActivity.this, getResources().getString(R.string.FileError), Toast.LENGTH_SHORT).show();
					 MainActivity.this.finish();
				 }catch(IOException e11)
				 {
					 e11.printStackTrace();
					 Toast.makeText(MainActivity.this, getResources().getString(R.string.FileError), Toast.LENGTH_SHORT).show();
					 MainActivity.this.finish();
				 }
			 }
			 // Seeded once with eight fixed integers turned into bytes by BytesTransUtil; an
			 // existing file is never overwritten.
			 File dataFile = new File(PathEmptyFile);
			 if (!dataFile.exists()) {
					int      []sharedata = new int[8];
					sharedata[0] = 6582882;
					sharedata[1] = 1;
					sharedata[2] = 1;
					sharedata[3] = 1;
					sharedata[4] = 0;
					sharedata[5] = 0;
					sharedata[6] = 0;
					sharedata[7] = -10;
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(PathEmptyFile);
				   	    BytesTransUtil bytesTransUtil = BytesTransUtil.getInstance();
					 	byte []buffer = bytesTransUtil.Ints2Bytes(sharedata);
					    fos.write(buffer);
					    fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}catch (IOException ff){}
				 }
			 // Writes the bundled picture as a JPEG at quality 90 only if no image exists at
			 // PathMixImage yet.
			 File MixImage = new File(PathMixImage);
			 if (!MixImage.exists()) {
				
				 try {
					    FileOutputStream fos = new FileOutputStream(PathMixImage);
					    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.mix_music_pic);
					    if(fos != null)
					    {
						   b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						   fos.close();
					    }
				   } catch (FileNotFoundException e) {
					   e.printStackTrace();
				   }catch(IOException ee)
				   {}
			 }
			 //creat music dir
			 String path_music = sdcardDir .getPath()+"/dodo/"+USERNAME+"/music";
			 File musicDir = new File(path_music);
			 // Bundled music is copied only when the music folder is first created, so files
			 // deleted later are not restored unless the folder itself is removed.
			 if (!musicDir.exists()) {
					musicDir.mkdirs();
					FileUtil.copyMusicResToSdcard(getApplicationContext(),path_music);
			 }
			 String path_mixmusic = sdcardDir .getPath()+"/dodo/"+USERNAME+"/mixmusic";
			 File mixMusicDir= new File(path_mixmusic);
			 if (!mixMusicDir.exists()) {
					mixMusicDir.mkdirs();
			 }
			 musicPath = sdcardDir .getPath()+"/dodo/"+USERNAME+"/music/";
			 mixMusicPath= sdcardDir .getPath()+"/dodo/"+USERNAME+"/mixmusic/";
		}else
		{
			Toast.makeText(this, getResources().getString(R.string.Not_SD), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
	 * activity alive; once the activity is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {  
	    private WeakReference<MainActivity> mActivity; 
	    MyHandler(MainActivity activity) { 
	         mActivity = new WeakReference<MainActivity>(activity); 
	      } 
	      
	       @Override 
	       public void handleMessage(Message msg) { 
	    	   
	          MainActivity theActivity = mActivity.get(); 
	          if (theActivity!=null) 
	             theActivity.handleMessage(msg); 
	       } 	 
	}
	/**
	 * Main-thread dispatcher for timer ticks, the auto-stop and messages from the wave and list
	 * views, keyed on msg.what.
	 */
	public void handleMessage(Message msg) {  
		
	  switch(msg.what)
	  {
	  case 0:
          {
	         // Case 0 comes from the recording timer and carries the elapsed-time text under
	         // "label".
	         String timeText = msg.getData().getString("label");
	         timeLength = timeText;
	         timeLabel.setText(timeText);
	         break;
		  }
	  case 15:
		  {
			 // Case 15 forwards the integer value as the what code of a new message to the rate
			 // view's own handler.
			 int value = msg.getData().getInt("value");
			 Message Tomsg = new Message();
			 Tomsg.what = value;
			 surfaceview.handler.sendMessage(Tomsg);
			 break;
		  }
	  // Case -11 is sent by the timer at 02:00.0. By then the timer thread has already cancelled
	  // itself and set isSaving, so this only finishes the UI side and the wave recorder.
	  case -11:
		  {
			    // Save and Stop
			    timeLabel.setText("");
	            drawView.stopRecord();
	            record.setBackgroundResource(R.drawable.record);
	            isSaving = true;
	            Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.Save_auto),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
			  break;
		  }
	  case 14:
		  {
			// Rates at or below 0 clear the display. In adult mode, below 60 is red and above 120
			// is dark red; in fetal mode the limits are 120 and 160. Example: 130 shows black in
			// fetal mode and dark red in adult mode.
			int HR = msg.getData().getInt("value");
			if(HR > 0)
			{
				//set color
				if(this.Style == 1)
				{
					if(HR < 60)HRtext.setTextColor(Color.RED);
					else if(HR > 120)HRtext.setTextColor(Color.rgb(190, 0, 0));
					else HRtext.setTextColor(Color.BLACK);
				    HRtext.setText(""+HR);
				}else
					{
					    if(HR < 120)HRtext.setTextColor(Color.RED);
					    else if(HR > 160)HRtext.setTextColor(Color.rgb(190, 0, 0));
					    else HRtext.setTextColor(Color.BLACK);
				        HRtext.setText(""+HR);
					}
			}else
				HRtext.setText("");
			break;
		  }
	  case 17:
		  {
			  // Cases 17 and 18 open PlayActivity on the file named in msg.obj, with type 0 or
			  // type 1 respectively.
			  Intent intent = new Intent();
			  intent.setClass(this, PlayActivity.class);
			  intent.putExtra("FileName", msg.obj.toString());
			  intent.putExtra("type", 0);
			  startActivity(intent);
			  overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			  break;
		  }
	  case 18://播放
		  {
			  Intent it = new Intent();
			  it.setClass(this, PlayActivity.class);
			  it.putExtra("FileName", msg.obj.toString());
			  it.putExtra("type", 1);
			  startActivity(it);
			  overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			  break;
		  }
	 }
	  
	 
	 
}
	/**
	 * Inner receiver that works directly on the activity's fields and views, keeping the controls
	 * and the drawing flags in step with Bluetooth links and wired-headset plug events. It is
	 * registered in InitEvent and unregistered in onDestroy.
	 */
	class HeadSetPlugListenner extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every event, of any kind, restarts the beat calculator.
			drawView.calLib.Reset();
			String action = intent.getAction();
			AudioManager mAudioManager =(AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
				if(SharedPreferencesUtil.isLog)Log.w(MainActivity.this.TAG+"ACTION_ACL_CONNECTED","ACTION_ACL_CONNECTED");
				 // A Bluetooth link matters only in microphone mode. A running recording switches
				 // to Bluetooth input, and on the live page this activity is replaced by
				 // BlueActivity.
				 if(!DataSource){
						if(drawView.isRecording )
						{
							drawView.BLEflag = 1;
							if(SharedPreferencesUtil.isLog)Log.w(TAG+"RESTART","RESTART");
						}
				        if(curView == 1)
				        {
					        Intent it = new Intent();
				            it.setClass(MainActivity.this, BlueActivity.class);
				            MainActivity.this.startActivity(it);
				            MainActivity.this.finish();
				        }
				 }
			    
			    	
			}else  if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
			{
				if(SharedPreferencesUtil.isLog)Log.w(MainActivity.this.TAG+"ACTION_ACL_DISCONNECTED","ACTION_ACL_DISCONNECTED");
			    // When a link drops, input leaves Bluetooth, SCO is switched off and recording
			    // restarts on the new input.
			    drawView.BLEflag = 0;
			    mAudioManager.stopBluetoothSco();
			    mAudioManager.setBluetoothScoOn(false);
			    drawView.restartRecord();
			}
			// Only intents that carry a "state" extra, such as the wired-headset plug broadcast,
			// reach this branch.
			if(intent.hasExtra("state"))
			{
				int BLEflag = 0;
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			    // The local BLEflag is 1 only when SCO can be used off-call and a Bluetooth
			    // headset profile is connected; it decides whether a running recording restarts on
			    // Bluetooth.
			    if (mAudioManager.isBluetoothScoAvailableOffCall() &&
			            (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET))) {
			    		 BLEflag = 1;
			    }
				// State 0 means unplugged and 1 means plugged. The default of 2 matches neither
				// branch, so a missing value changes nothing.
				if(intent.getIntExtra("state", 2) == 0){
						
					record.setVisibility(View.INVISIBLE);
					moveflag.setVisibility(View.INVISIBLE);
					stateImage.setBackgroundResource(R.drawable.howtogetprobe);
					isHeadsetOn = false;
					// Unplugged with external input: the controls are hidden, the first probe hint
					// is shown and drawing stops unless DemoMode is set, as in SetConfig.
					if(DataSource){
					   if(DemoMode){
							if(curView == 1)
							{
							    drawView.ViewEnable = true;
							    surfaceview.ViewEnable = true;
								drawView.sendHR = true;
								drawView.isPlaysound = true;
								drawView.isDemo = true;
							}
					  	}else
					  	{
							drawView.ViewEnable = false;
						    surfaceview.ViewEnable = false;
						    drawView.sendHR = false;
						    drawView.isPlaysound = false;
						  	drawView.isDemo = false;
					  	}	
				     }else
				     {
					    // Unplugged with microphone input: the controls come back, and the live
					    // page draws and sends heart rates without sound.
					    if(BLEflag == 1 && drawView.isRecording)
					    {
						    drawView.BLEflag = 1;
						    drawView.restartRecord();
					    }
					    record.setVisibility(View.VISIBLE);
					    moveflag.setVisibility(View.VISIBLE);
					    stateImage.setBackgroundColor(Color.WHITE);
					    if(DemoMode){
							if(curView == 1)
							{
							    drawView.ViewEnable = true;
							    surfaceview.ViewEnable = true;
							    drawView.sendHR = true;
							    drawView.isPlaysound = true;
							    drawView.isDemo = true;
							}
					  	}else
					  	{
					      //getfrom MIC
						    if(curView == 1)
						    {
						     drawView.ViewEnable = true;
						     surfaceview.ViewEnable = true;
						     drawView.sendHR = true;
						     drawView.isPlaysound = false;
						    }
						    drawView.isDemo = false;
					  	}
				     }
			    }else if(intent.getIntExtra("state", 2) == 1){
			    	// Plugged in: SCO is stopped and BLEflag is cleared, because the wired path
			    	// takes over.
			    	mAudioManager.stopBluetoothSco();  
				    mAudioManager.setBluetoothScoOn(false);
				    drawView.BLEflag = 0;
			    	isHeadsetOn = true;
			    	// Plugged in with external input: the controls are shown and the live page
			    	// draws with sound.
			    	if(DataSource){
			    		record.setVisibility(View.VISIBLE);
						moveflag.setVisibility(View.VISIBLE);
						stateImage.setBackgroundColor(Color.WHITE);
			    		if(DemoMode){
							if(curView == 1)
							{
							    drawView.ViewEnable = true;
								surfaceview.ViewEnable = true;
							    drawView.sendHR = true;
								drawView.isPlaysound = true;
								drawView.isDemo = true;
							}
					  	}else
					  	{
						     if(curView == 1)
						    {
							  drawView.ViewEnable = true;
							  surfaceview.ViewEnable = true;
							  drawView.sendHR = true;
							  drawView.isPlaysound = true;}
							  drawView.isDemo = false;
					  	}
			    	}else
			    	{
			    		// Plugged in with microphone input: the controls give way to the second
			    		// probe hint and drawing stops unless DemoMode is set.
			    		record.setVisibility(View.INVISIBLE);
			    		moveflag.setVisibility(View.INVISIBLE);
			    		stateImage.setBackgroundResource(R.drawable.howtogetprobe2);	
			    		if(DemoMode){
							if(curView == 1)
							{
							    drawView.ViewEnable = true;
							    surfaceview.ViewEnable = true;
							    drawView.sendHR = true;
							    drawView.isPlaysound = true;
							    drawView.isDemo = true;
							}
					  	}else
					  	{
					      drawView.ViewEnable = false;
					      surfaceview.ViewEnable = false;
					      drawView.sendHR = false;
					      drawView.isPlaysound = false;
					  	  drawView.isDemo = false;
					  	}
			    	}
			    }
			}
		}
	}	
	/**
	 * Registers the receiver and attaches every button and link listener. It must run after
	 * InitView, because every view used here comes from there.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void InitEvent()
	{
		 headsetReceiver = new HeadSetPlugListenner();  
		 IntentFilter filter =  new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);  
		 filter.addAction(Intent.ACTION_HEADSET_PLUG);
		 filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		 // This registration pairs with the unregisterReceiver call in onDestroy.
		 registerReceiver(headsetReceiver, filter); 
         
		 TimerHandler = new MyHandler(MainActivity.this);
		 /**
		  * Start or stop recording
		  */
		 record.setOnClickListener(new OnClickListener() {
			@SuppressLint({ "NewApi", "SimpleDateFormat" })
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				if(TouristMode)
				{
            		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.TouristsAlarm), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else
				{
					// When idle, a tap starts a recording; otherwise the else branch stops it.
					if(isSaving)
				    {
					   Toast toast = Toast.makeText(
						    	   getApplicationContext(),
							   getResources().getString(R.string.One_Time_Saved),Toast.LENGTH_LONG);
					   toast.setGravity(Gravity.CENTER, 0, 0);
					   toast.show();
					   // The timestamp becomes the record name given to saveRecord and the
					   // screenshot; its "\n" splits date and time onto two lines.
					   SimpleDateFormat  formatter   =   new   SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");      
					   Date   curDate   =   new   Date();//获取当前时间      
					   String   dateString   =   formatter.format(curDate); 
					   timeSave = dateString;
					   Resources res = getResources();
					   // The static background bitmaps of both views are applied just for the
					   // screenshot and replaced with transparent right afterwards.
					   Drawable drawable_HR = new BitmapDrawable(res, MySurfaceView.background);
					   Drawable drawable_Wave = new BitmapDrawable(res, WaveView.background);
					   // Nothing else happens unless saveRecord reports success, so a failed save
					   // leaves the activity idle.
					   if(drawView.saveRecord(dateString))
					   {
						   // setBackground exists only from API 16; older versions use
						   // setBackgroundDrawable.
						   if(Build.VERSION.SDK_INT  <= 15)
						    {
							   surfaceview.setBackgroundDrawable(drawable_HR);
							   drawView.setBackgroundDrawable(drawable_Wave);
						    }else
							{
							    surfaceview.setBackground(drawable_HR);
							    drawView.setBackground(drawable_Wave);
							}
						   if(Style == 1)//Adult
						   {
							 // Adult-mode screenshots get an "_A" suffix on the name.
							 ScreenShot.shoot(MainActivity.this,dateString+"_A");  
					       }else
						   {
							  ScreenShot.shoot(MainActivity.this,dateString); 
						   }
					       surfaceview.setBackgroundColor(Color.TRANSPARENT);
						   drawView.setBackgroundColor(Color.TRANSPARENT);
					       record.setBackgroundResource(R.drawable.stop);
					       isSaving = false;
					       timer = new Timer();
						   // Ticks every 100 ms on the Timer's own thread, starting at once, so
						   // the first label is 00:00.1.
						   timer.schedule(new TimerTask() {
							   int ms = 0;
							   int s  = 0;
							   int m  = 0;
							   String label;
							   @Override
							   public void run() {
								   // After n ticks, ms is n mod 10, s is (n/10) mod 60 and m is
								   // n/600. Example: 754 ticks gives 01:15.4.
								   ms++;
								   if(ms >= 10){
									   ms = 0;
									   s++;
									   if(s >= 60)
									   {
										   s = 0;
										   m++;
									   }
								 }
								 // Pads seconds and minutes with a leading zero when they are
								 // below 10, so the labels keep the form mm:ss.t.
								 if(s > 9)
								 {
									 if(m > 9)
										 label = m+":"+s+"."+ms;
									 else
										 label = "0"+m+":"+s+"."+ms;
								 }else
								     if(m > 9)
								    	 label = m+":"+"0"+s+"."+ms;
								     else label = "0"+m+":"+"0"+s+"."+ms;
								 // Tick 1200 produces exactly "02:00.0", which ends the recording
								 // through message -11 instead of a label update.
								 if(label.equals("02:00.0"))
								 {
									 timer.cancel();
									 isSaving = true;
									 Message msg = new Message();
									 msg.what = -11;
									 timeLength = label;
									 TimerHandler.sendMessage(msg);
								 }else
					               {
						        		 Bundle bundle = new Bundle();
						        		 Message msg = new Message();
						        		 msg.what = 0;
						        		 bundle.putString("label", label);
						        		 timeLength = label;
						        		 msg.setData(bundle);
						        		 TimerHandler.sendMessage(msg);
					                }
							   		}
						    	  }, 0, 100);
					 }
				}else
				{//stop
					// A manual stop: the timer is cancelled before the wave recorder stops, and
					// the saved list is refreshed to show the new record.
					timeLabel.setText("");
					timer.cancel();
		            drawView.stopRecord();
		            record.setBackgroundResource(R.drawable.record);
					isSaving = true;
					dataListView.adapter.notifyDataSetChanged();
					timeLabel.setText("");
					timeLabel.setText("");
				}
			  }
			}
			 
		});
		 
		 moveflag.setOnClickListener(new OnClickListener() 
		 {
			@Override
			public void onClick(View v) 
			{
				// The moveAnim guard ignores taps until slideview has finished both legs of the
				// animation.
				if (moveAnim == false)
				{
					MainActivity.this.moveAnim = true;
					surfaceview.moveFlag = true;
					/**
					 * when move while record is going
					 */
					if(MainActivity.this.drawView.isSave && drawView.timer!=null)
					{
						synchronized (drawView.sql)
						{
							drawView.sql.addValue(drawView.sqlName,9999);
						}
					
					}
					// Slides the button 400 pixels up and to the right; slideview then brings it
					// back down.
					MainActivity.this.slideview(0, -400);
				}
			}
		 });
		 
		 Set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(isSaving == false)
		    	{
			         //Save and Stop
		            timer.cancel();
		            drawView.stopRecord();
		            record.setBackgroundResource(R.drawable.record);
		            isSaving = true;
		            Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					dataListView.adapter.notifyDataSetChanged();
					timeLabel.setText("");
				}
				// Like the tips and help links, settings first stops any recording and resets the
				// beat calculator.
				drawView.calLib.Reset();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Setting.class);
				MainActivity.this.startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			}
		});
		slidebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		// The touch listener returns false, so the event is not consumed, and any touch opens the
		// tips screen after stopping a recording.
		tips.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isSaving == false)
		    	{
			         //Save and Stop
		            timer.cancel();
		            drawView.stopRecord();
		            record.setBackgroundResource(R.drawable.record);
		            isSaving = true;
		            Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					dataListView.adapter.notifyDataSetChanged();
					timeLabel.setText("");
		    	}
				drawView.calLib.Reset();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, TipsActivity.class);
				MainActivity.this.startActivity(intent);
				return false;
			}
		});
		help.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isSaving == false)
		    	{
			         //Save and Stop
		            timer.cancel();
		            drawView.stopRecord();
		            record.setBackgroundResource(R.drawable.record);
		            isSaving = true;
		            Toast toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					dataListView.adapter.notifyDataSetChanged();
					timeLabel.setText("");
		    	}
				drawView.calLib.Reset();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, HelpActivity.class);
				MainActivity.this.startActivity(intent);
				return false;
			}
		});
		// Clears the stored name and date, so InitPreference will require first-run setup again,
		// then opens Login and closes this screen.
		BackToLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = 
						PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
				editor.putString("fuck", "");
				editor.commit();
				editor.putString("lightg", "");
				editor.commit();
				Intent it = new Intent();
				it.setClass(MainActivity.this, Login.class);
				MainActivity.this.startActivity(it);
				MainActivity.this.finish();
			}
		});
		// The two dots jump the pager to the list page and the live page; onPageSelected then does
		// the rest.
		point1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		point2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
	}
	/**
	 * Measures the screen, inflates the two pager pages and binds every view field. The page views
	 * are not attached yet.
	 */
	@SuppressLint("InflateParams") 
	private void InitView()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Swidth = metric.widthPixels;
		Sheight = metric.heightPixels; 	
		Density = metric.density;
		LayoutInflater inflater = getLayoutInflater();
		list = inflater.inflate(R.layout.list, null);
		view = inflater.inflate(R.layout.view, null);
		
		point1 = (ImageView)findViewById(R.id.point001);
		point2 = (ImageView)findViewById(R.id.point002);
		
		// The view has not been laid out at this point, so both values read here are 0.
		viewHeight = view.getHeight();
		viewWidth = view.getWidth();
		surfaceview = (MySurfaceView)view.findViewById(R.id.HR);
		// The rate view is as wide as the screen and 160 dp tall.
		surfaceview.setSize(Swidth, (int)(160*Density));
		indicator = (ImageView)view.findViewById(R.id.scrollimage);
		scrollView     = (HorizontalScrollView)view.findViewById(R.id.scroll);
		HRValue   = (TextView)view.findViewById(R.id.HRValue);
		speedLabel= (TextView)view.findViewById(R.id.HRinfo);
		drawView  = (WaveView)view.findViewById(R.id.wave);
		record    = (Button)view.findViewById(R.id.ButtonRecord);
		moveflag  = (Button)view.findViewById(R.id.MoveFlag);
		timeLabel = (TextView)view.findViewById(R.id.timelabel);
		styleText = (TextView)view.findViewById(R.id.style);
		HRtext    = (TextView)view.findViewById(R.id.Hrview);
		HRtext.setTextSize(20);
		Set       = (Button)view.findViewById(R.id.setting);
		dateText = (TextView)view.findViewById(R.id.datetext);
		stateImage=(LinearLayout)view.findViewById(R.id.layoutbutton);
		
		tips = (TextView)view.findViewById(R.id.tips);
		tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		help = (TextView)view.findViewById(R.id.Help);
		help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		ShimmerTextView tv = (ShimmerTextView) view.findViewById(R.id.shimmer_tv);
		Shimmer shimmer = new Shimmer();
		shimmer.start(tv);
		
		listView = (ListView)list.findViewById(R.id.listview);
		dataListView = new DataListView(listView,this);
		
		//Login 
		BackToLogin = (Button)list.findViewById(R.id.BackToLogin);
		// The logout button shows, with its animation, only in tourist mode.
		if(!TouristMode){
		   BackToLogin.setVisibility(View.INVISIBLE);
      	}else
      	{
      		Animation shake = AnimationUtils.loadAnimation(
      				 view.getContext(), R.anim.alpha);
      		BackToLogin.setAnimation(shake);
      	}
		titleText = (TitanicTextView) list.findViewById(R.id.titleText);
		Titanic titanic = new Titanic(); //Titanic() Effect
		titanic.start(titleText);
		slidebutton=(ImageButton)list.findViewById(R.id.slideButton);
	}
	//Init the Actionbar
	private void InitActionBar()
	{
		// The tabs are created with empty listeners and the bar is then hidden, so page changes
		// come only from the ViewPager and the dots.
		MyTabListener mtabListener = new MyTabListener();
		if(this.getActionBar()!=null){
			mActionBar = this.getActionBar();
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			Tab tab1 = mActionBar.newTab().setText("List").setTabListener(mtabListener);
			Tab tab2 = mActionBar.newTab().setText("View").setTabListener(mtabListener);
			mActionBar.addTab(tab1);
			mActionBar.addTab(tab2);
			Drawable drawable = getResources().getDrawable(R.drawable.title);
			mActionBar.setBackgroundDrawable(drawable);
			mActionBar.hide();//hide
		}
	}
	//Init the ViewPager
	private void InitViewPager()
	{
		// Page 0 is the list and page 1 is the live view, in the order they are added; curView and
		// the dots rely on this order.
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabPagerList.add(list);
		mTabPagerList.add(view);
		mViewPager.setAdapter(new MyPagerAdapter(mTabPagerList));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(0);
		mViewPager.setBackgroundColor(Color.WHITE);
		mViewPager.setPageTransformer(true, new CubeTransformer());
	}
	private class MyTabListener implements ActionBar.TabListener
	{
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
		}
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}
	}
	/**
	 * Keeps the drawing flags, the sliding menu and the dots in step with the selected page.
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener
	{
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageSelected(int position)
		{
			// Every page change clears the time label and restarts the beat calculator.
			timeLabel.setText("");
			drawView.calLib.Reset();
			int i = position;
	        // Only the selected index runs the body, and the break ends the loop after the first
	        // match.
	        for (i = 0; i < mTabPagerList.size(); i++)
	        {
	            if (i == position) {
	                mViewPager.setCurrentItem(i);
	                // Any change of page leaves the list's edit mode.
	                if(dataListView.editMode)
	                {
	                	dataListView.editMode = false;
	                	dataListView.adapter.notifyDataSetChanged();
	                }
	                if(i==1)//VIEW
	                {
	                	// The sliding menu is disabled on the live page, so horizontal swipes
	                	// there go to the pager.
	                	menu.setSlidingEnabled(false);
	                	curView = position;
	                	point1.setBackgroundResource(R.drawable.guide_dot_white); 
	                	point2.setBackgroundResource(R.drawable.guide_dot_black); 
	                	// Same source and headset table as SetConfig, applied now that curView is
	                	// 1.
	                	if(DataSource){
							if(isHeadsetOn)
							{
								if(DemoMode)
								{
								    if(curView == 1)
								    {
									    drawView.ViewEnable = true;
									    surfaceview.ViewEnable = true;
									    drawView.sendHR = true;
								        drawView.isPlaysound = true;
									    drawView.isDemo = true;
								    }
								}else
								{
									drawView.ViewEnable = true;
									surfaceview.ViewEnable = true;
									drawView.sendHR = true;
								    drawView.isPlaysound = true;
									drawView.isDemo = false;
								}
								
							}else
							{
								if(DemoMode)
								{
								    if(curView == 1)
								    {
									    drawView.ViewEnable = true;
									    surfaceview.ViewEnable = true;
									    drawView.sendHR = true;
								        drawView.isPlaysound = true;
									    drawView.isDemo = true;
								    }
								}else
								{
									drawView.ViewEnable = false;
									surfaceview.ViewEnable = false;
									drawView.sendHR = false;
								    drawView.isPlaysound = false;
									drawView.isDemo = false;
								}
							}
				     }else/***MIC Mode*******/
					     if(isHeadsetOn)
					     {
				    	  if(DemoMode)
						  {
						    if(curView == 1)
						    {
							  drawView.ViewEnable = true;
							  surfaceview.ViewEnable = true;
							  drawView.sendHR = true;
							  drawView.isPlaysound = true;
							  drawView.isDemo = true;
						    }
						  }else
						     {
							  drawView.ViewEnable = false;
							  surfaceview.ViewEnable = false;
							  drawView.sendHR = false;
							  drawView.isPlaysound = false;
							  drawView.isDemo = false;
						     }
				       }
					     else //no plug
				         {
			      	      if(DemoMode)
					      {
					        if(curView == 1)
					        {
							  drawView.ViewEnable = true;
							  surfaceview.ViewEnable = true;
							  drawView.sendHR = true;
							  drawView.isPlaysound = true;
							  drawView.isDemo = true;
					        }
					      }else
					      {
						   //getfrom MIC
						   drawView.ViewEnable = true;
						   surfaceview.ViewEnable = true;
						   drawView.sendHR = true;
						   drawView.isPlaysound = false;
						   drawView.isDemo = false;
					      }
				        }
	                }
			        else
			        {
			    	    // Leaving the live page turns the menu back on, stops any recording and
			    	    // switches off all drawing and sound.
			    	    menu.setSlidingEnabled(true);
			    	    if(isSaving == false)
					    {
				          //Save and Stop
			              timer.cancel();
			              drawView.stopRecord();
			              record.setBackgroundResource(R.drawable.record);
			              isSaving = true;
			              Toast toast = Toast.makeText(
						    		getApplicationContext(),
						    		getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				          toast.setGravity(Gravity.CENTER, 0, 0);
					      toast.show();
					      dataListView.adapter.notifyDataSetChanged();
					      timeLabel.setText("");
				      }
			
	                  curView = position;
	                  point1.setBackgroundResource(R.drawable.guide_dot_black); 
	                  point2.setBackgroundResource(R.drawable.guide_dot_white); 
			          drawView.ViewEnable = false;
			          surfaceview.ViewEnable = false;
			          drawView.sendHR = false;
				      drawView.isPlaysound = false;
					  drawView.isDemo = false;
			    }
	        break;
                }
             }
        }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here, but true is still returned to the framework.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		    // The action_settings item stops recording and opens Setting with request code 1.
		    case R.id.action_settings:
			 if(isSaving == false)
		     {
			   //Save and Stop
		       timer.cancel();
		       drawView.stopRecord();
		       record.setBackgroundResource(R.drawable.record);
		       isSaving = true;
		       Toast toast = Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
			}
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			this.startActivityForResult(intent, 1);
			break;
		}
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, so the request code does not affect routing.
		switch(resultCode) {
		case 1:
		  {
		     // Result code 1 carries the edited profile. The name and date are saved to the
		     // per-user preferences file named by USERNAME, and SetConfig reapplies everything.
		     Bundle bundle = data.getExtras();
		     this.UserName = bundle.getString("name");
		     this.BirDate = bundle.getString("Date");
		     this.DataSource = bundle.getBoolean("source");
		     this.adultMode = bundle.getBoolean("audlt");
		     this.DemoMode = bundle.getBoolean("Demo");
		     SharedPreferences SHARE = getSharedPreferences(USERNAME,Context.MODE_PRIVATE);
				boolean nick = SHARE.edit().putString("NICKNAME", this.UserName).commit();
				boolean bir =  SHARE.edit().putString("BIRDATE", this.BirDate).commit();
				if(SharedPreferencesUtil.isLog)Log.w(TAG+"SHARE","nick:"+nick+" bir:"+bir);
		     this.SetConfig();
		     this.dataListView.adapter.notifyDataSetChanged();
		     break;
		 }
		// -1 is the value of Activity.RESULT_OK, so any child that returns RESULT_OK closes this
		// activity.
		case -1:
			this.finish();
			break;
		case 5:
		    {
			{
				// Result code 5 comes from first-run setup. If both values are the text "null",
				// the activity finishes; otherwise they are stored in both preference stores and
				// InitPreference runs again.
				Bundle extrasBundle = data.getExtras();
				String Name = extrasBundle.getString("Name");
				String Date = extrasBundle.getString("date");
				if(Name.equals("null") && Date.equals("null"))
				{   this.finish();
					break;
				}
				SharedPreferences.Editor editor = 
						PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("fuck", Name);
				editor.commit();
				SharedPreferences.Editor dateEditor = 
						PreferenceManager.getDefaultSharedPreferences(this).edit();
				dateEditor.putString("lightg", Date);
				dateEditor.commit();
				//Set Default Config
				SharedPreferences SHARE = getSharedPreferences(USERNAME,Context.MODE_PRIVATE);
				boolean nick = SHARE.edit().putString("NICKNAME", Name).commit();
				boolean bir =  SHARE.edit().putString("BIRDATE", Date).commit();
				if(SharedPreferencesUtil.isLog)Log.w(TAG+"SHARE","nick:"+nick+" bir:"+bir);
				  InitPreference();
				  this.dataListView.adapter.notifyDataSetChanged();
			}
			break;
			}
		// Result code 6 reloads the preferences and reapplies the configuration.
		case 6:
			InitPreference();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// timer is null if no recording was ever started, hence the check.
		if(timer != null) timer.cancel();
		drawView.audiorecord.release();
		
		AudioManager mAudioManager =(AudioManager)getSystemService(AUDIO_SERVICE);
        mAudioManager.stopBluetoothSco();  
        mAudioManager.setBluetoothScoOn(false);
        // This undoes the registerReceiver call in InitEvent.
        unregisterReceiver(headsetReceiver);
		super.onDestroy();
	}
	
	/**
	 * Animates moveflag and then moves it for real. Example: slideview(0,-400) translates by
	 * (400,-400) over 2000 ms after a 200 ms delay; the end handler then slides back with
	 * slideview(0,400).
	 */
	public void slideview(final float fromY, final float toY) {
		float toX;
		// A move upward also moves right by the same amount, while a move downward has no
		// horizontal part.
		if(toY<0){
		   toX=-toY;
		}else{
		   toX=0;
		}
		TranslateAnimation animation = new TranslateAnimation(0, toX, fromY, toY);
		//插入器：控制动画的变化速度
		animation.setInterpolator(new AnticipateOvershootInterpolator());
		animation.setDuration(2000);// 设置动画持续时间
		animation.setStartOffset(200);//设置动画的延迟时间
		// 设置监听器
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// A TranslateAnimation only moves the drawing, so the end handler clears it and calls
			// layout() with the new top. The left edge stays the same, so only the vertical offset
			// is kept.
			public void onAnimationEnd(Animation animation) {
				int left = moveflag.getLeft();
				int top = moveflag.getTop() + (int) (toY - fromY);
				int width = moveflag.getWidth();
				int height = moveflag.getHeight();
				moveflag.clearAnimation();
				moveflag.layout(left, top, left + width, top + height);
					// After the upward leg, the frame animation starts and the reverse slide
					// begins; the downward leg finally releases moveAnim.
					if (toY < 0) {
						ImageView animationIV = (ImageView)view.findViewById(R.id.animationIV);
						AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getDrawable();
						animationDrawable.setVisible(true, true);
						//开始播放
						animationDrawable.start();
						slideview(0, -toY);
					}else
						moveAnim = false;
			}	
		});
		// 开始播放动画
		moveflag.startAnimation(animation);
	}
	/**
	 * Click Back Return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK))
		 {
			// Back has three steps in priority order: stop an active recording, then leave the
			// list's edit mode, then ask for confirmation to exit.
			if(isSaving == false)
		    {
		       timer.cancel();
		       drawView.stopRecord();
		       record.setBackgroundResource(R.drawable.record);
		       isSaving = true;
		       Toast toast = Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.File_Saved),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dataListView.adapter.notifyDataSetChanged();
				timeLabel.setText("");
				
			}else if(dataListView.editMode)
			{
				dataListView.editMode = false;
				dataListView.adapter.notifyDataSetChanged();
			}else
			 FinishOut();
		}
		return false;
	}

	
	/**
	 * Lists every installed package and checks for the exact name. Each call scans the whole
	 * package list, and the browser checks make up to three calls each time.
	 */
	private boolean isAvailable(Context context, String packageName){ 
	        final PackageManager packageManager = context.getPackageManager();//获取packagemanager 
	        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息 
	        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名 
	        //从pinfo中将包名字逐一取出，压入pName list中 
	        if(packageInfos != null){ 
	                for(int i = 0; i < packageInfos.size(); i++){ 
	                        String packName = packageInfos.get(i).packageName; 
	                        packageNames.add(packName); 
	                } 
	        } 
	        //判断packageNames中是否有目标程序的包名，有为TRUE，没有为FALSE 
	        return packageNames.contains(packageName);
	} 
	/**
	 * Returns false when the context is null or there is no active network; otherwise it returns
	 * the active network's isAvailable().
	 */
	public boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}
	/**
	 * Closes any update progress dialog, then asks for confirmation; only the OK button finishes
	 * the activity.
	 */
	public void FinishOut()
	{
		if (proDialog != null && proDialog.isShowing())
			proDialog.dismiss();
		//退出程序
		dialogBuilder = new NiftyDialogBuilder(this, R.style.dialog_untran);
		
		dialogBuilder
		.withTitle(getResources().getString(R.string.Out)+"！")
		.withTitleColor("#FFDEBF")
		.withDividerColor("#11000000")
		.withMessage(getResources().getString(R.string.Out_nor)+" ？")
		.withMessageColor("#FFDEBF")
		.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
		.isCancelableOnTouchOutside(true)
		.withDuration(700)
		.withEffect(Effectstype.Fadein)
		.withButton1Text(getResources().getString(R.string.OK))
		.withButton2Text(getResources().getString(R.string.Cancel))
		.setCustomView(R.layout.custom_view,this)
		.setButton1Click(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				MainActivity.this.finish();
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
	private String getVersionName() throws Exception
	{
		// get package manager
		PackageManager packageManager = getPackageManager();
		//return get package Information
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
		return packInfo.versionName;
	}
	/**
	 * Set to 1 only by the About dialog's update button and cleared again when the "latest"
	 * message is sent, so the startup check stays quiet.
	 */
	private int checkVersionFlag = 0;
	/**
	 * Built when the activity is constructed, so its messages run on the main thread. It dismisses
	 * proDialog before looking at the code, which means a failure code also clears the dialog.
	 */
	@SuppressLint("HandlerLeak")
	final Handler versionHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null && proDialog.isShowing())
				proDialog.dismiss();
    	    if(msg.what == 9){
    	    	// Code 9 shows the update notice, with the server URL and a file name made from
    	    	// the server's version string.
    	    	UpdateManager manager = new UpdateManager(MainActivity.this);
    	    	manager.mHashMap.put("url", LoadURL);
    	    	manager.mHashMap.put("name", "BrivaTia_"+version+".apk");
   				manager.showNoticeDialog();
    	    }else if(msg.what == 10)
				{
					Toast toast = Toast.makeText(getApplicationContext(),  getResources().getString(R.string.Current_is_latest_version),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
		}
	};
    /**
     * Posts an empty request to the version endpoint through the shared client in
     * XListViewActivity. Failures send code -10, a JSON array reply sends nothing, and a JSON
     * object reply is compared with the installed version.
     */
    public void getVersion() throws JSONException
    {
	   String url = "http://www.vendor.example/brivatia/versioncheck.php";
	   RequestParams params = new RequestParams();
	   XListViewActivity.TwitterRestClient.post(url, params, new JsonHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			if(SharedPreferencesUtil.isLog) Log.w(TAG+"onFailure","onFailure1");
			Message msg=new Message();
			msg.what = -10;
			versionHandle.sendMessage(msg);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			if(SharedPreferencesUtil.isLog)Log.w(TAG+"onFailure","onFailure2");
			Message msg=new Message();
			msg.what = -10;
			versionHandle.sendMessage(msg);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject data) {
			// getVersionName reads versionName from this package's own PackageInfo.
			String curVersion = null;
			try {
				curVersion = getVersionName();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(SharedPreferencesUtil.isLog) Log.w(TAG+"curVersion",curVersion);
			int length = data.length();
			// Only a status of 200 with a non-empty object is processed, and it must contain both
			// "version" and "url".
			if (statusCode == 200 && length != 0 ) {
			    try 
			    {   
			    	version	= data.getString("version");
			    	LoadURL	= data.getString("url");
			    	String[] curVerStr= curVersion.split("\\.");
			    	String[] loadVerStr= version.split("\\.");
			    	int curNum = 0, loadNum = 0;
			    	// Compares the two versions part by part as integers, treating missing parts
			    	// as 0, and stops at the first parts that differ. Example: installed 1.2.9
			    	// against server 1.10 gives 1 equal to 1, then 2 against 10, so an update is
			    	// offered.
			    	for (int i = 0; i < Math.max(curVerStr.length, loadVerStr.length) && curNum == loadNum; i++) {
			    		curNum = i < curVerStr.length ? Integer.parseInt(curVerStr[i]) : 0;
			    		loadNum = i < loadVerStr.length ? Integer.parseInt(loadVerStr[i]) : 0;
			    	}
			    	if(SharedPreferencesUtil.isLog)Log.w(TAG,curNum+" "+loadNum);
			    	// Equal versions such as 1.2 and 1.2.0 offer no update, and the "latest" toast
			    	// appears only for a manual check.
			    	if(loadNum>curNum)
			    	{
			    		Message msg=new Message();
		    			msg.what = 9;
		    			msg.obj = LoadURL;
		    			versionHandle.sendMessage(msg);
			    	}else if(checkVersionFlag == 1)
			    	{
			    		checkVersionFlag = 0;
			    		Message msg=new Message();
		    			msg.what = 10;
		    			versionHandle.sendMessage(msg);
			    	}
			    } catch (NumberFormatException | JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray data) {
			
		}
	});
  }
}
