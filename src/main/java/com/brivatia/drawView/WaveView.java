/*
 * Captures 8000 Hz mono 16-bit audio from the microphone (or from built-in demo samples) and
 * passes each sample to an FBRLOBJ instance for beat detection. It draws a scrolling waveform with
 * a heart icon and reports heart rate to MainActivity through a Handler. Three threads share the
 * object's fields: RecordThread reads audio, builds one min/max column per 80 samples into inBuf
 * and writes samples to a file while isSave is set; MyThread snapshots inBuf and draws about every
 * 25 ms; HRCalThread polls beatRate every 100 ms and averages it. Surface creation starts the
 * threads and surface destruction stops them. saveRecord must succeed before stopRecord, which
 * hands the file to PcmToAmrThread for conversion.
 */
package com.brivatia.drawView;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.Pcm2Wav;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotix.FBRLib.FBRLOBJ;
import com.brivatia.Util.Demo;
import com.brivatia.Util.SharedPreferencesUtil;
import com.brivatia.niftydialogeffects.util.Effectstype;
import com.brivatia.sql.UserDal;
import com.brivatia.widget.NiftyDialogBuilder;
import com.example.brivatia.MainActivity;
import com.example.brivatia.R;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

public class WaveView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Table name built by saveRecord; the save timer and stopRecord's closeDatabase both use it.
	 */
	public String sqlName;
	ProgressDialog progressDialog;
	TextView RecordTimer;

	//影像顯示
	public byte Style;
	/**
	 * Gates both sample processing in RecordThread and waveform drawing in MyThread; while false,
	 * columns are cleared and beatRate is held at -20.
	 */
	public boolean ViewEnable = false;   
	//
	String TAG = "WaveView";            

	// 錄音檔取名
	String SaveName;
	public String storagePath;
	//db
	public UserDal sql;

	// 執行緒
	public Timer timer;
	Thread mThread;
    RecordThread recordThread;
    HRCalThread HRCal;
	BlockingQueue<short[]> recordQueue;

	/**
	 * Each loop polls its flag; to stop a thread, callers clear the flag and spin until the thread
	 * exits.
	 */
	public volatile boolean isRecording = true;        //是否正在錄音
	public volatile boolean isDraw = false;            //是否正在繪圖
	public volatile boolean isCalHR = true;            //是否正在計算心跳
	/**
	 * Read by the record loop under the WaveView lock and by the save timer task, so clearing it
	 * stops both writers.
	 */
	public boolean isSave = false;
	public boolean sendHR = false;
	public boolean isDemo = false;
	public boolean isBig;
	public boolean isPlaysound;
	boolean beatShow = true;

	/**
	 * Incremented by the draw thread and read and reset by the record thread to drive automatic
	 * scaling.
	 */
	int UpMaxCount = 0;
	int DownMinCount = 0;
	int drawCount = 0;
	int avgHR;
	/**
	 * Starts outside the 61..209 range that HRCalThread accepts, so no reading is reported before
	 * the library gives one.
	 */
	int beatRate = -20;
	/**
	 * Static read position in DemoBuf, shared by every instance; it wraps to 0 at the end of the
	 * array.
	 */
	static int demoy = 0;
	int beatflag = 0;
	int dipHRbeat_x;
	int dipHRbeat_y;
	int dipHRbeat_bx;
	int dipHRbeat_by;
	int DownScreen;
	int DemoLength=0;

	static int flagJump = 0;

	/**
	 * Divisor from sample amplitude to pixels. The constructor sets it to 100 / Density, and the
	 * record loop moves it in steps of 10 within 100..650.
	 */
	short dataScale =100;
	short firstScale =100;

    public int BLEflag=0;

	/**
	 * Vertical layout is defined on a 190-unit height that is multiplied by this factor; set in
	 * surfaceCreated.
	 */
	float heightScale;
	float thisHeight;
	int thisWidth;
	short BaseLine;
	short MaxDoor;
	short MinDoor;


	/**
	 * FBRLCal and calLib refer to the same library object.
	 */
	public FBRLOBJ FBRLCal;
	public FBRLOBJ calLib;

	// 畫布資料
	Paint mPaint;
	Paint wPaint;
    Rect rect;
	SurfaceView sfv;
    SurfaceHolder holder = getHolder();
    /**
     * Every frame is drawn both to the screen and into this bitmap, so it holds a copy of the
     * latest frame.
     */
    public static Bitmap background;

	// 圖示
	public static Bitmap graph_b;
	public static Bitmap graph_s;

	/**
	 * inBuf is the column snapshot published by RecordThread under its lock; drawBuf is the draw
	 * thread's copy; HRBuf holds up to five accepted heart-rate readings.
	 */
	ArrayList<DataBuf> inBuf = new ArrayList<DataBuf>();
	ArrayList<DataBuf> drawBuf = new ArrayList<DataBuf>();
	ArrayList<Integer> HRBuf = new ArrayList<Integer>();

	// -------------------初始化設定 -------------------

	Context context;
	AudioManager mAudioManager;

	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Minimum buffer size in bytes; RecordThread halves it to get a sample count.
	 */
	int recBufSize;
    public AudioRecord audiorecord;
	DataOutputStream dos;

	/**
	 * Set by recHandle; HRCalThread sends messages 14 and 15 here, so it must be set before the
	 * threads start.
	 */
	public MyHandler handle;

	@SuppressLint("HandlerLeak")
	Handler handleOK = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				 Toast toast = Toast.makeText(context,context.getResources().getString(R.string.Save_successful),
				 Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
				 

			} else if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				Toast.makeText(context, context.getResources().getString(R.string.FileError),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	NiftyDialogBuilder dialogBuilder;

	/**
	 * Creates the AudioRecord at construction. When it reports STATE_UNINITIALIZED, a dialog that
	 * cannot be cancelled explains that recording is not permitted, and construction carries on.
	 * It also loads the icons, demo samples and database, initialises the library with 0 and sets
	 * dataScale, so a density of 2 gives 50.
	 */
	public  WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder.addCallback(this);
		this.context = context.getApplicationContext();
		recBufSize = AudioRecord.getMinBufferSize(8000,
				channelConfiguration, audioEncoding);
		audiorecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
				channelConfiguration, audioEncoding, recBufSize);
	
		if (audiorecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			dialogBuilder = new NiftyDialogBuilder(context,
					R.style.dialog_untran);
			dialogBuilder
					.withTitle(
							context.getResources().getString(R.string.app_name))
					.withTitleColor("#FFDEBF")
					.withDividerColor("#11000000")
					.withMessage(
							context.getResources().getString(
									R.string.Recording_without_permission))
					.withMessageColor("#FFDEBF")
					.withIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.isCancelableOnTouchOutside(false).isCancelable(false)
					.withDuration(700).withEffect(Effectstype.Shake)
					.withButton1Text(context.getResources().getString(R.string.OK))
					.setCustomView(R.layout.custom_view, context)
					.setButton1Click(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
						}
					}).show();
		} 
		if (SharedPreferencesUtil.isLog) {
			Log.e(TAG, "start now!!!");
		}

		mPaint = new Paint();
		wPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		wPaint.setColor(Color.WHITE);
		Resources res = context.getResources();
		graph_b = BitmapFactory.decodeResource(res, R.drawable.heartbig);
		graph_s = BitmapFactory.decodeResource(res, R.drawable.heartsml);
		this.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Demo demo = new Demo();
		DemoBuf = demo.getDemoData();
		sql=new UserDal(context);
		FBRLCal=new FBRLOBJ();
		calLib = FBRLCal;
		calLib.Init((byte) 0);
		dataScale = (short) (100 / MainActivity.Density);
	}

	public void recQueue(BlockingQueue<short[]> queue) {
		recordQueue = queue;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		thisHeight = this.getHeight();
		thisWidth = this.getWidth();
		// Layout from the view size: a 570 px tall view gives heightScale 3, BaseLine 450, MaxDoor
		// 150 and MinDoor 45, all in pixels from the top.
		heightScale = thisHeight / 190f;
		BaseLine = (short) (heightScale * 150);
		MaxDoor = (short) (heightScale * 50); // 波峰門檻值
		MinDoor = (short) (heightScale * 15); // 波谷門檻值
		// Threshold for too many short columns: twice the view width.
		DownScreen=thisWidth*2;
		background = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		dipHRbeat_x = (int) (heightScale * 20); // -定位心跳圖示<1>
		dipHRbeat_y = (int) (heightScale * 20); //
		dipHRbeat_bx = (int) (heightScale * 15); // -定位心跳圖示<2>
		dipHRbeat_by = (int) (heightScale * 25); //

		// New threads are started only when none exist yet or the previous draw thread has ended;
		// only mThread's state is checked.
		if (mThread != null) {
			if (!mThread.isAlive()) {
				mThread = new Thread(new MyThread());
				recordThread = new RecordThread(audiorecord, recBufSize);
				HRCal = new HRCalThread();
				rect = new Rect(0, 0, thisWidth, (int) thisHeight);
				isRecording = true;
				isCalHR = true;
				isDraw = true;
				mThread.start();
				recordThread.start();
				HRCal.start();
				
			}
		} else {
			mThread = new Thread(new MyThread());
			recordThread = new RecordThread(audiorecord, recBufSize);
			HRCal = new HRCalThread();
			rect = new Rect(0, 0, thisWidth, (int) thisHeight);
			isRecording = true;
			isCalHR = true;
			isDraw = true;
			mThread.start();
			recordThread.start();
			HRCal.start();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the threads in the order draw, heart rate, recording, spinning until each has
		// exited. The draw thread must finish before this callback returns, because the surface is
		// released afterward. The calling thread stays blocked while it spins.
		isDraw = false;
		while (mThread.isAlive()) {
		}
		isCalHR = false;
		while (HRCal.isAlive()) {
		}
		isRecording = false;
		while (recordThread.isAlive()) {
		}
		calLib.Reset();
	}

	/**
	 * Builds the file name from dateTime, so "12:30" becomes "12_p_30". The table name uses "_"
	 * for every replaced character and gets a leading underscore, giving "_12_30". Any existing
	 * file is deleted. Returns false if external storage is not mounted or the sound directory is
	 * missing; the directory is not created here. An IOException becomes an IllegalStateException.
	 */
	public boolean saveRecord(String dateTime) {
		SaveName = dateTime.replace("\n", "_n_").replace(":", "_p_")
				.replace("-", "_");
		file = new File(this.storagePath + "/dodo/"+MainActivity.USERNAME +"/sound/" + SaveName
				+ ".wav");

		if (file.exists()) {
			file.delete();
		}
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) == false) {
				Toast.makeText(context,
						context.getResources().getString(R.string.Not_SD),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			File soundDir = new File(storagePath + "/dodo/"+MainActivity.USERNAME +"/sound/");
			if (!soundDir.exists()) {
				Toast.makeText(context,
						context.getResources().getString(R.string.FileError),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			file.createNewFile();
			OutputStream os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			sqlName = "_"
					+ dateTime.replace("\n", "_").replace("-", "_")
							.replace(":", "_");

			sql.createTable(sqlName);
			isSave = true;
			
			// Starts at once and repeats every 98 ms, writing the current avgHR to the table while
			// isSave is set; sql is locked around each write.
			timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(isSave){
					synchronized (sql) {
						sql.addValue(sqlName, avgHR);
					}}
				}
			}, 0, 98L);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to create "
					+ file.toString());
		}
		return true;
	}

	/**
	 * Requires a prior successful saveRecord, because dos, timer and sqlName come from it. The
	 * progress dialog shown here is dismissed by handleOK when conversion ends. The converter
	 * reads the raw sample file in sound/ and writes into mp3/, and wav2amr then adds an .amr
	 * beside that output.
	 */
	public void stopRecord() {

		try {
			// isSave is cleared before the stream is closed and the timer is cancelled. This stops
			// the record loop and the timer task from writing; the record loop writes under the
			// same lock, so the stream is never closed in the middle of a write.
			synchronized (this) {
				isSave = false;
				dos.close();
			}
			timer.cancel();			
			progressDialog = new ProgressDialog(this.getContext());
			progressDialog.setMessage(context.getResources().getString(R.string.Wait_for_Save));
			progressDialog.setCancelable(false);
			progressDialog.show();
			sql.closeDatabase(sqlName);

			PcmToAmrThread converter = new PcmToAmrThread(storagePath + "/dodo/"+MainActivity.USERNAME +"/sound/"
					+ SaveName + ".wav", storagePath + File.separator+"dodo/"+MainActivity.USERNAME +"/mp3/"
					+SaveName + ".wav");
			
			
			converter.start();

		} catch (IOException e) {
			throw new IllegalStateException("Failed to close ");
		}
	}

	@SuppressWarnings("deprecation")
	public void restartRecord() {
		calLib.Reset();

		isDraw = false;
		if (mThread != null)
			while (mThread.isAlive()) {
			}
		isCalHR = false;

		if (HRCal != null)
			while (HRCal.isAlive()) {
			}
		isRecording = false;

		if (recordThread != null)
			while (recordThread.isAlive()) {
			}

		mThread = new Thread(new MyThread());
		recordThread = new RecordThread(audiorecord, recBufSize);
		HRCal = new HRCalThread();

		isRecording = true;
		isCalHR = true;
		isDraw = true;
		mThread.start();
		recordThread.start();
		HRCal.start();
		if (SharedPreferencesUtil.isLog) {
			Log.w(TAG, "RESTART NOW");
		}
	}

	public void recHandle(MainActivity home) {
		this.handle = new MyHandler(home);
	}

	/**
	 * Holds the activity weakly, so pending messages do not keep it alive; messages are dropped
	 * once it has been collected.
	 */
	public static class MyHandler extends Handler {
		public WeakReference<MainActivity> mActivity;

		MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.handleMessage(msg);
			}
		}
	}

	//--------------畫圖格式計算所需資料--------------
	public class DataBuf {
		private short max;
		private short min;

		public void setData(short Max, short Min) {
			this.max = Max;
			this.min = Min;
		}

		public short getDataMax() {
			return this.max;
		}

		public short getDataMin() {
			return this.min;
		}
	}

	//--------------Thread And Runnable--------------
	class MyThread implements Runnable {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// Each pass copies inBuf only when it is non-empty, so the last frame stays drawn. The
			// clone copies the list but shares its DataBuf objects.
			while (isDraw) {
				synchronized (inBuf) {
					if (inBuf.size() != 0) {
						drawBuf = (ArrayList<DataBuf>) inBuf.clone();
					}
				}

				Canvas can = new Canvas();
				can.setBitmap(background);
				// lockCanvas can return null; the frame is then skipped but the thread still
				// sleeps.
				Canvas canvas = holder.lockCanvas(rect);
				if (canvas != null) {
					canvas.drawColor(Color.WHITE);
					canvas.drawLine(0, BaseLine, thisWidth, BaseLine, mPaint);
					can.drawColor(Color.WHITE);
					can.drawLine(0, BaseLine, thisWidth, BaseLine, mPaint);
					if (ViewEnable) {			
						for (int i = 0, l = drawBuf.size(); i < l; i++) {
							DataBuf column = drawBuf.get(i);

							// Columns taller than MaxDoor or shorter than MinDoor are counted for
							// auto-scaling. The same columns are recounted on every frame, so the
							// counts grow with time as well as with amplitude.
							if ((column.min - column.max) >= MaxDoor) {
								UpMaxCount++;
							} else if ((column.min - column.max) <= MinDoor) {
								DownMinCount++;
							}
							drawCount++;
							// Column i is drawn at x = i, from the baseline up to max and from min
							// down to the baseline.
							canvas.drawLine(i, BaseLine, i, column.getDataMax(),
									mPaint);
							canvas.drawLine(i, column.getDataMin(), i, BaseLine,
									mPaint);

							can.drawLine(i, BaseLine, i, column.getDataMax(),
									mPaint);
							can.drawLine(i, column.getDataMin(), i, BaseLine,
									mPaint);
						}

						// The large heart is shown while the library reports a pulse, otherwise
						// the small one at a slightly different offset.
						beatShow = calLib.GetBeatPulse();
						
						if (beatShow) {
								canvas.drawBitmap(graph_b, dipHRbeat_bx,
										BaseLine - dipHRbeat_by, mPaint);
								can.drawBitmap(graph_b, dipHRbeat_bx,
										BaseLine - dipHRbeat_by, mPaint);
						} else {
								canvas.drawBitmap(graph_s, dipHRbeat_x,
										BaseLine - dipHRbeat_y, mPaint);
								can.drawBitmap(graph_s, dipHRbeat_x,
										BaseLine - dipHRbeat_y, mPaint);
						}

					} 

					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}

				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					System.out.println("线程被中断休眠");
				}
			}
		}
	}

	class RecordThread extends Thread {

		private int sleepTime;
		
	    private int recBufSize;
		private int readLength;
		private AudioRecord audioRecord;
		private AudioTrack audioTrack;
		private ArrayList<DataBuf> dataBuf = new ArrayList<DataBuf>();
		private BroadcastReceiver scoReceiver;

		public RecordThread(AudioRecord audioRecord, int recBufSize) {
			this.audioRecord = audioRecord;
			this.recBufSize = recBufSize;
			// recBufSize is in bytes, so half of it is the sample count. At 512 samples or more,
			// reads take 512 samples (64 ms at 8000 Hz) and sleep 57 ms. Between 145 and 511, e.g.
			// 320 samples, the loop gets 8000 / 320 = 25 reads per second and sleeps 1000 / 25 − 8
			// = 32 ms. Otherwise readLength stays 0 and the sleep is 10 ms.
			if ((this.recBufSize / 2) >= 512) {
				this.readLength = 512;
				this.sleepTime = 57;
			} else if ((this.recBufSize / 2) >= 145) {   
				this.readLength = (this.recBufSize / 2);
				int readsPerSecond=8000 / this.readLength;
				this.sleepTime = (1000 / readsPerSecond)-8; 
			} else {
				this.sleepTime = 10; 
			}
			// Playback track with three times the record buffer size.
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, recBufSize * 3,
					AudioTrack.MODE_STREAM);	
		}

		@SuppressWarnings("unchecked")
		public void run() {
			try {
				BluetoothAdapter mBluetoothAdapter;
				String source=null;
				short[] buffer = new short[this.readLength];
				mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// The Bluetooth SCO route is tried only when an adapter is enabled, BLEflag is 1,
				// SCO is available off call and the "ff" preference equals the MIC_Sensor string.
				// Every other case starts recording at once.
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()&&(BLEflag==1)) {
					SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
					source=sharedPreferences.getString("ff", " ");
					if (SharedPreferencesUtil.isLog) {
						Log.w(TAG,"restart");
					}
					if(mAudioManager.isBluetoothScoAvailableOffCall()&&(source.equals(" ")==false)){
						if(source.equals(context.getResources().getString(R.string.MIC_Sensor))){;			    
							mAudioManager.setBluetoothScoOn(true);
							mAudioManager.startBluetoothSco(); 
							if (SharedPreferencesUtil.isLog) {
								Log.w(TAG,"startBluetoothSco");
							}
							if (SharedPreferencesUtil.isLog) {
								Log.w(TAG," "+mAudioManager.isBluetoothScoOn());
							}
							// SCO 尚未連線時，等待連線後再開始錄音
							if(mAudioManager.isBluetoothScoOn()==false){
								context.registerReceiver(scoReceiver = new BroadcastReceiver() {
									@Override
									public void onReceive(Context context, Intent intent) {
										// Runs on the main thread. Each non-connected state update
										// sleeps 1 s there and asks for SCO again while BLEflag is
										// 1; recording starts only once SCO reports connected.
										int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);  
										if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {  
											if (SharedPreferencesUtil.isLog) {
												Log.w(TAG,"startBluetoothSco 1");
											}
											mAudioManager.setBluetoothScoOn(true);  
											audioRecord.startRecording();
											context.unregisterReceiver(this);  
											scoReceiver = null;
										}
										else
										{
											try {
												sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (SharedPreferencesUtil.isLog) {
												Log.w(TAG,"startBluetoothSco 2");
											}
											
											if(BLEflag==1){
											mAudioManager.setBluetoothScoOn(true);
											mAudioManager.startBluetoothSco(); 
											}
										}
									}	
								}, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)); 
							}else{
								audioRecord.startRecording();
							}
						}else{
							audioRecord.startRecording();	
						}
					}else{
						audioRecord.startRecording();
					}
				}else{
					audioRecord.startRecording();
				}
				audioTrack.play();
				while (isRecording) {
					short Max = 0;
					short Min = 0;
					int bufferReadResult = audioRecord.read(buffer, 0, readLength);
					
					short[] play;
					int playLength;
					// In demo mode, the samples read are replaced by the same number of samples
					// taken in turn from DemoBuf.
					if (isDemo) {
						buffer = new short[bufferReadResult];
						for (int i = 0; i < bufferReadResult; i++) {
							if (demoy >= DemoBuf.length) {
								demoy = 0;
							} 
							buffer[i] = DemoBuf[demoy];
							demoy++;
						}
						audioTrack.setStereoVolume(1.0f, 1.0f);
						play= new short[bufferReadResult];
						System.arraycopy(buffer, 0, play, 0, bufferReadResult);
						playLength=bufferReadResult;
						DemoLength+=1;
					}else{
						 play= new short[bufferReadResult];
						 System.arraycopy(buffer, 0, play, 0, bufferReadResult);
						 // Live input is played on the left channel only, while demo playback uses
						 // both. The track is written while isPlaysound or isDemo is set.
						 audioTrack.setStereoVolume(1.0f, 0.0f);
						 playLength=bufferReadResult;
					}
					if (ViewEnable) {
						
						for(int i=0,j=play.length;i<j;i++){
							calLib.Running(play[i]);
						}

						// HRCalThread polls beatRate. When ViewEnable is off it is held at -20,
						// which falls outside the accepted range.
						beatRate = calLib.GetBeatRate();
					
						//---------寫出資料-------
						synchronized (WaveView.this) {
							if (isSave) {
								for (int i = 0; i < playLength; i++) {
									dos.writeShort(play[i]);
								}
							}
						}
						if(isPlaysound|isDemo)
							 audioTrack.write(play, 0, playLength);
						// One column per 80 samples (10 ms at 8000 Hz); 512 samples give 6
						// columns, and the last 32 samples are not drawn.
						int countLength = playLength / 80;
						short i1 = 0;
						short k = 0;
						while (i1 < countLength) {
							DataBuf inData = new DataBuf();
							// ------大小設定-----
							short max = 0;
							// min starts at 1000, so only samples below 1000 set it. Because of
							// the else-if, a sample that raises max is not tested against min. Max
							// stays 0 when no sample is positive.
							short min = 1000;// 要比較用
							Max = 0;
							Min = 0;

							for (short j = k; j < (k + 80); j++) {

								if (buffer[j] > max) {
									max = buffer[j];
									Max = max;
								} else if (buffer[j] < min) {
									min = buffer[j];
									Min = min;
								}
							}
							// Turns the column's largest sample into a screen y above BaseLine.
							// With a 380 px tall view, heightScale is 2 and BaseLine is 300, so a
							// peak of 5000 at dataScale 100 lands at y = 300 - 50 = 250.
							Max = (short) (BaseLine - (Max / dataScale));
							// Mirrors Max below the baseline: with BaseLine 300 and dataScale 100,
							// a trough of -3000 lands at y = 330.
							Min = (short) ((-Min / dataScale) + BaseLine);
							inData.setData(Max, Min);

							// Keeps about thisWidth − 50 columns, dropping the oldest first, so
							// the trace scrolls left.
							if (dataBuf.size() > (thisWidth - 50)) {
								dataBuf.remove(0);
							}
							dataBuf.add(inData);
							i1++;
							k += 80;
						}

						// 依據資料大小動態調整資料比例
						if (UpMaxCount > (thisWidth / 4)) { // 判斷超過最大門檻值的資料是否超過螢幕寬度1/4
							if (dataScale < 650) {
								dataScale += 10;
							}
							
							UpMaxCount = 0;
							DownMinCount = 0;
						}
						
						if ((DownMinCount > DownScreen)) { // 判斷低於最小門檻值的資料是否超過螢幕寬度兩倍
							if (dataScale > 100) {
								dataScale -= 10;
							}
							
							UpMaxCount = 0;
							DownMinCount = 0;
						}
						// Counters also reset once the draw count reaches the number of published
						// columns.
						if (drawCount >= inBuf.size()) {
							UpMaxCount = 0;
							DownMinCount = 0;
							drawCount = 0;

						}

						synchronized (inBuf) {
							// Publishes a shallow copy, so later changes to dataBuf do not change
							// the list the draw thread reads.
							inBuf = (ArrayList<DataBuf>) dataBuf.clone();
						}

					} else {
						if (dataBuf.size() != 0) {
							dataBuf.clear();
						}
						beatRate = -20;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						System.out.println("线程被中断休眠");
					}

				}
				// Normal exit stops and releases both audio objects; after any Throwable, only the
				// track is released.
				audioRecord.stop();
				audioTrack.stop();
				audioTrack.release();
			} catch (Throwable e) {
				// 任何錯誤皆結束錄音執行緒
				audioTrack.release();
			}
			// A receiver still waiting for SCO ends with this thread. It is removed on the main
			// thread, where it runs.
			handleOK.post(new Runnable() {
				@Override
				public void run() {
					if (scoReceiver != null)
						context.unregisterReceiver(scoReceiver);
				}
			});
		}
	}

	class HRCalThread extends Thread {
		public HRCalThread() {
		}

		/**
		 * Each 100 ms a reading in 61..209 is sent as message 14 and kept in HRBuf, which holds
		 * the last five. The average uses integer division, so 71, 72, 72, 72, 72 gives 359 / 5 =
		 * 71; with fewer than five readings it is -10. A reading out of range clears HRBuf, sends
		 * -55 as message 14 and sets the average to -10.
		 */
		public void run() {
			try {
				int HRvalueSum;
				while (isCalHR) {
					HRvalueSum=0;
					int hr = beatRate;
					if (((hr>60) &&(hr<210))) {
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 14;
						b.putInt("value", hr);
						m.setData(b);
						handle.sendMessage(m);
						if (HRBuf.size() < 5) {
							HRBuf.add(hr);
						} else {
							HRBuf.remove(0);
							HRBuf.add(hr);
						}
						if (HRBuf.size() == 5) {
							for (int i = 0, j = HRBuf.size(); i < j; i++) {
								HRvalueSum += HRBuf.get(i);
							}
							HRvalueSum = HRvalueSum / 5;
						} else {
							HRvalueSum = -10;
						}
					} else {
						HRBuf.clear();
						HRvalueSum = -10;
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 14;
						b.putInt("value", -55);
						m.setData(b);
						handle.sendMessage(m);
					}

					// Message 15 carries the averaged value only while sendHR is set.
					if (sendHR) {
						Bundle b = new Bundle();
						Message m = new Message();
						m.what = 15;
						b.putInt("value", HRvalueSum);
						m.setData(b);
						handle.sendMessage(m);
					}
					// The save timer writes avgHR, which is this averaged value and not the raw
					// reading.
					avgHR=HRvalueSum;						
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						System.out.println("线程被中断休眠");
					}
				}
			} catch (Throwable e) {
				// 任何錯誤皆結束心跳計算執行緒
			}
		}
	}

	/**
	 * Failures are only logged, so PcmToAmrThread still goes on to wav2amr.
	 */
	public void pcm2wav(String pcmFilePath, String wavFilePath) {

		Pcm2Wav tool = new Pcm2Wav();
		try {
			tool.convertAudioFiles(pcmFilePath, wavFilePath);
		} catch (Exception e) {
			Log.e(TAG + "PcmToWav",
					"pcm failed to convert into wav File:" + e.getMessage());
		}

	}

	File file;
	/**
	 * Feeds the file at path through AmrInputStream, writing after the header into a file named by
	 * replacing ".wav" with ".amr". Message 0 is sent to handleOK before the streams are closed.
	 */
	public void wav2amr(String path) throws IOException {
		InputStream inStream = new FileInputStream(path);
		AmrInputStream aStream = new AmrInputStream(inStream);
		File file = new File(path.replace(".wav", ".amr"));
		file.createNewFile();
		OutputStream out = new FileOutputStream(file);
		
		
		byte[] buffer = new byte[1024];
		int len;
		// AMR 檔頭 "#!AMR\n"
		out.write(0x23);
		out.write(0x21);
		out.write(0x41);
		out.write(0x4D);
		out.write(0x52);
		out.write(0x0A);

		// read answers 0 while the encoder has no frame ready; only -1 ends the stream.
		while ((len = aStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		
		Message msg=new Message();
		msg.what=0;
		handleOK.sendMessage(msg);
		out.close();
		aStream.close();
		
	}

	class PcmToAmrThread extends Thread {

		String pcmFilePath;
		String wavFilePath;

		public PcmToAmrThread(String pcmFilePath, String wavFilePath) {
			this.pcmFilePath = pcmFilePath;
			this.wavFilePath = wavFilePath;
		}

		/**
		 * An IOException from wav2amr and any other Throwable both send message 1, which shows the
		 * error toast only while the progress dialog exists.
		 */
		public void run() {
			try {
				pcm2wav(pcmFilePath, wavFilePath);
				try {
					wav2amr(wavFilePath);
				} catch (IOException e) {
					Log.e(TAG + "WavToAmr",
							"Failed to convert amr File:" + e.getMessage());
					handleOK.sendEmptyMessage(1);
				}
			} catch (Throwable e) {
				// 任何錯誤皆結束轉檔執行緒
				handleOK.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Demo samples loaded in the constructor and cycled through with demoy.
	 */
	short[] DemoBuf;
}
