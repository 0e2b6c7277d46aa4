/*
 * Shows one shared item as a web page, using the id, Time, Name and Content extras from the
 * launching intent. onCreate builds a share sheet and a comment bar from those values, then loads
 * the page into a JavaScript-enabled WebView. Each page start shows a progress dialog and
 * schedules a timer. If the page is still below 100% after 8 seconds, the timer posts message 1 to
 * mHandler, which dismisses the dialog and shows a timeout toast. The home button, the back key at
 * history start and the comment bar's back button all leave in the same way: set the result, set
 * exitflag, blank the WebView, then finish.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.socialization.QuickCommentBar;
import cn.sharesdk.socialization.Socialization;

import com.brivatia.Util.SharedPreferencesUtil;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class ListWebActivity extends Activity implements View.OnClickListener{
	
	private WebView webview;
	ProgressDialog progressDialog;
	String TAG="ListWebActivity";
	/**
	 * 0 while the activity is open; each exit path sets it to 1 so the blank page loaded on exit
	 * shows no progress dialog.
	 */
	int exitflag =0;
	private Intent it;
	private Timer timer;
	/**
	 * Base page address; the page URL is this prefix followed by id.
	 */
	String url ="http://www.share-host.example/beat/share.php?id=",id,Content,Time,Name;
	QuickCommentBar qcBar;
	/**
	 * Milliseconds from page start until the timeout message is sent.
	 */
	private long timeout = 8000;
	/**
	 * Handles the timer's what = 1 message. If progress has already reached 100 when it arrives,
	 * nothing happens.
	 */
	private Handler mHandler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1:
	            if (webview.getProgress() < 100) {
	                if (progressDialog != null && progressDialog.isShowing()) {
	                    progressDialog.dismiss();
	                    progressDialog = null;
	                }
	                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Link_Open_TimeOut),
	                        Toast.LENGTH_SHORT);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();
	            }
	            break;
	        }
	    }
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_web);
		
		ShareSDK.initSDK(this);
		ShareSDK.registerService(Socialization.class);
		
		if(getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable bd = getResources().getDrawable(R.drawable.titleuser);
            getActionBar().setBackgroundDrawable(bd);
      
            // Finds the platform action bar title view by resource name so it can be recoloured
            // and bolded; getIdentifier returns 0 when no such id exists.
            int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");  
            TextView  MyTextView  =  (TextView)findViewById(titleId);
            MyTextView.setTextColor(getResources().getColor(R.color.mainColor));
         	MyTextView.getPaint().setFakeBoldText(true); // false for off
        }
		
		Intent it  =  getIntent();
		String ID = it.getStringExtra("id");
		
		Time    = it.getStringExtra("Time");
		Name    = it.getStringExtra("Name");
		Content = it.getStringExtra("Content");
		
		// Example: ID "42" outside Chinese locales becomes "42&lang=en", which then appears in the
		// page URL and the share links. The comment topic is the bare ID, as the list reads it.
		boolean isZh = isZh();
		if(isZh){
			id = ID;
		}else{
			id = ID+"&lang=en";
		}
		
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 
		
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(getString(R.string.Share_my_baby_s_Fetus_Sounds));
		
		// Shared image path under external storage, built per user from MainActivity.USERNAME.
		oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dodo/"+MainActivity.USERNAME+"/files/ic_launcher.png");
		
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setTitleUrl("http://www.share-host.example/beat/share.php?id="+id);
	
		oks.setText(Content+"http://www.share-host.example/beat/share.php?id="+id);
		oks.setUrl("http://www.share-host.example/beat/share.php?id="+id);
		oks.setSiteUrl("http://www.share-host.example/beat/share.php?id="+id);
		
		
		qcBar = (QuickCommentBar)findViewById(R.id.QCBar);
		qcBar.setTopic(ID, Content, Time, Name);
		qcBar.getBackButton().setOnClickListener(this);
		qcBar.setOnekeyShare(oks);
			
		webview=(WebView) findViewById(R.id.ListWebview);
				
		webview.getSettings().setJavaScriptEnabled(true);
		// File access and file-URL cross access are turned off; only pages loaded by URL are
		// shown.
		webview.getSettings().setAllowFileAccess(false);  
		webview.getSettings().setAllowFileAccessFromFileURLs(false);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		webview.loadUrl(url+id);
		
		getIntent();
	    
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	    switch (item.getItemId()) {	    
	    // Home-as-up runs the same exit steps as the back key and the comment bar back button.
	    case android.R.id.home:
	    	setResult(1,it);
	    	exitflag =1;
	    	 // Replaces the current page with a near-empty document before finishing; exitflag is
	    	 // set first so its page start opens no dialog.
	    	 webview.loadData("<a></a>", "text/html", "utf-8");
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
	    }     
	    return (true);  
	}
	
	/**
	 * Back first walks the WebView history and leaves only when there is none. It returns true for
	 * the back key and false for every other key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					
		if( webview.canGoBack())
		{
			webview.goBack();
		}else{
					
			setResult(1,it);
	    	exitflag =1;
	    	 webview.loadData("<a></a>", "text/html", "utf-8");
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
			isExit = true;
		}
		return isExit;
	}
	
	public class MyWebViewClient extends WebViewClient{     
		/**
		 * Every link is loaded in this same WebView; returning true marks the navigation as
		 * handled here.
		 */
		public boolean shouldOverrideUrlLoading(WebView view,String url){     
				view.loadUrl(url);
				return true;     
		}     
			
		@Override     
		public void onPageStarted(WebView view, String url, Bitmap favicon){     
			// The null check lets consecutive page starts share one dialog. The flag check keeps
			// the dialog away during exit.
			if (progressDialog == null && exitflag==0) {
	            // in standard case YourActivity.this
	            progressDialog = new ProgressDialog(webview.getContext());
	            progressDialog.setMessage(getResources().getString(R.string.Wait_for_Data));
	            progressDialog.setCancelable(false);
	            progressDialog.show();
			}
			super.onPageStarted(view, url, favicon);

	        // The field holds only the latest timer, so later callbacks cancel that one; the task
	        // keeps its own.
	        final Timer own = timer = new Timer();
	        TimerTask tt = new TimerTask() {
	            @Override
	            public void run() {
	                if (SharedPreferencesUtil.isLog)
	                    Log.d("testTimeout", "timeout...........");
	                Message msg = new Message();
	                msg.what = 1;
	                mHandler.sendMessage(msg);
	                own.cancel();
	                own.purge();
	            }
	        };
	        
	        // The first run comes after timeout, 8000 ms. The task cancels its own timer in that
	        // run, so the 1 ms period never produces a second run.
	        timer.schedule(tt, timeout, 1);
		}     


		@Override     
		public void onPageFinished(WebView view, String url){     
			// A completed load dismisses the dialog and cancels the latest timer, so no timeout
			// toast follows.
			if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(SharedPreferencesUtil.isLog)
				Log.d("TAG", "error=" + description);
			// Shows the code and description joined by "/", for example "-2/" followed by the
			// description text. The latest timer is also cancelled, so an error does not also
			// report a timeout.
			Toast.makeText(ListWebActivity.this,
					errorCode + "/" + description, Toast.LENGTH_LONG).show();
			if (timer != null) {
                timer.cancel();
                timer.purge();
            }
		}
	}
	
	
	private boolean isZh() {
		// Compares only the language code: "zh" gives true and "en" gives false.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language.endsWith("zh");
	}
	
	@Override  
	protected void onDestroy () {  
	    // Cancels the latest timer so no timeout message is queued for a destroyed activity.
	    if (null != timer) {
	        timer.cancel();  
	        timer.purge();  
	    }
	    super.onDestroy();  
	}

	@Override
	public void onClick(View v) {
		// Only the comment bar's back button is registered here; any other view is ignored.
		if (v.equals(qcBar.getBackButton())) {
			setResult(1,it);
	    	exitflag =1;
	    	 webview.loadData("<a></a>", "text/html", "utf-8");
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	}
	
}
