/*
 * Drives the account screens under Robolectric against the backend that AppHost.boot starts. It
 * covers the first-run guide, the register checks and server answers, login with stored
 * credentials, tourist entry, and the profile editor with its password change and logout. Tests
 * seed preferences, build an activity, then follow each activity the app starts through
 * AppHost.next, which consumes the next started intent, so the order of calls matters. Server
 * answers arrive on request threads, so toast and finishing checks wait with AppHost.until instead
 * of asserting at once. The private helpers reset the latest toast before each submission so that
 * a stale message cannot satisfy a wait.
 */
package com.example.brivatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First start and guide, login, tourist entry, Register, UserActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Used for string lookups and SharedPreferences by every test and helper.
	 */
	private Context app;

	/**
	 * Runs before each test: AppHost.boot mounts external storage, starts the backend and
	 * registers the AMR encoder, then the application is cached.
	 */
	@Before
	public void setUp() {
		AppHost.boot();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		// With first_pref still empty, Login finishes at once and starts the guide, so its own
		// form never shows.
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.isFinishing());
		Activity guide = AppHost.next();
		assertTrue(guide instanceof GuideActivity);
		com.brivatia.View.ViewPager pager = guide.findViewById(R.id.pager);
		// The guide has three pages, and pages 1 and 2 are selected in turn so that the last page
		// (index 2) is current when g3_next is clicked.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		AppHost.idle();
		assertEquals(2, pager.getCurrentItem());
		// Clicking the last page's button records isFirstIn as false, closes the guide and starts
		// Login again, which this time stays open with its form.
		guide.findViewById(R.id.g3_next).performClick();
		assertFalse(app.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		assertTrue(guide.isFinishing());
		Activity second = AppHost.next();
		assertTrue(second instanceof Login);
		assertFalse(second.isFinishing());
		assertNotNull(second.findViewById(R.id.loginUserName));
		// Nothing else was started, so the queue of started intents is empty.
		assertNull(AppHost.next());
	}

	@Test
	public void registerChecksAndAnswers() {
		Activity reg = openRegister();
		// A 3-letter name is refused before any request; the toast is already set after the click,
		// so no wait is needed.
		submit(reg, "abc", "secret1", "secret1");
		assertEquals(app.getString(R.string.suggust_userName), toast());
		// A 7-letter name passes this check, but a 3-letter password is refused with its own
		// message.
		submit(reg, "abcdefg", "abc", "abc");
		assertEquals(app.getString(R.string.suggust_passwordNotEmpty), toast());
		submit(reg, "abcdefg", "secret1", "secret2");
		assertEquals(app.getString(R.string.suggest_passwordNotSame), toast());
		assertFalse(reg.isFinishing());
		// The nanoTime suffix keeps the name from clashing with names other tests registered on
		// the same backend.
		String name = "user" + System.nanoTime();
		register(name, "secret1");
		Activity again = openRegister();
		submit(again, name, "other12", "other12");
		// A second registration of the same name gets the backend's Resigter_Failure_2 answer on
		// the request thread, hence the wait; the screen stays open for another try.
		AppHost.until(() -> app.getString(R.string.Resigter_Failure_2).equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerSaysWhenTheServerDoesNotAnswer() throws Exception {
		Activity reg = openRegister();
		// the backend (whichever sandbox started it) answers nothing past Register's 10 s read timeout
		Thread server = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("HTTP-Dispatcher"))
				.findFirst().get();
		// The monitor is taken on the Backend class as the dispatcher thread's own loader sees it.
		// A class of the same name from the test's loader would be a different object, and so a
		// different lock.
		synchronized (server.getContextClassLoader().loadClass("backend.Backend")) {
			submit(reg, "user" + System.nanoTime(), "secret1", "secret1");
			// This wait can outlast the 10 s read timeout because AppHost.until allows up to 30 s.
			AppHost.until(() -> app.getString(R.string.wait_timeout).equals(toast()));
		}
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginWithAccount() {
		String name = "user" + System.nanoTime() + " "; // kept as typed, as Register sends it
		register(name, "secret1");
		// profile marks the guide as seen and stores a name and date, so Login shows its form and
		// MainActivity is started without its first-profile screen.
		profile();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// An empty password is caught locally with login_empty, before any request is made.
		login(login, name, "");
		assertEquals(app.getString(R.string.login_empty), toast());
		login(login, name, "wrong12");
		// A wrong password is refused by the backend, so login_failed arrives later; Login then
		// stays open and starts nothing.
		AppHost.until(() -> app.getString(R.string.login_failed).equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(AppHost.next());
		login(login, name, "secret1");
		// Success shows only as Login finishing once the backend's answer arrives.
		AppHost.until(login::isFinishing);
		SharedPreferences share = app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0);
		// The name is stored exactly as typed, trailing space included, together with the password
		// and the mode Login.
		assertEquals(name, share.getString("MAP_LOGIN_USERNAME", null));
		assertEquals("secret1", share.getString("MAP_LOGIN_PASSWORD", null));
		assertEquals("Login", share.getString("LOGINMODE", null));
		Activity main = AppHost.next();
		assertTrue(main instanceof MainActivity);
		assertFalse(main.getIntent().getBooleanExtra("Tourist", false));
		// Login creates a per-user folder under the storage that boot mounted, and each of these
		// nine subfolders must exist.
		File home = new File(Environment.getExternalStorageDirectory(), "dodo/" + name);
		for (String dir : new String[] { "pix", "sound", "share", "email", "mp3", "local", "files", "music", "mixmusic" })
			assertTrue(dir, new File(home, dir).isDirectory());
		// With the login stored, a fresh Login finishes without inflating its form and goes
		// straight to MainActivity.
		Activity next = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(next.isFinishing());
		assertNull(next.findViewById(R.id.loginUserName));
		assertTrue(AppHost.next() instanceof MainActivity);
	}

	@Test
	public void touristEntryIsAlarmedOnRecordAndShare() {
		profile();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		// The tourist button needs no account: it finishes Login and starts MainActivity with
		// Tourist set to true, with no network wait.
		login.findViewById(R.id.loginTourist).performClick();
		assertTrue(login.isFinishing());
		Activity main = AppHost.next();
		assertTrue(main.getIntent().getBooleanExtra("Tourist", false));
		AppHost.idle();
		String alarm = app.getString(R.string.TouristsAlarm);
		// Recording is refused to a tourist with the TouristsAlarm toast.
		main.findViewById(R.id.ButtonRecord).performClick();
		assertEquals(alarm, toast());
		// Cleared so that the share check cannot pass on the recording toast.
		ShadowToast.reset();
		AppHost.menuItem(main, app.getString(R.string.Share_Service));
		assertEquals(alarm, toast());
		// Neither refusal started an activity.
		assertNull(AppHost.next());
	}

	@Test
	public void userProfileEditPasswordLogout() {
		String name = "user" + System.nanoTime();
		register(name, "secret1");
		profile();
		// storeLogin writes the same three keys Login writes, so MainActivity starts as this
		// registered user without going through Login.
		AppHost.storeLogin(name, "secret1");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		AppHost.menuItem(main, app.getString(R.string.User));
		// The intent is kept so the user screen's result can be delivered to main later; peeking
		// does not consume it, which leaves it for AppHost.next.
		Intent userIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity user = AppHost.next();
		assertTrue(user instanceof UserActivity);
		EditText nick = user.findViewById(R.id.Useredit), date = user.findViewById(R.id.Dateedit);
		// The editor opens with the name that profile seeded.
		assertEquals("Mia", nick.getText().toString());
		user.findViewById(R.id.userEdit).performClick();
		nick.setText("Anna");
		// The date field opens its DatePickerDialog on a touch, not a click.
		touch(date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in updateDate: 5 is June, so the field reads 2025-06-09.
		picker.updateDate(2025, 5, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("2025-06-09", date.getText().toString());
		// Saving writes each value twice: once to the default preferences, and once under NICKNAME
		// and BIRDATE to a preferences file named after the user.
		user.findViewById(R.id.userSave).performClick();
		assertEquals(app.getString(R.string.Saved_Success), toast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("Anna", prefs.getString("fuck", null));
		assertEquals("2025-06-09", prefs.getString("lightg", null));
		assertEquals("Anna", app.getSharedPreferences(name, 0).getString("NICKNAME", null));
		assertEquals("2025-06-09", app.getSharedPreferences(name, 0).getString("BIRDATE", null));
		TextView title = main.findViewById(R.id.titleText);
		// Handing the result to main makes it rebuild the title from the saved name: Anna followed
		// by the _s_Beat_Blog text.
		shadowOf(main).receiveResult(userIntent, 6, new Intent());
		assertEquals("Anna" + app.getString(R.string._s_Beat_Blog), title.getText().toString());

		user.findViewById(R.id.userEdit).performClick();
		// A 3-letter old password is refused locally with oldPassWordError.
		changePassword(user, "abc", "newpass1", "newpass1");
		assertEquals(app.getString(R.string.oldPassWordError), toast());
		changePassword(user, "secret1", "newpass1", "newpass2");
		assertEquals(app.getString(R.string.suggest_passwordNotSame), toast());
		// A well-formed but wrong old password reaches the backend, whose refusal comes back later
		// as oldPassWord_Mistake.
		changePassword(user, "wrong12", "newpass1", "newpass1");
		AppHost.until(() -> app.getString(R.string.oldPassWord_Mistake).equals(toast()));
		// Every connection is routed to a SOCKS proxy on local port 1, so the request fails. The
		// old selector is put back in finally so that later requests connect.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the network fails under the request
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
		});
		try {
			changePassword(user, "secret1", "newpass1", "newpass1");
			AppHost.until(() -> app.getString(R.string.wait_timeout).equals(toast()));
		} finally {
			ProxySelector.setDefault(direct);
		}
		// After the failure the progress dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Once the network is back, the same change succeeds.
		changePassword(user, "secret1", "newpass1", "newpass1");
		AppHost.until(() -> app.getString(R.string.PassWord_Change_Success).equals(toast()));
		// Waits for the change task's thread to end, so it cannot still run during logout and the
		// next login.
		AppHost.until(AccountTest::requestsDone);

		user.findViewById(R.id.userLogout).performClick();
		AppHost.idle();
		// Logout asks for confirmation. Answering OK sets the stored name and password to empty
		// strings rather than removing them.
		AppHost.answer(app.getString(R.string.OK));
		SharedPreferences share = app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", 0);
		assertEquals("", share.getString("MAP_LOGIN_USERNAME", null));
		assertEquals("", share.getString("MAP_LOGIN_PASSWORD", null));
		// Logout closes the user screen and starts Login.
		assertTrue(user.isFinishing());
		Activity login = AppHost.next();
		assertTrue(login instanceof Login);
		login(login, name, "secret1");
		// The old password no longer works, and only the new one opens MainActivity.
		AppHost.until(() -> app.getString(R.string.login_failed).equals(toast()));
		login(login, name, "newpass1");
		AppHost.until(login::isFinishing);
		assertTrue(AppHost.next() instanceof MainActivity);
	}

	/**
	 * Seeds a returning user: guide seen, plus a name (Mia) and a due date in the default
	 * preferences, which MainActivity and UserActivity read.
	 */
	private void profile() {
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuck", "Mia")
				.putString("lightg", "2025-09-01").commit();
	}

	private Activity openRegister() {
		// Marks the guide as seen so Login shows its form and its register button.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.loginRegister).performClick();
		Activity reg = AppHost.next();
		assertTrue(reg instanceof Register);
		// An enabled name field shows a fresh Register ready for input.
		assertTrue(reg.findViewById(R.id.registerUserName).isEnabled());
		return reg;
	}

	private void register(String name, String password) {
		Activity reg = openRegister();
		submit(reg, name, password, password);
		// Waits for the success toast, for Register to finish and for its task thread to end, so
		// later steps never overlap a leftover request.
		AppHost.until(() -> app.getString(R.string.Resigter_Success).equals(toast()));
		AppHost.until(reg::isFinishing);
		AppHost.until(AccountTest::requestsDone);
	}

	/** No Register or UserActivity request thread is left running. */
	private static boolean requestsDone() {
		// A request counts as running if any frame on any live thread belongs to a class whose
		// name ends in one of the two task suffixes; the suffix match finds them as nested
		// classes.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().endsWith("$RegisterTask")
						|| f.getClassName().endsWith("$ChangePasswordTask"));
	}

	private void submit(Activity reg, String name, String password, String confirm) {
		// The reset makes toast() report only this submission's message, so a wait cannot match an
		// earlier toast.
		ShadowToast.reset();
		((EditText) reg.findViewById(R.id.registerUserName)).setText(name);
		((EditText) reg.findViewById(R.id.registerPassword)).setText(password);
		((EditText) reg.findViewById(R.id.registerPasswordConfirm)).setText(confirm);
		reg.findViewById(R.id.registerSubmit).performClick();
	}

	private void login(Activity login, String name, String password) {
		// The toast is reset for the same reason as in submit.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.loginUserName)).setText(name);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.loginSubmit).performClick();
	}

	private void changePassword(Activity user, String old, String fresh, String confirm) {
		ShadowToast.reset();
		// The password row opens its dialog on a touch, and the dialog must be showing before its
		// fields are filled.
		touch(user.findViewById(R.id.passinfoedit));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.oldPassWordEdit)).setText(old);
		((EditText) dialog.findViewById(R.id.newPassWordEdit)).setText(fresh);
		((EditText) dialog.findViewById(R.id.CnewPassWordEdit)).setText(confirm);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted, so a local refusal is already a toast
		// when the caller asserts.
		AppHost.idle();
	}

	private static void touch(View view) {
		// A down and an up at one timestamp, at point (1,1), make a tap; idling then lets posted
		// work, such as showing a dialog, run.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
		AppHost.idle();
	}

	private static String toast() {
		// Null when no toast was shown since the last reset, so an equals check inside a wait
		// returns false instead of throwing.
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}
}
