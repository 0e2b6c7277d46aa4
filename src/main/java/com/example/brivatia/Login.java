/*
 * Decides where the app starts. On first launch (isFirstIn in first_pref missing or true) it opens
 * GuideActivity. When the stored login preferences hold both a username and a password, it goes
 * straight to MainActivity; otherwise it shows the login form. Submitting posts the credentials
 * from a worker thread, and the result returns as a Message to loginHandler on the main thread.
 * The handler dismisses the progress dialog and then either stores the credentials and opens
 * MainActivity or shows the error. Tourist opens MainActivity with "Tourist" true, and Register
 * opens Register.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 启动页：首次进入引导，已登录直接进入主界面，否则登录/游客/注册
 */
public class Login extends Activity {

	String TAG = "Login";
	private EditText view_userName, view_password;
	private ProgressDialog proDialog;
	private String userName, password;

	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// validateLogin sends exactly one message on every path, so the dialog shown on submit
			// is always dismissed here.
			proDialog.dismiss();
			// what 2 means success. Any other value carries the text to show in msg.obj.
			if (msg.what == 2) {
				// The credentials are saved together with LOGINMODE "Login". commit writes them
				// synchronously before MainActivity starts, so the next launch skips the form.
				getSharedPreferences(SharedPreferencesUtil.SHARE_LOGIN_TAG, MODE_PRIVATE).edit()
						.putString(SharedPreferencesUtil.SHARE_LOGIN_USERNAME, userName)
						.putString(SharedPreferencesUtil.SHARE_LOGIN_PASSWORD, password)
						.putString("LOGINMODE", "Login").commit();
				toMain(false);
			} else
				showToast(msg.obj.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is true, so a device without the preference counts as a first launch. The
		// return stops the rest of onCreate from running after finish.
		if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			return;
		}
		SharedPreferences share = getSharedPreferences(SharedPreferencesUtil.SHARE_LOGIN_TAG, MODE_PRIVATE);
		// The form is skipped only when both the stored username and password are non-empty.
		if (!share.getString(SharedPreferencesUtil.SHARE_LOGIN_USERNAME, "").equals("")
				&& !share.getString(SharedPreferencesUtil.SHARE_LOGIN_PASSWORD, "").equals("")) {
			toMain(false);
			return;
		}
		setContentView(R.layout.activity_login);
		if (getActionBar() != null) {
			Drawable drawable = getResources().getDrawable(R.drawable.login);
			getActionBar().setBackgroundDrawable(drawable);
			// Looks up the platform's action bar title view by its resource name in the "android"
			// package, so the title can be recoloured and made bold.
			TextView title = (TextView) findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
			title.setTextColor(getResources().getColor(R.color.mainColor));
			title.getPaint().setFakeBoldText(true);
		}
		view_userName = (EditText) findViewById(R.id.loginUserName);
		view_password = (EditText) findViewById(R.id.loginPassword);
		((Button) findViewById(R.id.loginSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName = view_userName.getText().toString();
				password = view_password.getText().toString();
				if (userName.length() == 0 || password.length() == 0) {
					showToast(getString(R.string.login_empty));
					return;
				}
				// The dialog is indeterminate and not cancelable, so the user can't dismiss it
				// while the request runs.
				proDialog = ProgressDialog.show(Login.this, getString(R.string.Connecting),
						getString(R.string.Connecting_Wait), true, false);
				// The network call runs off the main thread, since Android throws
				// NetworkOnMainThreadException for network I/O on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						validateLogin();
					}
				}).start();
			}
		});
		((Button) findViewById(R.id.loginTourist)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMain(true);
			}
		});
		((Button) findViewById(R.id.loginRegister)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Login.this, Register.class);
				it.putExtra("zh", false);
				startActivity(it);
				overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
			}
		});
	}

	private void toMain(boolean tourist) {
		Intent it = new Intent(this, MainActivity.class);
		if (tourist)
			it.putExtra("Tourist", true);
		startActivity(it);
		overridePendingTransition(R.anim.fade_right, R.anim.fade_left_out);
		// Finishing removes Login from the back stack, so Back from MainActivity doesn't return
		// here.
		finish();
	}

	private void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 在工作线程中提交登录，结果交给 loginHandler
	 */
	private void validateLogin() {
		HttpPost request = new HttpPost("http://www.service.example/app/registor/login.php");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		// The message starts with what -2, so every path that doesn't set success reports a
		// failure.
		Message msg = loginHandler.obtainMessage(-2);
		try {
			// The form fields are URL-encoded as UTF-8.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpParams par = client.getParams();
			// The connect timeout is 8 s and the read timeout 10 s. A timeout throws and lands in
			// the catch below.
			HttpConnectionParams.setConnectionTimeout(par, 8 * 1000);
			HttpConnectionParams.setSoTimeout(par, 10 * 1000);
			HttpResponse response = client.execute(request);
			// A 200 response succeeds only if its body contains "login_success". Any other status
			// code is passed to ErrorCode.ReturnString for the text to show.
			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {
				if (EntityUtils.toString(response.getEntity()).contains("login_success"))
					msg.what = 2;
				else
					msg.obj = getString(R.string.login_failed);
			} else
				msg.obj = ErrorCode.ReturnString(this, code);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout or an unreachable host, shows the wait-timeout
			// text.
			msg.obj = getString(R.string.wait_timeout);
		}
		// sendMessage queues the message for the handler's main-thread looper, so only
		// handleMessage touches the UI.
		loginHandler.sendMessage(msg);
	}
}
