/*
 * Robolectric tests of the settings screen opened from the main screen. main() signs in a user
 * whose name ends in System.nanoTime(), so folders, logins and tables from different tests stay
 * apart. It also seeds the name and date preferences. Each test then opens Setting through
 * settings(), drives preferences by key, and checks two things: the titles the fragment shows, and
 * the Intent that AppHost.handBack passes to MainActivity. Further tests cover clearing user data,
 * logging out, the document and share links, and the update check. State is shared through the
 * default SharedPreferences, the login preferences, the "dodo" folder on external storage and the
 * UserDal database.
 */
package com.example.brivatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brivatia.sql.UserDal;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each document page URL expected below is this prefix, then the page name, then "&lang=" and
	 * a language code; the English manual, for example, ends in "manual&lang=en".
	 */
	private static final String DOC = "http://www.docs-host.example/app/brivatia/doc/?fname=";
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsShowValuesTakeChangesAndHandThemBackOnBack() {
		MainActivity main = main("set" + System.nanoTime());
		// Page 1 of the pager hides the record button; the final assertions check that the
		// settings result makes it visible again.
		main.mViewPager.setCurrentItem(1);
		AppHost.idle();
		assertEquals(View.INVISIBLE, main.record.getVisibility());
		Setting s = settings(main);
		// The titles come from the values main() stored. With no stored sensor choice, the "ff"
		// title shows the Ext_Sensor string.
		assertEquals("Ann", title(s, "fuck"));
		assertEquals("2030-01-01", title(s, "lightg"));
		assertEquals(app.getString(R.string.Ext_Sensor), title(s, "ff"));

		AppHost.clickPreference(s, "fuck");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) AppHost.find(d, EditText.class, null)).setText("Bea");
		// Confirming the edit dialog stores the new name, and the title follows once pending work
		// has run.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Bea", title(s, "fuck"));
		AppHost.clickPreference(s, "ff");
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 0 of the sensor list is the microphone choice, which later turns the "source" extra
		// false.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		AppHost.idle();
		assertEquals(app.getString(R.string.MIC_Sensor), title(s, "ff"));
		// These two checkbox clicks produce the "audlt" and "Demo" extras, both expected true.
		AppHost.clickPreference(s, "autoScroll");
		AppHost.clickPreference(s, "autoScroll2");

		// The back key finishes the screen with result code 1, not a cancel, so the changes still
		// reach the main screen.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = AppHost.handBack(s, main);
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals("Bea", result.getStringExtra("name"));
		assertEquals("2030-01-01", result.getStringExtra("Date"));
		assertFalse(result.getBooleanExtra("source", true));
		assertTrue(result.getBooleanExtra("audlt", false) && result.getBooleanExtra("Demo", false));
		// The main title is the new name followed by the _s_Beat_Blog string.
		assertEquals("Bea" + app.getString(R.string._s_Beat_Blog), main.titleText.getText().toString());
		assertEquals(app.getString(R.string.ADULT), main.styleText.getText().toString());
		assertEquals(View.VISIBLE, main.record.getVisibility());
		assertTrue(main.drawView.isDemo && main.drawView.isPlaysound);
	}

	@Test
	public void upArrowHandsBackAndDueDateBarKeepsStoredDate() {
		MainActivity main = main("up" + System.nanoTime());
		Setting s = settings(main);
		ListView list = s.fragment.getView().findViewById(android.R.id.list);
		// The SeekBar sits inside the "lightg" row, so that row's view is built from the list
		// adapter and searched.
		SeekBar bar = (SeekBar) AppHost.find(list.getAdapter().getView(AppHost.position(list, "lightg"), null, list), SeekBar.class, null);
		// Moving the bar and releasing it leaves the stored date unchanged, and the bar's progress
		// lands on 280 instead of 10.
		bar.setProgress(10);
		s.fragment.bar.onStopTrackingTouch(bar);
		assertEquals("2030-01-01", prefs().getString("lightg", null));
		assertEquals(280, bar.getProgress());
		AppHost.clickPreference(s, "autoScroll");
		// The home arrow hands back a result the same way the back key does.
		shadowOf(s).clickMenuItem(android.R.id.home);
		Intent result = AppHost.handBack(s, main);
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals("Ann", result.getStringExtra("name"));
		assertEquals("2030-01-01", result.getStringExtra("Date"));
		// The sensor was left alone, so "source" stays true; only "autoScroll" was toggled, so
		// "Demo" stays false.
		assertTrue(result.getBooleanExtra("source", false));
		assertTrue(result.getBooleanExtra("audlt", false));
		assertFalse(result.getBooleanExtra("Demo", true));
		assertEquals(app.getString(R.string.ADULT), main.styleText.getText().toString());
	}

	@Test
	public void settingsOutliveATurnOfTheScreen() {
		prefs().edit().putString("fuck", "Ann").commit();
		// Built without a main screen; the name alone is seeded.
		ActivityController<Setting> c = Robolectric.buildActivity(Setting.class).setup();
		Configuration land = new Configuration(app.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The turn to landscape recreates the activity, and c.get() returns the new instance,
		// whose title and result must still work.
		c.configurationChange(land);
		AppHost.idle();
		Setting s = c.get();
		assertEquals("Ann", title(s, "fuck"));
		AppHost.clickPreference(s, "autoScroll");
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("audlt", false));
	}

	@Test
	public void clearDataEmptiesUserDataAndAsksProfileAgain() throws Exception {
		String user = "clr" + System.nanoTime();
		MainActivity main = main(user);
		// Each of the seven folders under "dodo/<user>" gets one file; a different user's file
		// must survive the clearing.
		File root = new File(Environment.getExternalStorageDirectory(), "dodo");
		String[] dirs = { "pix", "sound", "email", "mp3", "share", "files", "local" };
		for (String dir : dirs)
			touch(new File(root, user + "/" + dir + "/a.dat"));
		File other = touch(new File(root, "other/pix/b.png"));
		UserDal sql = new UserDal(app);
		// A table with one value stands for a stored recording in UserDal.
		sql.createTable("_20240101120000");
		sql.addValue("_20240101120000", 140);
		Setting s = settings(main);

		// Confirming "fuck2" clears this user's data.
		AppHost.clickPreference(s, "fuck2");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		for (String dir : dirs)
			assertEquals(dir, 0, new File(root, user + "/" + dir).list().length);
		assertTrue(other.exists());
		assertFalse(sql.tableIsExist("_20240101120000"));
		sql.close();
		// The name preference is set to an empty string, not removed.
		assertEquals("", prefs().getString("fuck", null));
		assertEquals("", title(s, "fuck"));

		// Clearing opens FirstActivity to ask for the profile again.
		FirstActivity first = (FirstActivity) AppHost.next();
		((EditText) first.findViewById(R.id.firstName)).setText("Cleo");
		first.findViewById(R.id.firstDate).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) AppHost.find(picker, DatePicker.class, null)).updateDate(2031, 1, 3);
		// DatePicker months count from zero, so month 1 is stored and shown as the second month.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		first.findViewById(R.id.firstOK).performClick();
		// The profile entered on FirstActivity flows back into both the stored preferences and the
		// settings titles.
		AppHost.handBack(first, s);
		assertEquals("Cleo", title(s, "fuck"));
		assertEquals("2031-02-03", title(s, "lightg"));
		assertEquals("2031-02-03", prefs().getString("lightg", null));

		// a first-profile screen left without answer closes the settings and the main screen
		AppHost.clickPreference(s, "fuck2");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		first = (FirstActivity) AppHost.next();
		first.onBackPressed();
		AppHost.handBack(first, s);
		assertTrue(s.isFinishing());
		AppHost.handBack(s, main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutClearsLoginAndOpensLogin() {
		MainActivity main = main("out" + System.nanoTime());
		Setting s = settings(main);
		// Confirming "fuck9" blanks both stored login values and starts Login; the settings and
		// main screens both finish.
		AppHost.clickPreference(s, "fuck9");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		SharedPreferences login = app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0);
		assertEquals("", login.getString("MAP_LOGIN_USERNAME", null));
		assertEquals("", login.getString("MAP_LOGIN_PASSWORD", null));
		assertEquals(Login.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		AppHost.handBack(s, main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void docItemsScoreShareAndMusicOpenTheirPages() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// Each pair is a preference key and the page name it must load in WebViewText.
		String[][] docs = { { "fuck3", "measure" }, { "fuck4", "manual" }, { "fuck5", "notes" }, { "fuck10", "about" } };
		for (String[] doc : docs) {
			AppHost.clickPreference(s, doc[0]);
			WebViewText web = (WebViewText) AppHost.next();
			assertEquals(DOC + doc[1] + "&lang=en", shadowOf((WebView) web.findViewById(R.id.webViewText)).getLastLoadedUrl());
			shadowOf(web).clickMenuItem(android.R.id.home);
			assertTrue(web.isFinishing());
		}
		// "fuck8" needs a browser. Without one it only shows the Not_browser toast; after
		// installBrowser it starts ACTION_VIEW for the score page.
		AppHost.clickPreference(s, "fuck8");
		assertEquals(app.getString(R.string.Not_browser), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		AppHost.installBrowser();
		AppHost.clickPreference(s, "fuck8");
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(DOC + "score&lang=en", view.getDataString());
		// "fuck7" starts a chooser wrapping an ACTION_SEND whose text begins with a link.
		AppHost.clickPreference(s, "fuck7");
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
		AppHost.clickPreference(s, "fuck6");
		assertEquals(Music_Activity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// With no active network, each link key must show Not_net and start nothing. The toast is
		// reset before each click so the latest toast belongs to that key.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (String key : new String[] { "fuck3", "fuck4", "fuck5", "fuck10", "fuck8" }) {
			ShadowToast.reset();
			AppHost.clickPreference(s, key);
			assertEquals(key, app.getString(R.string.Not_net), ShadowToast.getTextOfLatestToast());
			assertNull(key, shadowOf(s).getNextStartedActivity());
		}
	}

	@Test
	public void docPagesFollowTheLanguage() {
		// Installed once, before the loop, so "fuck8" can start its view intent under each
		// language.
		AppHost.installBrowser();
		for (String[] lang : new String[][] { { "zh", "cn" }, { "es", "es" } }) {
			// The language qualifier picks the code in the URL: "zh" gives "cn" and "es" gives
			// "es".
			RuntimeEnvironment.setQualifiers(lang[0]);
			Setting s = Robolectric.buildActivity(Setting.class).setup().get();
			AppHost.clickPreference(s, "fuck4");
			WebViewText web = (WebViewText) AppHost.next();
			assertEquals(DOC + "manual&lang=" + lang[1], shadowOf((WebView) web.findViewById(R.id.webViewText)).getLastLoadedUrl());
			AppHost.clickPreference(s, "fuck8");
			assertEquals(DOC + "score&lang=" + lang[1], shadowOf(s).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void newerVersionDownloadsAndAsksToInstall() throws Exception {
		// Set before the main screen starts and cleared in finally, so other tests run without it.
		System.setProperty("backend.version", "1.1");
		try {
			MainActivity main = main("upd" + System.nanoTime());
			AlertDialog notice = AppHost.poll(ShadowAlertDialog::getLatestAlertDialog);
			assertEquals(app.getString(R.string.UPDATE), shadowOf(notice).getTitle().toString());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = AppHost.poll(shadowOf(main)::getNextStartedActivity);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The download is saved under "dodo", with the version in its file name, and must be a
			// readable zip archive.
			assertEquals(new File(Environment.getExternalStorageDirectory(), "dodo/BrivaTia_1.1.apk"), apk);
			try (ZipFile zip = new ZipFile(apk)) {
				assertNotNull(zip.getEntry("version.txt"));
			}
		} finally {
			System.clearProperty("backend.version");
		}
	}

	@Test
	public void aboutCheckUpdateSaysLatestVersion() throws Exception {
		MainActivity main = main("abt" + System.nanoTime());
		AppHost.menuItem(main, app.getString(R.string.about));
		ShadowToast.reset();
		// Choosing CHECK_UPDATE from the about dialog reports the latest version and closes that
		// dialog.
		AppHost.answer(app.getString(R.string.CHECK_UPDATE));
		assertEquals(app.getString(R.string.Current_is_latest_version), AppHost.poll(ShadowToast::getTextOfLatestToast));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Grants RECORD_AUDIO, stores a login for user and seeds the name and date preferences before
	 * the main screen is built. The final assertion checks that the main screen started no other
	 * activity with these values.
	 */
	private MainActivity main(String user) {
		AppHost.boot();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0).edit().putString("MAP_LOGIN_USERNAME", user)
				.putString("MAP_LOGIN_PASSWORD", "pw").commit();
		prefs().edit().putString("fuck", "Ann").putString("lightg", "2030-01-01").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		return main;
	}

	private Setting settings(MainActivity main) {
		// Taps the main screen's Set button and returns the Setting activity that started.
		main.Set.performClick();
		Setting s = (Setting) AppHost.next();
		AppHost.idle();
		return s;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static String title(Setting s, String key) {
		// Null-safe because a preference may have no title.
		CharSequence t = s.fragment.findPreference(key).getTitle();
		return t == null ? null : t.toString();
	}

	private static File touch(File f) throws Exception {
		// Creates any missing parent folders and an empty file, then returns the file for later
		// checks.
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}
}
