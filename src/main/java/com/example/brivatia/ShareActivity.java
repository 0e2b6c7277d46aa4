/*
 * Builds and publishes a share of one recording. InitFile copies the recording's .amr file into
 * the user's share folder and loads its sample values from the database. shareBitmap draws those
 * values as a line graph over a tiled background, then saves the graph as share.jpg and a
 * header-prefixed int dump as share.data. The user can add text and an optional gallery picture,
 * and send starts an HttpMultipartPost. A message with what 10 on the static handler opens the
 * OnekeyShare dialog and closes the screen; -10 and -20 show network toasts.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brivatia.Util.BytesTransUtil;
import com.brivatia.Util.SharedPreferencesUtil;
import com.brivatia.net.HttpMultipartPost;
import com.brivatia.sql.UserDal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ShareActivity extends Activity {
	/**
	 * Link used as the share title link, text suffix, url and site url; in this class only
	 * showShare reads it.
	 */
	public static String GetURL;
	public static String Name;
	String SaveName;
	String FileInfo;
	TextView AudioText;
	String TAG = "ShareActivity";
	
	String FileName;
	/**
	 * Created in InitEvent, so each new ShareActivity replaces the previous handler; being public
	 * and static it is reachable from outside the activity.
	 */
	public static Handler handle;

	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	/**
	 * Loaded in InitOther from the private login preferences; if either value is empty, the screen
	 * is closed.
	 */
	public static String USERNAME;
	public static String PASSWORD;
	public static String url = "http://www.uploads.example/brivatia/upload.php";

	Button send;
	File file;

	ImageView shareImage;
	ImageView selectImage;

	Bitmap shareBitmap;
	Bitmap graph;
	
	float density;

	/**
	 * Set by InitFile under external storage /dodo/<MainActivity.USERNAME>/share/; pathImage and
	 * pathSelect are deleted there on each start.
	 */
	public static String pathImage;
	public static String pathAudio;
	public static String pathdata;
	public static String pathSelect;
	
	/**
	 * Sample values from the recording's database table; stays null when no table exists, which
	 * leaves dataLength at 0.
	 */
	int[] data;
	int dataLength;
	
	int pixWidth;

	static boolean selectFlag = false;
	/**
	 * Height extra from the intent; it is the bitmap height and the baseline from which samples
	 * are plotted upward.
	 */
	int pixHeight;
	int style;

	/**
	 * Set by the send button and read by showShare, so send must run before a share is shown.
	 */
	public static String Content;

	/**
	 * Recording name without .wav and with newlines turned to spaces, e.g. "a\nb.wav" becomes "a
	 * b".
	 */
	public static String LocalTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// Order matters. InitFile sets data, dataLength and pixHeight, and InitOther loads graph
		// and density, which shareBitmap needs. shareBitmap must run before InitView, which
		// displays it.
		InitFile();
		InitOther();
		shareBitmap();
		InitView();
		InitEvent();
	}

	@SuppressWarnings("deprecation")
	public void InitOther() {
		// graph is tiled across the share bitmap in shareBitmap; density scales sample values to
		// pixels there.
		graph = BitmapFactory.decodeResource(getResources(), R.drawable.graph);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;

		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Falls back to a single space when the key is absent.
		Name = share.getString("fuck", " ");
		SharedPreferences sp_login = getSharedPreferences(SHARE_LOGIN_TAG,
				Context.MODE_PRIVATE);
		USERNAME = sp_login.getString(SHARE_LOGIN_USERNAME, "");
		PASSWORD = sp_login.getString(SHARE_LOGIN_PASSWORD, "");
		// finish() does not return early, so onCreate still goes on to shareBitmap, InitView and
		// InitEvent after this toast.
		if ("".equals(USERNAME) || "".equals(PASSWORD)) {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.user_or_password_local_error),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			finish();
		}

	}

	public void InitFile() {

		File SDdir = Environment.getExternalStorageDirectory();// 获取扩展存储设备的文件目录
		String pathSD = SDdir.getPath();

		// These paths use MainActivity.USERNAME, not the USERNAME field loaded in InitOther.
		pathImage = pathSD + "/dodo/" + MainActivity.USERNAME
				+ "/share/share.jpg";
		pathSelect = pathSD + "/dodo/" + MainActivity.USERNAME
				+ "/share/shareSelect.png";
		pathAudio = pathSD + "/dodo/" + MainActivity.USERNAME
				+ "/share/share.amr";
		pathdata = pathSD + "/dodo/" + MainActivity.USERNAME
				+ "/share/share.data";

		// Old images are removed and the static selectFlag reset so an earlier share's picture is
		// not carried into this one.
		File file = new File(pathImage);
		if (file.exists())
			file.delete();

		file = new File(pathSelect);
		if (file.exists())
			file.delete();
		selectFlag = false;

		Intent intent = getIntent();
		// FileName is required; the replace calls below would throw on a missing extra.
		SaveName = intent.getStringExtra("FileName");
		style = intent.getIntExtra("type", 0);
		pixHeight = intent.getIntExtra("Height", 0);
		pixWidth = intent.getIntExtra("Width", 0);
		
		// Example: "a-b\nc:d.wav" becomes "a-b_n_c:d.wav", then "a-b_n_c_p_d.wav", then
		// "a_b_n_c_p_d.wav"; the .amr under mp3 is looked up with that name.
		FileName = SaveName.replace("\n", "_n_");
		FileName = FileName.replace(":", "_p_");
		FileName = FileName.replace("-", "_");
		
		file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/dodo/"
				+ MainActivity.USERNAME
				+ "/mp3/"
				+ FileName.replace(".wav", ".amr"));

		LocalTime = SaveName.replace(".wav","").replace("\n", " ");
		boolean copyAudio = false;
		int k = 0;
		// Tries the copy at most four times (k 0 to 3); on the fifth pass k is 4, so it shows the
		// failure toast, finishes and leaves the loop.
		while (!copyAudio) {
			if (k > 3) {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.Fail_to_open_the_share_windown),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
				break;
			}
			copyAudio = copyFile(
					Environment.getExternalStorageDirectory()
							+ File.separator + "dodo/" + MainActivity.USERNAME
							+ "/mp3/" + FileName.replace(".wav", ".amr"),
					Environment.getExternalStorageDirectory() + File.separator
							+ "dodo/" + MainActivity.USERNAME + "/share/share.amr");
			k++;
		}
		// The division is on longs before the cast, so 1500 bytes gives 1 and the label reads
		// "1.0".
		FileInfo = (float) (file.length() / 1024) + "";
		
		UserDal sql = new UserDal(this);
		// Uses different separators than FileName: "a-b\nc:d.wav" becomes table "_a_b_c_d".
		String TableName = "_" + SaveName.replace(".wav","").replace("\n", "_").replace("-","_").replace(":", "_");
		if(sql.tableIsExist(TableName)){
			data = sql.ReturnData(TableName);
			sql.closeDatabase(TableName);
			
			dataLength = data.length;
		}
	}

	public void InitView() {
		shareImage = (ImageView) findViewById(R.id.shareWaveImage);
		selectImage = (ImageView) findViewById(R.id.shareSelectImage);

		AudioText = (TextView) findViewById(R.id.shareAudioText);
		send = (Button) findViewById(R.id.share_send);

		contentText = (EditText) findViewById(R.id.shareText);

		shareImage.setImageBitmap(shareBitmap);
		// Shows the size computed in InitFile, e.g. "Share.amr    1.0 K".
		AudioText.setText("Share.amr" + "    " + FileInfo + " K");

		if (getActionBar() != null)
			getActionBar().hide();
	}

	EditText contentText;

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	public void InitEvent() {
		selectImage.setOnTouchListener(new ImageView.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// selectFlag is static; InitFile clears it for each new screen. When set, a tap
				// removes the chosen picture; otherwise it opens the gallery with request code 2. The
				// flag flips here, before any result arrives.
				if (selectFlag) {
					selectImage.setImageResource(R.drawable.icon_addpic_unfocused);
					File delete = new File(pathSelect);
					if (delete.exists())
						delete.delete();

				} else {
					ProgressDialog proDialog = ProgressDialog
							.show(ShareActivity.this,
									getResources().getString(R.string.Opening),
									getResources().getString(R.string.Opening_the_gallery),
									true, true);
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 2);// 采用ForResult打开

					proDialog.dismiss();
				}
				selectFlag = !selectFlag;
				return false;
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty box falls back to the Listen_to_my_baby string, so Content is never
				// empty after a send.
				Content = contentText.getText().toString();
				if(Content.equals("")){
					Content = getString(R.string.Listen_to_my_baby);
				}else{
					Content = contentText.getText().toString();			
				}
				
				if (SharedPreferencesUtil.isLog) {
					Log.e(TAG + "Content",Content);
				}
				
				// The task receives this activity; Content has already been stored for showShare
				// to read later.
				HttpMultipartPost out = new HttpMultipartPost(ShareActivity.this);
				out.execute();
			}
		});

		shareImage.setOnTouchListener(new ImageView.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// No extras are passed, so StandardImageXML takes ListItem 0 and shows share.jpg.
				Intent intent = new Intent();
				intent.setClass(ShareActivity.this, StandardImageXML.class);
				startActivity(intent);
				
				ShareActivity.this.overridePendingTransition(R.anim.blink,R.anim.blink); 
				return false;
			}
		});
		
		handle = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				// 10 shares and closes; 0 does nothing; -10 shows msg.obj only when a network is
				// available, otherwise Not_net; -20 always shows Not_net. Other codes are ignored.
				switch (msg.what) {
				case 10:
					showShare();
					ShareActivity.this.finish();
					ShareActivity.this.overridePendingTransition(
							R.anim.abc_fade_in, R.anim.abc_fade_out);

					break;
				case 0:

					break;
				case -10:
					if (isNetworkConnected(ShareActivity.this))
						Toast.makeText(ShareActivity.this, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ShareActivity.this,
								getResources().getString(R.string.Not_net),
								Toast.LENGTH_SHORT).show();
					break;
				case -20:
					Toast.makeText(ShareActivity.this,
							getResources().getString(R.string.Not_net),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

	}

    public void shareBitmap(){
    	
    	Resources res = this.getResources();
    	Bitmap shareMoveG = BitmapFactory.decodeResource(res, R.drawable.moveflag);
    	
		// The graph starts at x 250 and leaves 100 px after it, e.g. dataLength 1000 gives a 1350
		// px wide bitmap. pixHeight must be above zero, as createBitmap rejects a zero height.
		shareBitmap = Bitmap.createBitmap(dataLength+350,pixHeight,Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas();
		can.setBitmap(shareBitmap);
    	
    	Paint mPaint = new Paint();         
        mPaint.setColor(Color.BLUE);     
        mPaint.setStrokeWidth(2);  
        
        int tmpvalue;      
        int flagwrite = 0;  
        
        int preValue = 500;
        int AVvalue = 0;
        int AVcount = 0;      
        
        // Enough tiles to cover the width: 1350 px with a 400 px tile gives 1350/400+1 = 4 tiles,
        // 1600 px.
        int tileCount = (dataLength+350)/graph.getWidth()+1;
        
        for(int i = 0; i < tileCount ;i++)
        	can.drawBitmap(graph, graph.getWidth()*i, 0, mPaint);
           
        int i = 0;
        for(int k = 0; k < dataLength; k ++){
        	tmpvalue = data[k];
        	// Only 61 to 209 are plotted, at y = pixHeight - density*(v-60); e.g. pixHeight 600,
        	// density 2, v 140 gives 440.
        	if(tmpvalue > 60 && tmpvalue < 210){    
                AVvalue += tmpvalue ;         
                tmpvalue = pixHeight - (int) (density * (tmpvalue - 60));
                // After a gap, the first point draws a zero-length line instead of joining the
                // previous segment.
                if(flagwrite == 0){
                	flagwrite=1;         
                	preValue = tmpvalue;               
                }
                can.drawLine(i+250 - 1, preValue, i+250, tmpvalue, mPaint);           
                preValue = tmpvalue;            
                AVcount++;            
            }else if(tmpvalue == 9999){
            	can.drawBitmap(shareMoveG, i+250,10,mPaint);
            	i--;
            }else{
            	// Any other value ends the current segment.
            	flagwrite = 0;
            }
        	i++;
        }
        
        mPaint.setTextSize(30);
        // Average over plotted samples only, in integer division: a sum of 700 over 5 samples
        // prints 140.
        if(AVcount != 0){
        	AVvalue = AVvalue/AVcount;
        	can.drawText(AVvalue+"",170,50,mPaint);
        }
        can.drawText(getResources().getString(R.string.AV_HR),15,50,mPaint);
        can.drawText(SaveName.replace("\n", "  ").replace(".wav",""), 15,100,mPaint);
        can.drawText(MainActivity.WeekDay,15,150,mPaint);
        

		FileOutputStream fos;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME + "/share/share.jpg");
			if (file.exists()) {
				file.delete();
			}
			// Written to the same path as pathImage, as JPEG at quality 90.
			fos = new FileOutputStream(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME + "/share/share.jpg");
			if (null != fos) {
				shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
			
			int[] sharedata;
			if(data != null){
				// Seven header ints, then one value per ten samples. The loop keeps every sample
				// at a multiple of ten plus every 9999 value and stops when the array is full;
				// e.g. 100 samples with no 9999 give 17 ints holding data[0], data[10] … data[90].
				if(data.length>10){
					int datalength = data.length/10+7;
					sharedata = new int[datalength];
					sharedata[0] = 6582882;    
					sharedata[1] = 1;
					sharedata[2] = data.length/10;
					sharedata[3] = 1;
					sharedata[4] = 0;
					sharedata[5] = 0;
					sharedata[6] = 0;
					for(int k = 7, m = 0; k < datalength; m++){
						if(m % 10 == 0 || data[m] == 9999){
							sharedata[k] = data[m];
							k++;
						}
					}
				}else{
					// With ten samples or fewer, only data[0] is stored and the count field is 1.
					sharedata = new int[8];
					sharedata[0] = 6582882;    
					sharedata[1] = 1;
					sharedata[2] = 1;
					sharedata[3] = 1;
					sharedata[4] = 0;
					sharedata[5] = 0;
					sharedata[6] = 0;
					sharedata[7] = data[0];
				}
			}else{
				 // Without data, the single stored value is -10.
				 sharedata = new int[8];
				 sharedata[0] = 6582882;    
				 sharedata[1] = 1;
				 sharedata[2] = 1;
				 sharedata[3] = 1;
				 sharedata[4] = 0;
				 sharedata[5] = 0;
				 sharedata[6] = 0;
				 sharedata[7] = -10;
			}
			
    		FileOutputStream fos1 = new FileOutputStream(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME + "/share/share.data");
    		BytesTransUtil bytesTransUtil = BytesTransUtil.getInstance();    
    		byte[] buffer = bytesTransUtil.Ints2Bytes(sharedata);
    		fos1.write(buffer);
    		fos1.close();
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	public void showShare() {
		
		// The SDK is initialised before the OnekeyShare dialog is built.
		ShareSDK.initSDK(getApplicationContext());
		
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

		oks.setTitle(getString(R.string.Share_my_baby_s_Fetus_Sounds));

		oks.setTitleUrl(GetURL);

		oks.setImagePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/dodo/"
				+ MainActivity.USERNAME
				+ "/share/share.jpg");

		// The text is Content followed by the link on its own line.
		if (!Content.equals("")) {
			oks.setText(Content + "\n" + GetURL);
		} else {
			oks.setText(getString(R.string.Listen_to_my_baby) + "\n" + GetURL);
		}

		oks.setUrl(GetURL);
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(GetURL);
		oks.setCallback(new OneKeyShareCallback());
		oks.show(getApplicationContext());
	}

	/**
	 * All three callbacks are empty, so the outcome of a share is not acted on.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
		}

		public void onError(Platform platform, int action, Throwable t) {
		}

		public void onCancel(Platform platform, int action) {
		}
	}

	@SuppressWarnings("unused")
	public boolean copyFile(String oldPath, String newPath) {
		// Returns false when the source does not exist or any exception is thrown; the source is
		// read into one buffer the size of the file.
		boolean iscopy = true;
		try {
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[(int) oldfile.length()];
				inStream.read(buffer);
				fs.write(buffer, 0, buffer.length);
				fs.flush();
				fs.close();
				inStream.close();
			} else {
				iscopy = false;
			}
		} catch (Exception e) {
			Log.e("fail", "copy file to share fail");
			iscopy = false;
		}
		return iscopy;
	}

	/**
	 * False when the context is null or there is no active network; otherwise whether that network
	 * is available.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving uses the same fade as after a successful share.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode only; requestCode is not checked.
		switch (resultCode) {
		case RESULT_OK:
			// The picked image's file path is read from the MediaStore DATA column.
			Uri uri = data.getData();
			Cursor cursor = this.getContentResolver().query(uri, null, null,
					null, null);
			cursor.moveToFirst();
			String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			try {
				// The first pass only reads the dimensions; the stream is reopened because that
				// pass consumed it.
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(new File(imgPath)));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, opts);
				bis.close();
				// Smallest power-of-two shift that brings both sides to at most 1000: 3000x2000
				// needs shift 2 (750x500), so inSampleSize is 4.
				int scale = 0;
				while ((opts.outWidth >> scale > 1000)
						|| (opts.outHeight >> scale > 1000)) {
					scale++;
				}
				BufferedInputStream bis2 = new BufferedInputStream(
						new FileInputStream(new File(imgPath)));
				opts.inSampleSize = (int) Math.pow(2.0D, scale);
				opts.inJustDecodeBounds = false;

				Bitmap bth = BitmapFactory.decodeStream(bis2, null, opts);
				bis2.close();
				selectImage.setImageBitmap(bth);

				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/dodo/"
						+ MainActivity.USERNAME + "/share/shareSelect.png");
				if (file.exists()) {
					file.delete();
				}
				// Written under the name shareSelect.png in JPEG format at quality 60.
				FileOutputStream fos = new FileOutputStream(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/dodo/"
						+ MainActivity.USERNAME + "/share/shareSelect.png");
				if (null != fos) {
					bth.compress(Bitmap.CompressFormat.JPEG, 60, fos);
					fos.flush();
					fos.close();
				}
				break;
			} catch (IOException e) {
				// Read or write errors are rethrown as an unchecked exception.
				throw new IllegalStateException("Failed to image read ");
			}
		// The tap that opened the picker set selectFlag to true; clearing it here makes the next
		// tap open the gallery again. Other result codes leave it unchanged.
		case RESULT_CANCELED:
			selectFlag = false;
			break;
		}
	}
}
