/*
 * Lists the current user's saved PNG images from external storage under dodo/<USERNAME>/pix,
 * newest first, in a ListView whose adapter counts that directory's entries and re-reads and sorts
 * them on every row bind. Each row shows a localized fetal or adult label above a name decoded
 * from the file name. Touching the image opens StandardImageXML; tapping the row sends the
 * matching sound name to MainActivity through a weakly held handler. A shared editMode flag, set
 * by long-press or the row's delete button and cleared by a tap or the exit button, makes rows
 * shake on the next notifyDataSetChanged. The delete button asks for confirmation, then removes
 * the related pix, sound, email and mp3 files and SQL table and slides the row away.
 */
package com.brivatia.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.niftydialogeffects.util.Effectstype;
import com.brivatia.sql.UserDal;
import com.brivatia.widget.NiftyDialogBuilder;
import com.example.brivatia.MainActivity;
import com.example.brivatia.R;
import com.example.brivatia.StandardImageXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@SuppressLint("InflateParams")
public class DataListView {
	public Context context;
	public ListView listview;
	public MyAdapter adapter;
	String TAG="DataListView";
	/**
	 * Set only by recHandle; row taps send messages through it, so recHandle has to run before the
	 * list can be tapped.
	 */
	MyHandler handle;
	/**
	 * Shared by all rows and read in getView, so each change is followed by
	 * adapter.notifyDataSetChanged to rebind every visible row in the new mode.
	 */
	public boolean editMode;
	/**
	 * Screen density, used to turn the 50dp non-edit offset into pixels.
	 */
	float scale;
	/**
	 * Holds the dialog from the latest delete tap so its button handlers can dismiss it.
	 */
	NiftyDialogBuilder dialogBuilder;
	/**
	 * Reassigned on each getView call to the buttons of the row being bound.
	 */
	public Button btndel;
	public Button btnExit;
	/**
	 * The adapter is attached at once, so the list can call getCount before recHandle has run.
	 */
	public DataListView(ListView list, Context context) {
		this.listview = list;
		this.context = context;
		adapter = new MyAdapter(context);
		listview.setAdapter(adapter);
		editMode=false;
		scale=context.getResources().getDisplayMetrics().density;
	}
	/**
	 * MyHandler keeps only a weak reference, so queued messages don't keep a finished activity
	 * alive.
	 */
	public void recHandle(MainActivity activity) {
		handle = new MyHandler(activity);
		
	}
	/**
	 * Decodes the whole file at full size; BitmapFactory returns null when the path can't be
	 * decoded.
	 */
	public static Bitmap getSDCardImg(String imagePath) {
		// 以RGB_565格式从SD卡读取图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for each row
		// thumbnail.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Let the system reclaim pixel memory on older Android releases; newer releases ignore
		// both flags.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeFile(imagePath, opt);
	}
	/**
	 * Returns false when the source doesn't exist or any exception is thrown while copying, true
	 * otherwise.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		boolean isok = true;
		try {

			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				// The whole file is held in one buffer sized from its length and written in a
				// single call.
				byte[] buffer = new byte[(int) oldfile.length()];
				inStream.read(buffer);
				fs.write(buffer, 0, buffer.length);
				fs.flush();
				fs.close();
				inStream.close();

			} else {
				return false;
			}
		} catch (Exception e) {
			isok = false;

		}
		return isok;
	}
	/**
	 * 创建摇动动画
	 */
	public Animation shakeAnimation(int CycleTimes){
		// A count of 4 gives a diagonal move of 0 to 5 px on both axes; any other count gives a
		// horizontal sway from -5 to 5 px. CycleInterpolator repeats the motion that many times
		// per 2000 ms run, e.g. 5 cycles is 400 ms per sway, and the run restarts forever.
		Animation translateAnimation;
		if(CycleTimes==4){
       translateAnimation = new TranslateAnimation(0, 5, 0,5);
		}else{
		 translateAnimation = new TranslateAnimation(-5, 5,0,0);
		}
		translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
		translateAnimation.setDuration(2000);
		translateAnimation.setRepeatMode(Animation.RESTART);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		return translateAnimation;
	}
	/**
	 * Items are just positions; all row content is read again from the pix directory each time a
	 * row is bound.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}



		@Override
		public int getCount() {
			
			// Returns 0 when external storage isn't mounted or the directory is absent; otherwise
			// it counts every entry, whatever its type.
			int i=0;
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();

				String path = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/pix";
				File pixDir = new File(path);
				if (pixDir.exists()) {

					i=pixDir.list().length;
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused as is; every listener below is set again on each bind, so
			// it never keeps handlers from an earlier position.
			if (view == null) {
				view = inflater.inflate(R.layout.listview_item, null);
			}
			btndel = (Button)view. findViewById(R.id.btndel);
	        btnExit = (Button) view.findViewById(R.id.btnExit);
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();

				String path = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/pix";
				File pixDir = new File(path);
				// Newest first, so position 0 is the most recently modified file; the directory is
				// listed and sorted again for each row.
				String[] name = SortByTime(pixDir.listFiles());// 储存缩略图（名字），按时间排序

					if (pixDir.exists()) {
						TextView textview = (TextView) view
								.findViewById(R.id.textview);
						// Adult images carry an _A suffix. The name is decoded for display, e.g.
						// 12_34_n_56_p_78_A.png becomes "12-34", a newline, then "56:78", with -A
						// removed, under the ADULT label.
						if (name[position].contains("_A")) {
							textview.setText(
									context.getResources().getString(
											R.string.ADULT)	+ "\n" + name[position]
													.replace(".png", "")
													.replace("_n_", "\n")
													.replace("_p_",":")
													.replace("_", "-")
													.replace("-A", ""));

						} else {

							// Fetal names decode the same way without removing a suffix, e.g.
							// 12_34_n_56_p_78.png becomes "12-34", a newline, then "56:78".
							textview.setText(
									context.getResources().getString(R.string.FETAL) + "\n" + name[position]
											.replace(".png", "")
											.replace("_n_", "\n")
											.replace("_p_",":")
											.replace("_", "-")
											);
						}

						ImageView image = (ImageView) view
								.findViewById(R.id.imageview);
						image.setImageBitmap(getSDCardImg(path + "/" + name[position]));
						// The bare file name is kept as content description; the touch handler
						// reads it back to tell StandardImageXML which image to open.
						image.setContentDescription(name[position]);
						image.setOnTouchListener(new View.OnTouchListener() {
							@Override
							@SuppressLint("ClickableViewAccessibility")
							public boolean onTouch(View v, MotionEvent event) {
								// Only ACTION_UP starts the activity; returning true consumes the
								// whole gesture on the image, so those touches don't reach the
								// row's click handling.
								if (event.getAction() == MotionEvent.ACTION_UP) {
									Intent intent = new Intent();
									intent.putExtra("ListItem", 1);
									intent.putExtra("name",
											v.getContentDescription());

									intent.setClass(context,
											StandardImageXML.class);
									context.startActivity(intent);

								}
								return true;
							}
						});
						// The in-row delete button only enters edit mode; the files themselves are
						// removed through btndel.
						Button Btn_del=(Button)view.findViewById(R.id.listDelBtn);
						Btn_del.setOnClickListener(new Button.OnClickListener(){

							@Override
							public void onClick(View v) {
								editMode=true;
								adapter.notifyDataSetChanged();
							}
							
						});
						
						view.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								v.setBackgroundResource(R.drawable.itembackground);
								// In edit mode a tap only leaves edit mode; otherwise it asks the
								// activity to play the row's sound.
								if(editMode){
									editMode=false;
								adapter.notifyDataSetChanged();
								}
								else{
									if (android.os.Environment
											.getExternalStorageState()
											.equals(android.os.Environment.MEDIA_MOUNTED)) {
										File sdcardDir = Environment
												.getExternalStorageDirectory();
										String path = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/sound";

										File soundDir = new File(path);
										// Only the sound directory is checked here, not the
										// specific file.
										if (soundDir.exists()) {

											TextView nameText = (TextView) v
													.findViewById(R.id.textview);

											// The label is stripped back to its decoded text and
											// .wav appended, so the message carries display text
											// such as "12-34", a newline, "56:78.wav" rather than
											// the on-disk name; what 17 marks fetal and 18 adult
											// for MainActivity.handleMessage.
											if (nameText.getText().toString()
													.contains(
															context.getResources().getString(R.string.FETAL))) {
												String Name = nameText
														.getText()
														.toString().replace(context.getResources().getString(R.string.FETAL)+"\n","")
														.concat(".wav");
												Message msg = new Message();
												msg.what = 17;
												msg.obj = Name;
												handle.sendMessage(msg);

											} else {
												String Name = nameText
														.getText()
														.toString().replace(context.getResources().getString(R.string.ADULT)+"\n","")
														.concat(".wav");
												Message msg = new Message();
												msg.what = 18;
												msg.obj = Name;
												handle.sendMessage(msg);
											}

										}

									}
								}

							}

						});
						// Returning true consumes the long-press, so no click fires after it.
						view.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								v.setBackgroundResource(R.drawable.itembackground);
								editMode=true;
								adapter.notifyDataSetChanged();
								return true;
							}

						});

						
						
						btnExit.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								
								
								view.setBackgroundResource(R.drawable.btnexit);
								editMode=false;
								adapter.notifyDataSetChanged();
							}
						});
						// These fields carry the paths and table name from the tap into the
						// confirm button's handler.
						btndel.setOnClickListener(new View.OnClickListener() {
							File filepix ;
							File filesound;
							File fileemail;
							File filewav;
							File fileamr;
							
							UserDal sql;
							String sqlName;
							LinearLayout ViewLayout;
							
							@Override
							public void onClick(View view) {
								view.setBackgroundResource(R.drawable.btndel);
								if (android.os.Environment
										.getExternalStorageState()
										.equals(android.os.Environment.MEDIA_MOUNTED)) {
									File sdcardDir = Environment
											.getExternalStorageDirectory();

									String pathPix =sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/pix/";
									String pathSound = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/sound/";
									String pathemail = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/email/";
									String pathMp3 = sdcardDir.getPath() + "/dodo/"+MainActivity.USERNAME + "/mp3/";
										String SaveName ;
										// The button's grandparent is taken as the row layout, and
										// its label is read back to rebuild the file names.
										ViewLayout=(LinearLayout)view.getParent().getParent();
										TextView nameText = (TextView)ViewLayout
												.findViewById(R.id.textview);
										if (nameText.getText().toString()
												.contains(
														context.getResources().getString(R.string.FETAL))) {
											SaveName = nameText.getText()
													.toString().replace(context.getResources().getString(R.string.FETAL)+"\n","");
										} else {
											SaveName = nameText
													.getText()
													.toString().replace(context.getResources().getString(R.string.ADULT)+"\n","");
										
										}
										// Reverses the display decoding, e.g. "12-34", newline,
										// "56:78" becomes 12_34_n_56_p_78. Adult PNGs add _A; the
										// sound, wav and amr names never do, while the email copy
										// uses the PNG name.
										String name =SaveName.replace("\n", "_n_").replace(":", "_p_").replace("-", "_");
										String NamePix;
										if(nameText.getText().toString().contains(context.getResources().getString(R.string.ADULT))){
											NamePix=name+"_A"+".png";
										}else{
											NamePix=name+".png";
										}
										String NameSound=name+".wav";
										filepix = new File(pathPix + NamePix);
								        filesound = new File(pathSound
												+ NameSound);
										
										fileemail = new File(pathemail
												+ NamePix);
										filewav = new File(pathMp3
												+ NameSound);
										fileamr = new File(pathMp3
												+ NameSound.replace("wav","amr"));
										sql=new UserDal(context);
										// Every separator becomes _ after a leading underscore,
										// e.g. _12_34_56_78.
										sqlName="_"+SaveName.replace(".wav","").replace("\n","_").replace("-","_").replace(":","_");
								
								}
								// Nothing is deleted until button 1 confirms; button 2 only
								// dismisses.
								dialogBuilder = new NiftyDialogBuilder(context, R.style.dialog_untran);
								dialogBuilder.withTitle(context.getResources().getString(R.string.Del)+"！")
								.withTitleColor("#FFDEBF").
								withDividerColor("#11000000")
								.withMessage(context.getResources().getString(R.string.Del_nor) + " ？")
								.withMessageColor("#FFDEBF")
								.withIcon(context.getResources().getDrawable(R.drawable.ic_launcher))
								.isCancelableOnTouchOutside(true).withDuration(700).withEffect(Effectstype.Sidefill)
								.withButton1Text(context.getResources().getString(R.string.OK))
								.withButton2Text(context.getResources().getString(R.string.Cancel)).setCustomView(R.layout.custom_view,context)
								.setButton1Click(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
										
										// Each file is deleted only if it exists, so missing
										// companions are skipped.
										if (filepix.exists()) {
											filepix.delete();
										}
										if (filesound.exists()) {
											filesound.delete();
										}
										if (fileemail.exists()) {
											fileemail.delete();
										}
										if(filewav.exists()) {
											filewav.delete();
										}
										if (fileamr.exists()) {
											fileamr.delete();
										}
										// The row's table is cleared with del(0, ...) and closed
										// only when it exists.
										if(sql.tableIsExist(sqlName)){
											
											sql.del(0, sqlName);
											sql.closeDatabase(sqlName);
											
										}
										
										
											 // Slides the row 1000 px to the right over 1000 ms
											 // after a 100 ms delay, overshooting at the end.
											 TranslateAnimation animation = new TranslateAnimation(0,1000,0, 0);
												//设置动画插补器
												animation.setInterpolator(new AnticipateOvershootInterpolator());
												animation.setDuration(1000);
												//动画开始相对开始画面等待时间
												animation.setStartOffset(100);
												animation.setAnimationListener(new Animation.AnimationListener(){

													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(Animation animation) {
														// After the slide, the row is laid out 1000 px lower
														// and the adapter refreshed; getCount re-reads the
														// directory, so the deleted image is no longer
														// listed.
														int left = ViewLayout.getLeft();
														int top = ViewLayout.getTop()+1000;
														int width = ViewLayout.getWidth();
														int height=ViewLayout.getHeight();
														ViewLayout.clearAnimation(); 
														ViewLayout.layout(left, top, left+width, top+height);
														adapter.notifyDataSetChanged();

													}
													
												});
												ViewLayout.startAnimation(animation);
												
										
										
									}

				
								}).setButton2Click(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
									}
								}).show();
								
							}
						});
							
						
						
						// Outside edit mode the row is shifted left by 50dp, e.g. -100 px at
						// density 2.0, and the image's animation is removed; edit mode puts the
						// row back at x=0 and shakes the image.
						if(editMode==false){
							
							view.setX(-50*scale);
							image= (ImageView) view.findViewById(R.id.imageview);
							image.setAnimation(null);
							
							
							}else{
								Animation shake = AnimationUtils.loadAnimation(view.getContext(), R.anim.iphone);//加载动画资源文件
				                shake.reset(); //让控件恢复到初始状态
				                shake.setFillAfter(true);
			                    view.setX(0);
				                image= (ImageView) view.findViewById(R.id.imageview);
								// Positions divisible by 3 get the diagonal shake, other even
								// positions the iphone resource animation and odd ones the
								// horizontal sway, e.g. 0 and 3 diagonal, 2 and 4 resource, 1 and
								// 5 horizontal.
								if(position%3==0){
								image.setAnimation(shakeAnimation(4));
								}else if(position%2==0){
									 image.startAnimation(shake);
								}else{
									image.setAnimation(shakeAnimation(5));
								}
							
								
							}
					

					} else {
						view = null;
					}}

			else {
				view = null;
			}

			return view;
		}

		/**
		 * Reorders the caller's array in place, newest lastModified first, with a pairwise
		 * exchange sort, then returns the names in that order.
		 */
		public String[] SortByTime(File[] file) {
			String[] name;
			int len = file.length;
			for (int i = 0; i < len - 1; i++)
				for (int j = i + 1; j < len; j++) {
					if (file[i].lastModified() < file[j].lastModified()) {

						File tmpFile;
						tmpFile = file[i];
						file[i] = file[j];
						file[j] = tmpFile;
					}
				}
			name = new String[file.length];
			for (int i = 0; i < file.length; i++) {
				name[i] = file[i].getName();
			}
			return name;
		}
	}

	/**
	 * Forwards each message to the activity while it is still reachable; once it has been
	 * collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MainActivity> mActivity;

		MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if (activity != null) {

				activity.handleMessage(msg);
			}
		}
	}
	
}
