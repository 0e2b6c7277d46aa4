/*
 * Shows and edits the signed-in user's profile: nickname, due date, login name, password and
 * avatar. InitView fills the fields from two preference stores and locks them. Edit unlocks the
 * nickname and date, and while editEnable is true, touching the date or password field posts a
 * message to dateandtimeHandler, which opens a date picker or a password dialog through
 * showDialog. Save writes the values back through SetPreference. A password change runs
 * changePassword on a worker thread and reports back through passwordHandler on the UI thread,
 * while Logout clears stored credentials and social accounts and returns to Login.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.brivatia.Util.ErrorCode;
import com.brivatia.Util.SharedPreferencesUtil;
import com.brivatia.View.CircleImageView;
import com.brivatia.lazyload.cache.ImageLoader;
import com.brivatia.niftydialogeffects.util.Effectstype;
import com.brivatia.widget.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 信息修改与设定
 * 
 */
@SuppressLint("HandlerLeak") public class UserActivity extends Activity {

	String TAG = "UserActivity";
	ProgressDialog proDialog;
	EditText eUser, ePassWord, eName, eDate;
	Button bEdit, bSave, bLogout;
	CircleImageView imageLog;
	// 标识编辑框是否可以编辑
	private boolean editEnable = false;
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	/**
	 * PrePassword is the current password sent to the server for checking. Password starts equal
	 * to it and is replaced by the new one only after the server confirms a change.
	 */
	private String User, PrePassword, Password, Name, Due_date;
	// 处理事件
	// 日期
	private static final int SHOW_DATEPICK = 0;
	/**
	 * The SHOW_* values are message codes for dateandtimeHandler. The *_DIALOG_ID values are the
	 * ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	// 密码
	private static final int SHOW_PASSWORDPICK = 10;
	private static final int PASSWORD_DIALOG_ID = 11;
	// 时间
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	// 时间相关
	private int mYear;
	/**
	 * These hold the date the picker opens on. mMonth is zero-based, as in Calendar and
	 * DatePicker.
	 */
	private int mMonth;
	private int mDay;
	private ImageLoader mImageLoader;

	// 修改密码相关
	EditText oldEdit, newEdit, confirmEdit;
	/**
	 * dialogView is inflated once in InitView and becomes the content of the password dialog, so
	 * oldEdit, newEdit and confirmEdit keep their text between openings.
	 */
	Dialog PassWorddialog;
	View dialogView;
	NiftyDialogBuilder dialogBuilder;

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		InitView();
		InitEvent();
	}

	/**
	 * 初始化View
	 */
	private void InitView() {
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.titleuser);
			getActionBar().setBackgroundDrawable(drawable);
			// Looks up the platform's own action bar title view by its system id name so that its
			// colour and boldness can be set.
			int titleId = Resources.getSystem().getIdentifier(
					"action_bar_title", "id", "android");
			TextView MyTextView = (TextView) findViewById(titleId);
			MyTextView.setTextColor(this.getResources().getColor(
					R.color.mainColor));
			MyTextView.getPaint().setFakeBoldText(true);
		}

		eUser = (EditText) findViewById(R.id.Useredit);
		ePassWord = (EditText) findViewById(R.id.passinfoedit);
		eName = (EditText) findViewById(R.id.userinfoedit);
		eDate = (EditText) findViewById(R.id.Dateedit);
		bEdit = (Button) findViewById(R.id.userEdit);
		bSave = (Button) findViewById(R.id.userSave);
		bLogout = (Button) findViewById(R.id.userLogout);
		imageLog = (CircleImageView) findViewById(R.id.userlog);

		// 图片加载
		mImageLoader = new ImageLoader(this);
		// The SHARE_LOGIN_TAG preferences hold the stored login name, password, avatar URL and
		// login mode. Logout blanks the first three.
		SharedPreferences share = this.getSharedPreferences(
				SHARE_LOGIN_TAG, Activity.MODE_PRIVATE);
		eName.setText(share.getString(SHARE_LOGIN_USERNAME, ""));
		PrePassword = share.getString(SHARE_LOGIN_PASSWORD, "");
		Password = PrePassword;

		// The default here is the string "null", and logout stores "", so either value means there
		// is no avatar to load.
		String ImageUrl = share.getString("USERIMG", "null");
		if (SharedPreferencesUtil.isLog) {
			Log.e(TAG, "ImageUrl:" + ImageUrl);
		}
		if (!(ImageUrl.equals("null") || ImageUrl.equals(""))) {
			mImageLoader.DisplayImage(ImageUrl, imageLog, false);
		}
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		// 调动动画
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.zoomuerlog);
		imageLog.setAnimation(animation);
		// 设置默认值
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Nickname and due date live in the default preferences under the keys "fuck" and
		// "lightg". SetPreference writes them and logout blanks them.
		eUser.setText(prefs.getString("fuck", " "));
		eDate.setText(prefs.getString("lightg", ""));
		// All fields start locked against touch focus until Edit unlocks some of them. TYPE_NULL
		// on eDate keeps the keyboard away, so a touch opens the date picker instead.
		eUser.setFocusableInTouchMode(false);
		ePassWord.setFocusableInTouchMode(false);
		eName.setFocusableInTouchMode(false);
		eDate.setFocusableInTouchMode(false);
		eDate.setInputType(InputType.TYPE_NULL);
		// 设置默认时间为当前时间
		final Calendar c = Calendar.getInstance();
		// Seeds the held date with today so the picker has a start value the first time it opens.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		/*** 禁止修改密码 */
		ePassWord.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The password dialog's view is built here, once, so onCreateDialog can attach it and the
		// three field references below stay valid.
		dialogView = View.inflate(this, R.layout.passworddialog, null);
		// 获取对象
		oldEdit = (EditText) dialogView.findViewById(R.id.oldPassWordEdit);
		newEdit = (EditText) dialogView.findViewById(R.id.newPassWordEdit);
		confirmEdit = (EditText) dialogView
				.findViewById(R.id.CnewPassWordEdit);
		// 判断是否为社交登录
		String LoginMode =share.getString("LOGINMODE", " ");
		// For a social login the name field shows a platform label in place of a stored name. That
		// text is also what ChangePasswordTask sends as the user name.
		if (LoginMode.equals("SinaWeibo")) {
			eName.setText("新浪微博登陆");
		} else if (LoginMode.equals("QQ")) {
			eName.setText("QQ登陆");
		}
	}

	/**
	 * 相关事件加载
	 */
	@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" }) private void InitEvent() {
		bEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 可以进行修改
				editEnable = true;
				// Only nickname and date become touch-focusable. The password field stays
				// unfocusable and gets TYPE_NULL, so touching it opens the password dialog rather
				// than a keyboard.
				eUser.setFocusableInTouchMode(true);
				ePassWord.setFocusableInTouchMode(false);
				eDate.setFocusableInTouchMode(true);
				eUser.requestFocus();
				ePassWord.setInputType(InputType.TYPE_NULL); 
			}
		});

		bSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置默认值
				ePassWord.setInputType(InputType.TYPE_CLASS_TEXT
						| 0X81);
				// The input type set just above, 0X81 combined with TYPE_CLASS_TEXT, is the same
				// text-password type set in InitView, so the field masks its contents again.
				editEnable = false;
				eUser.setFocusableInTouchMode(false);
				ePassWord.setFocusableInTouchMode(false);
				eName.setFocusableInTouchMode(false);
				eDate.setFocusableInTouchMode(false);
				// Moving focus to the Save button takes it off the edit fields before their values
				// are read and stored.
				bSave.setFocusableInTouchMode(true);
				bSave.requestFocus();
				SetPreference();
			}
		});

		bLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new confirmation dialog is built on every press, and only its OK button
				// performs the logout.
				dialogBuilder = new NiftyDialogBuilder(
						UserActivity.this, R.style.dialog_untran);
				dialogBuilder
						.withTitle(
								getResources().getString(R.string.Logout) + "?")
						.withTitleColor("#FFDEBF").withDividerColor("#11000000")
						.withMessage(
								getResources().getString(
										R.string.Logout_Content)
										+ " ？")
						.withMessageColor("#FFDEBF").withIcon(
								getResources().getDrawable(R.drawable.ic_launcher))
						.isCancelableOnTouchOutside(true).withDuration(700)
						.withEffect(Effectstype.Fadein)
						.withButton1Text(getResources().getString(R.string.OK))
						.withButton2Text(
								getResources().getString(R.string.Cancel))
						.setCustomView(R.layout.custom_view, UserActivity.this)
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								SharedPreferences share = UserActivity.this
										.getSharedPreferences(SHARE_LOGIN_TAG,
												Activity.MODE_PRIVATE);
								// Blanks the stored password, login name and avatar URL. Each
								// commit writes synchronously.
								share.edit().putString(SHARE_LOGIN_PASSWORD, "").commit();
								share.edit().putString(SHARE_LOGIN_USERNAME, "").commit();
								share.edit().putString("USERIMG", "").commit();
								// Also blanks the nickname and due date kept in the default
								// preferences.
								SharedPreferences.Editor edit = PreferenceManager
										.getDefaultSharedPreferences(
												UserActivity.this).edit();
								edit.putString("fuck", "");
								edit.commit();
								edit.putString("lightg", "");
								edit.commit();
								//******S	退出相关登陆 ********
								ShareSDK.initSDK(getApplicationContext());
								Platform qq = ShareSDK.getPlatform(
										getApplicationContext(), QQ.NAME);
								if (qq.isValid()) {
									qq.removeAccount();
								}
								Platform sina = ShareSDK.getPlatform(
										getApplicationContext(),
										SinaWeibo.NAME);
								if (sina.isValid()) {
									sina.removeAccount();
								}
								// The app's own platform is looked up by name, and the result is
								// checked for null before use.
								Platform my = ShareSDK.getPlatform(
										getApplicationContext(),
										"BrivaTia");
								if (my != null) {
									if (my.isValid()) {
										my.removeAccount();
									}
								}
								//******E 退出相关登陆 ********
								// 转向登陆
								Intent intent = new Intent(
										UserActivity.this, Login.class);
								// Login is started before this activity finishes. RESULT_OK tells
								// the caller that a logout happened, unlike the result code 6 used
								// by back and home.
								UserActivity.this.startActivity(intent);
								Intent it = getIntent();
								setResult(RESULT_OK, it);
								finish();
							}
						}).setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();
			}
		});

		// A touch posts SHOW_DATEPICK only while editing is enabled. Returning false lets the
		// EditText go on handling the touch as usual.
		eDate.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editEnable) {
					Message msg = new Message();
					msg.what = SHOW_DATEPICK;
					dateandtimeHandler.sendMessage(msg);
				}
				return false;
			}
		});

		// Same pattern as the date field, but it posts SHOW_PASSWORDPICK to open the password
		// dialog.
		ePassWord.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("HandlerLeak")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editEnable) {
					Message msg = new Message();
					msg.what = SHOW_PASSWORDPICK;
					dateandtimeHandler.sendMessage(msg);
				}
				return false;
			}
		});

		// This handler is created on the UI thread, so messages sent from the ChangePasswordTask
		// thread are handled there. That is where the progress dialog can be dismissed and toasts
		// shown.
		passwordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// proDialog is shown before the worker thread starts, so it exists whenever a
				// result arrives.
				proDialog.dismiss();
				switch (msg.what) {
				// Code 2 is a successful change. It also saves the profile fields, whose own
				// "saved" toast appears before this message.
				case 2: {
					String msg_1 = msg.obj.toString();
					SetPreference();
					Toast.makeText(UserActivity.this, msg_1,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The codes -2, -3 and -10 only display the text that changePassword placed in
				// msg.obj.
				case -2: {
					String msg_2 = msg.obj.toString();
					Toast.makeText(UserActivity.this, msg_2,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case -3: {
					String msg_3 = msg.obj.toString();
					Toast.makeText(UserActivity.this, msg_3,
							Toast.LENGTH_SHORT).show();
					break;
				}
				case -10: {
					String errorString = msg.obj.toString();
					Toast.makeText(UserActivity.this, errorString,
							Toast.LENGTH_SHORT).show();
					break;
				}
				default: {
					break;
				}
				}
			}
		};

	}

	/**
	 * 保存用户信息
	 */
	private void SetPreference() {
		// The nickname is taken from eUser and the due date from eDate, and both are written to
		// two stores below.
		User = eUser.getText().toString();
		Name = eName.getText().toString();
		Due_date = eDate.getText().toString();
		// 设置个人信息
		SharedPreferences share = getSharedPreferences(
				SHARE_LOGIN_TAG, MODE_PRIVATE);
		// One editor is reused for both keys, and each commit writes everything put so far.
		SharedPreferences.Editor edit = PreferenceManager
				.getDefaultSharedPreferences(UserActivity.this).edit();
		edit.putString("fuck", User);
		edit.commit();
		edit.putString("lightg", Due_date);
		edit.commit();

		// The same two values also go into the preferences file named by MainActivity.USERNAME,
		// under NICKNAME and BIRDATE. The commit results are only logged.
		boolean nickSaved = getSharedPreferences(MainActivity.USERNAME,
		MODE_PRIVATE).edit().putString("NICKNAME", User).commit();

		boolean birthSaved = getSharedPreferences(MainActivity.USERNAME,
		MODE_PRIVATE).edit().putString("BIRDATE", Due_date).commit();
		if (SharedPreferencesUtil.isLog)
			android.util.Log.w(TAG + "SHARE", "nick:" + nickSaved + " bir:" + birthSaved);

		Toast.makeText(
				UserActivity.this,
				getResources().getString(R.string.Saved_Success),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 日期选取
	 */
	private void setDateTime() {
		// Resets the held date to today and writes it into eDate.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Builds year-month-day with zero padding, shifting the zero-based month by one. For
		// example, mMonth 2 and mDay 5 give "-03-05" after the year.
		eDate.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker passes a zero-based monthOfYear. It is stored as is and shifted only for
			// display.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Created with the activity object on the UI thread, it turns the touch messages into
	 * showDialog calls.
	 */
	@SuppressLint("HandlerLeak") Handler dateandtimeHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATEPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_PASSWORDPICK:
				showDialog(PASSWORD_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 对话框的创建
	 */
	@SuppressLint("HandlerLeak") @Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time an id is shown and reuses the returned dialog
		// afterwards, calling onPrepareDialog before each showing.
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on mYear, mMonth and mDay, and onPrepareDialog refreshes these on
			// later showings.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case PASSWORD_DIALOG_ID: {
			// The builder's show() both displays the dialog and returns it, so it reaches
			// showDialog already showing.
			return new AlertDialog.Builder(UserActivity.this)
					.setTitle(getText(R.string.InPut))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(dialogView)
					.setPositiveButton(getText(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String oldpassword = oldEdit.getText()
											.toString();
									String newpassword = newEdit.getText()
											.toString();
									String confirmpassword = confirmEdit
											.getText().toString();
									StringBuilder suggest = new StringBuilder();
									// Each failed check adds one line to suggest: old password
									// under 6 characters, new or confirmation under 6, a mismatch,
									// or no network. For example, old "abc" with new and confirm
									// both "abcdef" adds only the first line.
									if (oldpassword.length() < 6) {
										suggest.append(UserActivity.this
												.getText(R.string.oldPassWordError)
												+ "\n");
									}
									if (newpassword.length() < 6
											|| confirmpassword.length() < 6) {
										suggest.append(UserActivity.this
												.getText(R.string.newPassWordError)
												+ "\n");
									}
									if (!newpassword.equals(confirmpassword)) {
										suggest.append(UserActivity.this
												.getText(R.string.suggest_passwordNotSame) + "\n");
									}
									 boolean offline = isNetworkConnected(UserActivity.this) ? false:true;
									if (offline) {
										suggest.append(UserActivity.this
												.getText(R.string.suggust_net) + "\n");
									}
									// The typed old password becomes PrePassword, which
									// changePassword sends for the server to verify. This happens
									// even when a check fails.
									PrePassword = oldpassword;
									Password = oldpassword;
									// If any check failed, all collected lines appear in one toast
									// with the final newline trimmed. Otherwise a progress dialog
									// that cannot be cancelled is shown and the request runs off
									// the UI thread.
									if (suggest.length() > 0) {
										Toast.makeText(
												UserActivity.this,
												suggest.subSequence(0,
														suggest.length() - 1),
												Toast.LENGTH_SHORT).show();
									} else {
										proDialog = ProgressDialog
												.show(UserActivity.this,
														UserActivity.this
																.getResources()
																.getString(
																		R.string.Connecting),
														UserActivity.this
																.getResources()
																.getString(
																		R.string.Connecting_Wait),
														true, false);
										Thread changeThread = (new Thread(
												new ChangePasswordTask()));
										changeThread.start();
									}
								}
							})
					.setNegativeButton(getText(R.string.cancel), null).show();
		}
		}
		// Ids other than the two handled produce no dialog.
		return null;
	}

	/**
	 * 对话框的实现
	 */
	@SuppressLint("HandlerLeak") @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Each reuse of the cached date picker is moved to the current mYear, mMonth and mDay.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case PASSWORD_DIALOG_ID:
			break;
		}
	}

	private Handler passwordHandler;

	/**
	 * 注册监听事件
	 */
	class ChangePasswordTask implements Runnable {
		@Override
		public void run() {
			// Runs on a worker thread. It reads the name shown in eName and the new password from
			// the dialog, while the old password comes from PrePassword.
			String userName = eName.getText().toString();
			String password = newEdit.getText().toString();
			changePassword(userName, password);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home both finish with result code 6 and the same animation. Calling
		// overridePendingTransition right after finish applies it to this exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = getIntent();
			setResult(6, it);
			finish();
			overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
		}
		// Returns false for every key, including back after finishing.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent it = getIntent();
			setResult(6, it);
			finish();
			overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
			break;
		}
		return true;
	}

	/**
	 * 修改需要联网
	 * @param userName
	 * @param password
	 */
	private void changePassword(String userName, String password) {
		String urlStr = "http://service.example/brivatia/registor/changepsw.php";
		HttpPost request = new HttpPost(urlStr);
		// 将请求参数封装到list里面
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form is posted UTF-8 encoded with the fields username, password (the old one) and
		// newpassword.
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", PrePassword));
		params.add(new BasicNameValuePair("newpassword", password));
		try {
			// 设置请求的参数并发送请求
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			// execute blocks until the server answers, which is why this method runs only on
			// ChangePasswordTask's thread.
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (SharedPreferencesUtil.isLog) {
				Log.v(TAG + "code", "" + code);
			}
			// A 200 body is matched against three exact reply strings. Any other body, like any
			// non-200 status, becomes a -10 message with the text ErrorCode.ReturnString gives for
			// the status code.
			if (code == HttpStatus.SC_OK) {
				String responseMsg = EntityUtils.toString(response.getEntity());
				if (SharedPreferencesUtil.isLog) {
					Log.v(TAG + "responseMsg", "" + responseMsg);
				}
				Message msg = new Message();
				if (responseMsg.equals("change_success")) {
					// Password is updated only when the server confirms the change.
					Password = password;
					msg.what = 2;
					msg.obj = this.getResources().getString(
							R.string.PassWord_Change_Success);
					passwordHandler.sendMessage(msg);
				} else if (responseMsg.equals("change_error_3")) {
					msg.what = -2;
					msg.obj = this.getResources().getString(
							R.string.oldPassWord_Mistake);
					passwordHandler.sendMessage(msg);
				} else if (responseMsg.equals("change_error_2")) {
					msg.what = -3;
					msg.obj = this.getResources().getString(
							R.string.Server_change_error);
					passwordHandler.sendMessage(msg);
				} else {
					msg.what = -10;
					msg.obj = ErrorCode.ReturnString(this, code);
					passwordHandler.sendMessage(msg);
				}
			} else { // 错误信息提示
				Message msg = new Message();
				msg.what = -10;
				msg.obj = ErrorCode.ReturnString(this, code);
				passwordHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception, including timeouts and connection failures, is reported as -10 with
			// the wait_timeout text, so the progress dialog is still dismissed.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -10;
			msg.obj = getResources().getString(R.string.wait_timeout);
			passwordHandler.sendMessage(msg);
		}
	}

	/**
	 * 监测网络是否可用
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise the
		// active network's isAvailable decides.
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
}
