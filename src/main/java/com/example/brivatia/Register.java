/*
 * Shows a registration form, checks the entered values on the device, then posts them to a server
 * on a worker thread and reports the outcome back on the main thread. onCreate looks up the views
 * and wires the listeners, then builds the Handler that the worker thread uses to report back. The
 * submit listener opens the progress dialog before starting the worker, and the Handler closes
 * that dialog when the result arrives. The phone value is read from the launching Intent and sent
 * with the other form fields.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.Util.BlurUtil;
import com.brivatia.Util.ErrorCode;
import com.brivatia.Util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Register extends Activity {

	String TAG = "Register";
	private EditText view_userName;
	private EditText view_password;
	private EditText view_passwordConfirm;
	private EditText PID;
	private Button view_submit;
	private Button view_clearAll;
	private ProgressDialog proDialog;
	/**
	 * Created in onCreate; receives what 2 (success), -2 or -3 (server refusal or HTTP error) and
	 * -10 (exception), each carrying the text to toast in obj.
	 */
	Handler registerHandler;

	LinearLayout layout;
	/**
	 * Filled only when the Intent's "zh" flag is true; it is posted as the "phone" parameter
	 * either way.
	 */
	String phone;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViews();

		setListener();
		
		if(getActionBar()!=null){
		Drawable drawable=this.getResources().getDrawable(R.drawable.login); 
		this.getActionBar().setBackgroundDrawable(drawable);
		}
		// Built on the main thread without an explicit Looper, so it binds to the main looper and
		// its messages may touch views even though they are sent from the worker thread.
		registerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed for every message, including unknown codes, because the
				// submit path shows it and only this Handler closes it.
				proDialog.dismiss();
				switch (msg.what) {
				case 2: {
					String msgObj = msg.obj.toString();
					Toast.makeText(Register.this, msgObj, Toast.LENGTH_SHORT)
							.show();
					// Only success closes the screen, so after a failure the form stays filled in
					// for another try.
					finish();
					break;
				}
				case -2: {
					String msgObj = msg.obj.toString();
					Toast.makeText(Register.this, msgObj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				case -3: {
					String msgObj = msg.obj.toString();
					Toast.makeText(Register.this, msgObj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				case -10: {
					String msgObj = msg.obj.toString();
					Toast.makeText(Register.this, msgObj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void findViews() {
		view_userName = (EditText) findViewById(R.id.registerUserName);
		view_password = (EditText) findViewById(R.id.registerPassword);
		view_passwordConfirm = (EditText) findViewById(R.id.registerPasswordConfirm);
		PID = (EditText) findViewById(R.id.registerPID);
		view_submit = (Button) findViewById(R.id.registerSubmit);
		view_clearAll = (Button) findViewById(R.id.registerClear);
		layout = (LinearLayout) findViewById(R.id.registerlayout);
		setBackground(R.drawable.loginback);

		// "zh" defaults to true when the extra is absent, so the user name is locked to the passed
		// phone unless the caller sends false.
		Intent it = getIntent();
		boolean zh = it.getBooleanExtra("zh", true);
		if (zh) {
			phone = it.getStringExtra("phone");
			if(SharedPreferencesUtil.isLog)Log.w(TAG + "phone", phone);
			view_userName.setText(phone);
			view_userName.setEnabled(false);
		} else {
			view_userName.setEnabled(true);
		}
		// Finds the platform action bar title view by its resource name so it can be recoloured
		// with the app's main colour and drawn bold.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView MyTextView = (TextView) findViewById(titleId);
		MyTextView.setTextColor(getResources().getColor(R.color.mainColor));
		MyTextView.getPaint().setFakeBoldText(true);
	}

	@SuppressWarnings("deprecation")
	private void setBackground(int id) {
		// The resource is decoded and then blurred with radius 25 before it is used as the form
		// background.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		Bitmap blurBmp = BlurUtil.fastblur(this, bmp, 25);
		final Drawable newBitmapDrawable = new BitmapDrawable(getResources(),
				blurBmp);

		// The background is applied through a posted Runnable, which queues it on the UI thread;
		// API 15 and below use setBackgroundDrawable because setBackground only exists from API
		// 16.
		layout.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT <= 15) {
					layout.setBackgroundDrawable(newBitmapDrawable);

				} else
					layout.setBackground(newBitmapDrawable);
			}
		});
	}

	private void setListener() {
		view_submit.setOnClickListener(submitListener);
		view_clearAll.setOnClickListener(clearListener);
	}

	private OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String userName = view_userName.getText().toString();
			String password = view_password.getText().toString();
			String passwordConfirm = view_passwordConfirm.getText().toString();
			PID.getText().toString();
			String PIDNum = "1111111";
			// Every failed rule adds its own line, so a single toast lists all problems at once
			// instead of stopping at the first.
			StringBuilder suggest = new StringBuilder();
			if(PIDNum.length()<6){
				suggest.append(getText(R.string.suggust_pid)+"\n");
			}
			if (userName.length() < 6) {
				suggest.append(getText(R.string.suggust_userName) + "\n");
			}
			// Both password fields need at least 6 characters; for example "abc12" (5) fails and
			// "abc123" passes.
			if (password.length() < 6 || passwordConfirm.length() < 6) {
				suggest.append(getText(R.string.suggust_passwordNotEmpty)
						+ "\n");
			}
			if (!password.equals(passwordConfirm)) {
				suggest.append(getText(R.string.suggest_passwordNotSame) + "\n");
			}

			boolean offline = !isNetworkConnected(Register.this);
			if (offline)
				suggest.append(getText(R.string.suggust_net) + "\n");

			// Any message at all blocks submission; subSequence drops the final "\n" appended
			// after the last message.
			if (suggest.length() > 0) {

				Toast.makeText(Register.this,
						suggest.subSequence(0, suggest.length() - 1),
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is indeterminate and not cancelable, so it stays until the Handler
				// dismisses it.
				proDialog = ProgressDialog.show(Register.this,
						getResources().getString(R.string.Connecting),
						getResources().getString(R.string.Connecting_Wait),
						true, false);

				// The network call runs on its own thread because blocking HTTP on the main thread
				// is not allowed.
				Thread registerThread = new Thread(new RegisterTask());
				registerThread.start();
			}

		}
	};

	private OnClickListener clearListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			clearForm();
		}
	};

	class RegisterTask implements Runnable {

		@Override
		public void run() {
			// Field values are read again on the worker thread instead of being passed in from the
			// listener.
			String userName = view_userName.getText().toString();
			String password = view_password.getText().toString();
			String passwordConfirm = view_passwordConfirm.getText().toString();
			String PIDNum = PID.getText().toString();
			submitRegistration(userName, password, passwordConfirm, PIDNum);
		}
	}

	private void submitRegistration(String userName, String password,
			String passwordConfirm, String PIDNum) {
		String urlStr = "http://www.service.example/app/registor/register.php";
		HttpPost request = new HttpPost(urlStr);
		/* 添加请求参数到请求对象 */
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The confirmation password is not sent; only "username", "password", "pid" and "phone" go
		// into the UTF-8 form body.
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("pid", PIDNum));
		params.add(new BasicNameValuePair("phone", phone));
		try {
			/* 添加请求参数到请求对象 */
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			/* 发送请求并等待响应 */
			HttpClient client = new DefaultHttpClient();

			HttpParams par = client.getParams();
			// 8 s to connect and 10 s to wait for data; hitting either throws and ends in the
			// catch block as code -10.
			HttpConnectionParams.setConnectionTimeout(par, 8 * 1000);
			HttpConnectionParams.setSoTimeout(par, 10 * 1000);
			HttpResponse response = client.execute(request);
			/* 若状态码为200 ok */
			int code = response.getStatusLine().getStatusCode();
			if(SharedPreferencesUtil.isLog)Log.e(TAG + "response", code + "");
			// For a 200 reply the body is searched for marker substrings in order, so
			// "register_success" wins if several appear; a body with no marker is reported through
			// ErrorCode for status 200.
			if (code == 200) {
				String responseText = EntityUtils.toString(response.getEntity());
				if(SharedPreferencesUtil.isLog)Log.e(TAG + "response", responseText + "");
				if (responseText.contains("register_success")) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getResources()
							.getString(R.string.Resigter_Success);
					registerHandler.sendMessage(msg);
				} else if (responseText.contains("register_error_2")) {
					Message msg = new Message();
					msg.what = -2;
					msg.obj = getResources().getString(
							R.string.Resigter_Failure);
					registerHandler.sendMessage(msg);
				}else if (responseText.contains("register_error_3")) {
					Message msg = new Message();
					msg.what = -3;
					msg.obj = getResources().getString(
							R.string.Resigter_Failure_2);
					registerHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -2;
					// this is the activity here, because submitRegistration is a method of
					// Register and not of RegisterTask.
					msg.obj = ErrorCode.ReturnString(this, code);
					registerHandler.sendMessage(msg);
				}
			} else {
				// Any non-200 status is turned into a message by ErrorCode and sent as code -2.
				Message msg = new Message();
				msg.what = -2;
				msg.obj = ErrorCode.ReturnString(this,code);
				registerHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Encoding, connection, timeout and body-reading failures all arrive here and are
			// shown with the same wait_timeout text.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -10;
			msg.obj = getResources().getString(R.string.wait_timeout);
			registerHandler.sendMessage(msg);
		}
	}

	/**
	 * The user name is left as it is, since it may hold the locked phone number, and focus returns
	 * to it.
	 */
	private void clearForm() {
		view_password.setText("");
		view_passwordConfirm.setText("");
		PID.setText("");
		view_userName.requestFocus();
	}

	/**
	 * Returns true only when the context is non-null, there is an active network and that network
	 * reports itself available; no active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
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
}
