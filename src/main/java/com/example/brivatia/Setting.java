/*
 * Shows a preference screen for a name, a "lightg" value, a source choice and two switches, and
 * returns those values to the calling activity when the screen is left. The activity places an
 * inner PreferenceFragment, built from an XML resource, as its whole content. The fragment's
 * listeners update titles, open help pages, share a link, start a music screen, clear user data or
 * log out. On the Up button or Back key, the activity reads the stored values back through the
 * fragment's preferences and finishes with result code 1. Two Handlers join the parts: handle
 * starts FirstActivity after data is cleared, and titleHandler, created in the fragment, refreshes
 * titles after onActivityResult stores the values it returns.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sql.UserDal;
import com.brivatia.widget.SeekBarPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Setting extends PreferenceActivity {

	/**
	 * The single fragment created in onCreate; the exit paths read preferences through its fields,
	 * so they depend on the fragment's onCreate having already run.
	 */
	Prefs2Fragment fragment;
	String TAG = "Setting";
	/**
	 * Name of the separate SharedPreferences file holding login data; the clear and logout dialogs
	 * blank entries in it.
	 */
	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	EditTextPreference tPreference;
	SeekBarPreference bPreference;
	/**
	 * These fields hold values copied out of preferences just before finishing, and are used only
	 * to fill the result extras.
	 */
	String UserName, BirDate;
	boolean DataSource, adultMode, DemoMode;
	/**
	 * handle is created in this activity's onCreate; titleHandler is assigned only by the
	 * fragment's onCreate.
	 */
	Handler handle, titleHandler;

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state goes up: the inner fragment below can't be re-created from it, and a
		// new one replaces it each time.
		super.onCreate(null);

		// With an action bar, Up navigation is enabled and the system title TextView is found by
		// its platform id "action_bar_title", so its colour and boldness can be changed.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			Drawable db = getResources().getDrawable(R.drawable.titleuser);
			getActionBar().setBackgroundDrawable(db);
			int titleId = Resources.getSystem().getIdentifier(
					"action_bar_title", "id", "android");
			TextView MyTextView = (TextView) findViewById(titleId);
			MyTextView.setTextColor(getResources().getColor(R.color.mainColor));
			MyTextView.getPaint().setFakeBoldText(true);
		}

		// Replacing android.R.id.content makes the fragment the entire screen.
		fragment = new Prefs2Fragment(this);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();

		tPreference = fragment.getText();
		bPreference = fragment.getDate();

		// The message content is ignored: any message starts FirstActivity with request code 5.
		// The only sender here is the clear dialog, which sends what 0.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, FirstActivity.class);
				startActivityForResult(intent, 5);
			}
		};

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Up goes through the same extraction as the Back key. The result uses result code 1 with
	 * extras "name", "Date", "source", "audlt" and "Demo", so the caller must read these exact
	 * keys.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent it = getIntent();
			UserName = fragment.text.getSharedPreferences()
					.getString("fuck", "");
			BirDate = fragment.text.getSharedPreferences()
					.getString("lightg", "");
			String source = fragment.ListSelect.getSharedPreferences()
					.getString("ff", "");
			// source is false only when "ff" holds exactly the MIC_Sensor string. Any other value,
			// including "" when "ff" was never stored, gives true.
			if (source.equals(getResources().getString(R.string.MIC_Sensor))) {
				DataSource = false;
			} else {
				DataSource = true;
			}

			adultMode = fragment.autoScroll.getSharedPreferences().getBoolean(
					"autoScroll", false);
			
			DemoMode = fragment.autoScroll2.getSharedPreferences()
					.getBoolean("autoScroll2", false);
			
			it.putExtra("name", UserName);
			it.putExtra("Date", BirDate);
			it.putExtra("source", DataSource);
			it.putExtra("audlt", adultMode);
			it.putExtra("Demo", DemoMode);
			setResult(1, it);
			finish();
			// Called after finish so that the closing animation is a fade.
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		default:
			break;
		}
		// True is returned for every menu item, so none fall through to default handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same values and result as the Up path. Every key, Back included, returns false, so the
		// key is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = getIntent();
			UserName = fragment.text.getSharedPreferences()
					.getString("fuck", "");
			BirDate = fragment.text.getSharedPreferences()
					.getString("lightg", "");
			String source = fragment.ListSelect.getSharedPreferences()
					.getString("ff", "");
			if (source.equals(getResources().getString(R.string.MIC_Sensor))) {
				DataSource = false;
			} else {
				DataSource = true;
			}

			adultMode = fragment.autoScroll.getSharedPreferences().getBoolean(
					"autoScroll", false);
			
			DemoMode = fragment.autoScroll2.getSharedPreferences()
					.getBoolean("autoScroll2", false);
			
			it.putExtra("name", UserName);
			it.putExtra("Date", BirDate);
			it.putExtra("source", DataSource);
			it.putExtra("audlt", adultMode);
			it.putExtra("Demo", DemoMode);
			setResult(1, it);
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
		return false;
	}

	/**
	 * The switch tests resultCode, not requestCode, and acts only on result code 5, with the
	 * extras "Name" and "date".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case 5: {
			Bundle bundle_2 = data.getExtras();

			String Name = bundle_2.getString("Name");
			String Date = bundle_2.getString("date");
			// Example: when both extras are the text "null", this screen ends with result -1.
			// Otherwise Name is stored under "fuck" and Date under "lightg".
			if (Name.equals("null") && Date.equals("null")) {
				Intent it = getIntent();
				setResult(-1, it);
				finish();
			} else {
				// Each editor commits synchronously, so both values are stored before titleHandler
				// reads them back into the titles.
				SharedPreferences.Editor edit = PreferenceManager
						.getDefaultSharedPreferences(this).edit();
				edit.putString("fuck", Name);
				edit.commit();

				SharedPreferences.Editor editB = PreferenceManager
						.getDefaultSharedPreferences(this).edit();

				editB.putString("lightg", Date);
				editB.commit();

				// what 2 is the only value titleHandler acts on; it rereads both stored values
				// into the titles.
				Message msg = new Message();
				msg.what = 2;
				titleHandler.sendMessage(msg);
			}
			break;
		}
		}

	}

	/**
	 * A non-static inner class, so its listeners can use the activity's handlers, fields and
	 * helper methods directly.
	 */
	@SuppressLint("HandlerLeak")
	public class Prefs2Fragment extends PreferenceFragment implements
			Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

		/**
		 * Preferences looked up in onCreate. text and bar show their stored values as titles; the
		 * two switches are read only by the activity when it exits.
		 */
		EditTextPreference text;
		Preference ListSelect;
		SwitchPreference autoScroll, autoScroll2;
		SeekBarPreference bar;
		Context context;

		/**
		 * context is the owning activity; the dialogs, resources and UserDal use it.
		 */
		public Prefs2Fragment(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.display_prefs);

			// Each cast assumes the XML resource declares that key with that preference type.
			// Titles show the stored value, or "" when none is stored.
			text = (EditTextPreference) findPreference("fuck");
			text.setTitle(text.getSharedPreferences().getString("fuck", ""));
			text.setOnPreferenceChangeListener(this);

			bar = (SeekBarPreference) findPreference("lightg");
			// The "lightg" value is read through text's preference store, the same store the exit
			// paths and titleHandler read it from.
			bar.setTitle(text.getSharedPreferences().getString("lightg", ""));
			bar.setOnPreferenceChangeListener(this);

			Preference clearPref = findPreference("fuck2");
			clearPref.setOnPreferenceClickListener(this);

			ListSelect = findPreference("ff");
			ListSelect.setTitle(ListSelect.getSharedPreferences().getString(
					"ff", ""));
			ListSelect.setOnPreferenceChangeListener(this);

			autoScroll = (SwitchPreference) findPreference("autoScroll");
			autoScroll2 = (SwitchPreference) findPreference("autoScroll2");
			
			Preference sharePref2 = findPreference("fuck7");
			sharePref2.setOnPreferenceClickListener(this);

			Preference measurePref = findPreference("fuck3");
			measurePref.setOnPreferenceClickListener(this);

			Preference manualPref = findPreference("fuck4");
			manualPref.setOnPreferenceClickListener(this);

			Preference notesPref = findPreference("fuck5");
			notesPref.setOnPreferenceClickListener(this);

			Preference logoutPref = findPreference("fuck9");
			logoutPref.setOnPreferenceClickListener(this);

			Preference scorePref = findPreference("fuck8");
			scorePref.setOnPreferenceClickListener(this);

			Preference sharePref = findPreference("fuck7");
			sharePref.setOnPreferenceClickListener(this);

			Preference musicPref = findPreference("fuck6");
			musicPref.setOnPreferenceClickListener(this);

			Preference aboutPref = findPreference("fuck10");
			aboutPref.setOnPreferenceClickListener(this);

			// titleHandler exists only after this onCreate has run. Messages with what 2 refresh both
			// titles from the stored values.
			titleHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 2) {

						text.setTitle(text.getSharedPreferences().getString(
								"fuck", ""));
						bar.setTitle(text.getSharedPreferences().getString(
								"lightg", ""));

					}
				}

			};

		}

		public EditTextPreference getText() {
			return text;
		}

		public SeekBarPreference getDate() {
			return bar;
		}

		/**
		 * Returning true lets the framework save the new value. For "fuck" and "ff" the title is
		 * also set to the new value; "fuck2" is accepted without a title change. Any other key,
		 * "lightg" included, returns false, which leaves the stored value unchanged.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			boolean result = false;
			if (preference.getKey().equals("fuck")) {
				preference.setTitle(newValue.toString());
				result = true;
			} else if (preference.getKey().equals("fuck2")) {
				result = true;
			} else if (preference.getKey().equals("ff")) {
				preference.setTitle(newValue.toString());
				result = true;
			}
			return result;
		}

		/**
		 * Only the first if/else chain ("fuck", "fuck2", "fuck3") sets result to true. The
		 * separate ifs after it act but return false.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean result = false;
			if (preference.getKey().equals("fuck")) {
				result = true;
			} else if (preference.getKey().equals("fuck2")) {

				// Confirming clears NICKNAME in the login file and "fuck" and "lightg" in the
				// default preferences, refreshes both titles, and empties seven per-user folders.
				// It then calls UserDal's delAll and signals handle, which opens FirstActivity.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle(context.getResources()
						.getString(R.string.Clear) + "！")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(
								context.getResources().getString(
										R.string.Del_all))
						.setPositiveButton(
								context.getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										SharedPreferences share = getSharedPreferences(
												SHARE_LOGIN_TAG, MODE_PRIVATE);
										share.edit()
												.putString("NICKNAME", "")
												.commit();

										SharedPreferences.Editor edit = PreferenceManager
												.getDefaultSharedPreferences(
														getActivity()).edit();
										edit.putString("fuck", "");
										edit.commit();

										SharedPreferences.Editor editB = PreferenceManager
												.getDefaultSharedPreferences(
														getActivity()).edit();

										editB.putString("lightg", "");
										editB.commit();

										// Titles are set from the values committed just above, so
										// they show "".
										text.setTitle(text.getSharedPreferences()
												.getString("fuck", ""));
										bar.setTitle(text.getSharedPreferences()
												.getString("lightg", ""));

										// Each path is <external
										// storage>/dodo/<MainActivity.USERNAME>/<subfolder>, for
										// pix, sound, email, mp3, share, files and local.
										File sdcardDir = Environment
												.getExternalStorageDirectory();
										String path_pix = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME 
												+ "/pix";
										String path_sound = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME 
												+ "/sound";
										String path_email = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME
												+ "/email";
										String path_mp3 = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME
												+ "/mp3";
										String path_share = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME
												+ "/share";
										String path_files = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME
												+ "/files";
										String path_local = sdcardDir.getPath()
												+ "/dodo/" + MainActivity.USERNAME
												+ "/local";

										File pixFile = new File(path_pix);
										DeleteFile(pixFile);
										File soundFile = new File(path_sound);
										DeleteFile(soundFile);
										File emailFile = new File(path_email);
										DeleteFile(emailFile);
										File mp3File = new File(path_mp3);
										DeleteFile(mp3File);
										File shareFile = new File(path_share);
										DeleteFile(shareFile);
										File filesFile = new File(path_files);
										DeleteFile(filesFile);
										File localFile = new File(path_local);
										DeleteFile(localFile);
										
										UserDal sql = new UserDal(context);
										sql.delAll();
										
										Message msg = new Message();
										msg.what = 0;
										handle.sendMessage(msg);

									}
								})
						.setNegativeButton(
								context.getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

									}

								}).create().show();
				result = true;

			}else if (preference.getKey().equals("fuck3")) {
				// Each help entry follows the same pattern: with a network, WebViewText opens with
				// "name" set to a page id ("measure" here); without one, a centred Not_net toast
				// is shown.
				boolean net = isNetworkConnected(Setting.this);
				if (net) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getBaseContext(),
							WebViewText.class);
					intent.putExtra("name", "measure");
					startActivity(intent);
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.Not_net), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
				result = true;

			}

			// "manual" page, same network check and fallback toast.
			if (preference.getKey().equals("fuck4")) {

				boolean net = isNetworkConnected(Setting.this);
				if (net) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getBaseContext(),
							WebViewText.class);
					intent.putExtra("name", "manual");
					startActivity(intent);
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.Not_net), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}
			// "notes" page, same pattern.
			if (preference.getKey().equals("fuck5")) {

				boolean net = isNetworkConnected(Setting.this);
				if (net) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getBaseContext(),
							WebViewText.class);
					intent.putExtra("name", "notes");
					startActivity(intent);
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.Not_net), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}
			// "about" page, same pattern.
			if (preference.getKey().equals("fuck10")) {

				boolean net = isNetworkConnected(Setting.this);
				if (net) {
					Intent intent = new Intent();
					intent.setClass(getActivity().getBaseContext(),
							WebViewText.class);
					intent.putExtra("name", "about");
					startActivity(intent);
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.Not_net), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}
			// Confirming logout blanks the username, password, NICKNAME and USERIMG entries in the
			// login file with four separate commits. It also blanks "fuck" and "lightg", then
			// opens Login and finishes this screen with result -1.
			if (preference.getKey().equals("fuck9")) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						getActivity());
				dialog.setTitle(context.getResources().getString(R.string.Logout) + "?")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(context.getResources().getString(R.string.Logout_Content) + "?")
						.setPositiveButton(context.getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

										SharedPreferences share = getSharedPreferences(
												SHARE_LOGIN_TAG, MODE_PRIVATE);
										share.edit()
												.putString(SHARE_LOGIN_PASSWORD,
														"").commit();
										share.edit()
												.putString(SHARE_LOGIN_USERNAME,
														"").commit();
										share.edit().putString("NICKNAME", "")
												.commit();
										share.edit().putString("USERIMG", "")
												.commit();

										SharedPreferences.Editor edit = PreferenceManager
												.getDefaultSharedPreferences(
														Setting.this).edit();
										edit.putString("fuck", "");
										edit.commit();

										// The same editor is reused, so the second commit writes
										// "lightg" after "fuck" has already been stored.
										edit.putString("lightg", "");
										edit.commit();

										Intent intent = new Intent(Setting.this,
												Login.class);
										startActivity(intent);

										Intent it = getIntent();
										setResult(-1, it);
										finish();

									}
								})
						.setNegativeButton(context.getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

									}

								}).create().show();
			
			}
			// The score page needs a network and one of three listed browser packages installed.
			// Each failed check shows its own centred toast.
			if (preference.getKey().equals("fuck8")) {

				boolean net = isNetworkConnected(Setting.this);
				if (net) {
					if (isAvailable(context, "com.android.browser")
							|| isAvailable(context, "com.UCMobile")
							|| isAvailable(context, "com.tencnet.browser")) {
						Intent intent = new Intent();
						Uri content_url;
						intent.setAction("android.intent.action.VIEW");
						// The lang query value follows the device language. Example: for language
						// "es", isZh is false and isEs is true, so lang=es is used; any language
						// that matches neither gets en.
						boolean language = isZh();
						if (language) {
							content_url = Uri
									.parse("http://www.docs-host.example/app/brivatia/doc/?fname=score&lang=cn");
						} else if (isEs()) {
							content_url = Uri
									.parse("http://www.docs-host.example/app/brivatia/doc/?fname=score&lang=es");
						} else {
							content_url = Uri
									.parse("http://www.docs-host.example/app/brivatia/doc/?fname=score&lang=en");
						}
						intent.setData(content_url);
						startActivity(intent);
					}

					else {

						Toast toast = Toast.makeText(
								getApplicationContext(),
								context.getResources().getString(
										R.string.Not_browser), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					}
				} else {

					Toast toast = Toast.makeText(getApplicationContext(),
							context.getResources().getString(R.string.Not_net), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}

			// Sends a fixed link as plain text through a system chooser titled with the app name;
			// the share string is the subject.
			if (preference.getKey().equals("fuck7")) {
					String activityTitle = context.getString(R.string.app_name);
					String msgTitle = context.getString(R.string.share);
					String msgText = "http://openbox.mobilem.360.cn/index/d/sid/1921934";
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
					intent.putExtra(Intent.EXTRA_TEXT, msgText);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, activityTitle));
			}
			// Opens Music_Activity with request code 6 and a slide-style transition.
			if (preference.getKey().equals("fuck6")) {
				Intent intent = new Intent();
				intent.setClass(Setting.this, Music_Activity.class);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.fade_right,
						R.anim.fade_left_out);
			}

			return result;
		}

		// Deletes the direct children of the directory, not the directory itself; a folder that
		// can't be listed is passed over
		public void DeleteFile(File file) {

			if (file.exists()) {
				File[] childFile = file.listFiles();
				// The null check covers a folder that cannot be listed. File.delete removes only
				// files and empty directories, so a subfolder that still holds files stays; the
				// return value is ignored.
				for (int i = 0; childFile != null && i < childFile.length; i++) {
					childFile[i].delete();
				}
			}
		}
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * NetworkInfo.isAvailable for the active network.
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

	/**
	 * Collects the name of every installed package and then checks membership, so each call scans
	 * the full list. If the list is null, the result is false.
	 */
	private boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String pack = packageInfos.get(i).packageName;
				packageNames.add(pack);
			}
		}
		return packageNames.contains(packageName);
	}

	/**
	 * Compares the end of the locale's language code: "zh" gives true, while "en" or "" gives
	 * false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Same test as isZh, for "es".
	 */
	private boolean isEs() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("es"))
			return true;
		else
			return false;

	}

}
