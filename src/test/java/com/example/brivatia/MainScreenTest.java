/*
 * Checks the main screen under Robolectric. It covers the first-profile screen and the gestation
 * text it leads to, the live view fed by the demo sound, the probe or the microphone, rate colours
 * in fetal and adult modes, headset and Bluetooth reactions, the sliding menu, tips and help, and
 * the two heart-rate estimators run on the demo sound. start boots AppHost, stores a fresh login
 * and optionally a profile and a signal source, then builds MainActivity. The test window system
 * creates no surfaces, so live views call surfaceCreated by hand, and surfaceDestroyed runs in
 * finally so the view is torn down even when a check fails. Results of child activities reach main
 * through AppHost.handBack.
 */
package com.example.brivatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.Util.CalHR;
import com.brivatia.Util.Demo;
import com.brivatia.drawView.MySurfaceView;
import com.brivatia.drawView.WaveView;
import com.melrotix.FBRLib.FBRLOBJ;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: first profile, live view (demo, probe, microphone), sliding menu, tips and help. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstProfileSetsTitleAndGestation() throws Exception {
		// With no stored profile, MainActivity opens FirstActivity to collect it.
		MainActivity main = start(false, null);
		Activity first = AppHost.next();
		assertTrue(first instanceof FirstActivity);
		View ok = first.findViewById(R.id.firstOK);
		// OK with both fields empty is refused.
		ok.performClick();
		assertEquals(app.getString(R.string.first_empty), ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.firstName)).setText("Anna");
		ShadowToast.reset();
		// A name alone is still refused, because the due date is also required.
		ok.performClick();
		assertEquals(app.getString(R.string.first_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		Calendar due = Calendar.getInstance();
		// The due date is 70 days ahead, and the text below shows 30 weeks and 0 days: 30 × 7 =
		// 210, and 210 + 70 = 280.
		due.add(Calendar.DAY_OF_MONTH, 70);
		first.findViewById(R.id.firstDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		ok.performClick();
		assertTrue(first.isFinishing());
		// Passes FirstActivity's result to main, which then puts the name in its title.
		AppHost.handBack(first, main);
		assertEquals("Anna" + app.getString(R.string._s_Beat_Blog), text(main, R.id.titleText));
		assertEquals("30" + app.getString(R.string.W) + " + 0" + app.getString(R.string.D), text(main, R.id.datetext));
		// The due date is saved as yyyy-MM-dd under lightg in the default preferences.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.getTime()),
				PreferenceManager.getDefaultSharedPreferences(app).getString("lightg", ""));
		assertNull(AppHost.next());
	}

	@Test
	public void gestationDaysCountAcrossClockChange() {
		TimeZone zone = TimeZone.getDefault();
		// The JVM's default zone is switched so both Calendars use it, and it is restored in
		// finally for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		try {
			Calendar today = Calendar.getInstance(), due = Calendar.getInstance();
			today.set(2027, Calendar.JANUARY, 15, 10, 30);
			// 15 January to 15 June is 16 + 28 + 31 + 30 + 31 + 15 = 151 calendar days. The
			// elapsed time is 11.5 hours short of 151 full days (the 10:30 start plus the lost
			// hour), so dividing milliseconds by a day's length would give 150.
			due.set(2027, Calendar.JUNE, 15, 0, 0);
			// 151 calendar days, one of them 23 hours long (summer time from 28 March)
			assertEquals(151, MainActivity.getGapCount(today.getTime(), due.getTime()));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void leavingFirstProfileClosesMain() {
		MainActivity main = start(false, null);
		Activity first = AppHost.next();
		// Backing out of the profile screen returns a result that makes main finish as well.
		first.onBackPressed();
		AppHost.handBack(first, main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void demoModeShowsDemoRateAndTrend() throws Exception {
		MainActivity main = start(true, null);
		// point002 selects the live page, and settings are opened from there.
		main.findViewById(R.id.point002).performClick();
		AppHost.idle();
		main.findViewById(R.id.setting).performClick();
		Setting setting = (Setting) AppHost.next();
		// One tap on the autoScroll2 row turns it on, as the assertion checks.
		AppHost.clickPreference(setting, "autoScroll2");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoScroll2", false));
		// Back is sent as a key event so Setting finishes, and handBack then passes its result to
		// main.
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.handBack(setting, main);
		WaveView wave = main.findViewById(R.id.wave);
		MySurfaceView trend = main.findViewById(R.id.HR);
		// Both surfaces must already be laid out with a width before they are created by hand.
		assertTrue(wave.getWidth() > 0 && trend.getWidth() > 0);
		wave.surfaceCreated(wave.getHolder());
		trend.surfaceCreated(trend.getHolder());
		try {
			TextView rate = main.findViewById(R.id.Hrview);
			String avg = app.getString(R.string.AVERAGE_HR);
			// The rate text, its colour and the average line all settle from the demo sound, and
			// the loop polls for up to 40 s, longer than AppHost.until's 30 s.
			long deadline = System.currentTimeMillis() + 40000;
			while (!(near140(text(main, R.id.Hrview)) && rate.getCurrentTextColor() == Color.BLACK
					&& near140(text(main, R.id.HRValue).replace(avg, ""))) && System.currentTimeMillis() < deadline) {
				AppHost.idle();
				Thread.sleep(20);
			}
			assertTrue("rate " + rate.getText(), near140(rate.getText().toString()));
			assertEquals(Color.BLACK, rate.getCurrentTextColor());
			assertTrue(text(main, R.id.HRValue), text(main, R.id.HRValue).startsWith(avg));
			assertTrue(text(main, R.id.HRValue), near140(text(main, R.id.HRValue).replace(avg, "")));
		} finally {
			wave.surfaceDestroyed(wave.getHolder());
			trend.surfaceDestroyed(trend.getHolder());
		}
	}

	@Test
	public void rateColoursFetalAndAdult() {
		MainActivity main = start(true, null);
		WaveView wave = main.findViewById(R.id.wave);
		TextView rate = main.findViewById(R.id.Hrview);
		int dark = Color.rgb(190, 0, 0);
		// In fetal mode, the starting mode, 119 is red, 120 to 160 is black and 161 is dark red.
		assertColour(wave, rate, 119, Color.RED);
		assertColour(wave, rate, 120, Color.BLACK);
		assertColour(wave, rate, 160, Color.BLACK);
		assertColour(wave, rate, 161, dark);
		// A negative rate blanks the text.
		sendRate(wave, -55);
		assertEquals("", rate.getText().toString());
		assertEquals(app.getString(R.string.FETAL), text(main, R.id.style));
		main.findViewById(R.id.point002).performClick();
		main.findViewById(R.id.setting).performClick();
		Setting setting = (Setting) AppHost.next();
		// Tapping autoScroll switches to adult mode, where the limits become 60 and 120.
		AppHost.clickPreference(setting, "autoScroll");
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.handBack(setting, main);
		assertEquals(app.getString(R.string.ADULT), text(main, R.id.style));
		assertColour(wave, rate, 59, Color.RED);
		assertColour(wave, rate, 60, Color.BLACK);
		assertColour(wave, rate, 120, Color.BLACK);
		assertColour(wave, rate, 121, dark);
	}

	@Test
	public void headsetChangesStateImageAndRecordButton() {
		MainActivity probe = start(true, null);
		// With no source stored, MainActivity is in probe mode. Unplugged, it shows the
		// howtogetprobe image and hides record; a plug broadcast with state 1 turns the state area
		// white and shows record.
		assertState(probe, R.drawable.howtogetprobe, View.INVISIBLE);
		plug(1);
		assertState(probe, 0, View.VISIBLE);
		plug(0);
		assertState(probe, R.drawable.howtogetprobe, View.INVISIBLE);
		// In microphone mode it is the reverse: plugging in shows howtogetprobe2 and hides record.
		MainActivity mic = start(true, app.getString(R.string.MIC_Sensor));
		assertState(mic, 0, View.VISIBLE);
		plug(1);
		assertState(mic, R.drawable.howtogetprobe2, View.INVISIBLE);
		plug(0);
		assertState(mic, 0, View.VISIBLE);
	}

	@Test
	@Config(shadows = RecordingTest.Speaker.class)
	public void probeOnTheHeadsetJackIsHeard() {
		MainActivity probe = start(true, null);
		plug(1);
		// The Speaker shadow collects what is played, and it is cleared so that only this live
		// view's output counts.
		RecordingTest.Speaker.played.clear();
		WaveView wave = live(probe);
		try {
			AppHost.until(() -> RecordingTest.Speaker.played.size() > 0);
		} finally {
			wave.surfaceDestroyed(wave.getHolder());
		}
	}

	@Test
	public void bluetoothHeadsetWithoutScoStillRecordsTheMicrophone() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The adapter reports a connected headset profile; the wave view marks this with BLEflag
		// 1, yet its AudioRecord must still reach the recording state.
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		MainActivity mic = start(true, app.getString(R.string.MIC_Sensor));
		WaveView wave = live(mic);
		try {
			assertEquals(1, wave.BLEflag);
			AppHost.until(() -> wave.audiorecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
		} finally {
			wave.surfaceDestroyed(wave.getHolder());
		}
	}

	@Test
	public void bluetoothHeadsetInMicModeOpensBlueActivity() {
		MainActivity main = start(true, app.getString(R.string.MIC_Sensor));
		// Before the live page is shown, a connection broadcast starts nothing.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		AppHost.idle();
		assertNull(AppHost.next());
		main.findViewById(R.id.point002).performClick();
		AppHost.idle();
		// On the live page in microphone mode, the same broadcast closes main and opens
		// BlueActivity, whose OK starts MainActivity again.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		AppHost.idle();
		assertTrue(main.isFinishing());
		Activity blue = AppHost.next();
		assertTrue(blue instanceof BlueActivity);
		blue.findViewById(R.id.blueOK).performClick();
		assertTrue(blue.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(blue).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuExitAboutAndComingSoon() {
		MainActivity main = start(true, null);
		// The about row and the ··· row each show a dialog with their text, which the test
		// dismisses itself.
		AppHost.menuItem(main, app.getString(R.string.about));
		assertNotNull(AppHost.find(ShadowDialog.getLatestDialog(), TextView.class, app.getString(R.string.About)));
		ShadowDialog.getLatestDialog().dismiss();
		AppHost.menuItem(main, "···");
		assertNotNull(AppHost.find(ShadowDialog.getLatestDialog(), TextView.class, app.getString(R.string.coming_soon)));
		ShadowDialog.getLatestDialog().dismiss();
		AppHost.menuItem(main, app.getString(R.string.Out));
		Dialog exit = ShadowDialog.getLatestDialog();
		// Cancel only closes the exit dialog, while OK finishes main.
		AppHost.find(exit, TextView.class, app.getString(R.string.Cancel)).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		AppHost.menuItem(main, app.getString(R.string.Out));
		AppHost.find(ShadowDialog.getLatestDialog(), TextView.class, app.getString(R.string.OK)).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuHomePageAndBuyOpenBrowserOrSayNone() {
		MainActivity main = start(true, null);
		// With no package installed to view a link, both rows toast Not_browser and start nothing.
		AppHost.menuItem(main, app.getString(R.string.HomePage));
		assertEquals(app.getString(R.string.Not_browser), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AppHost.menuItem(main, app.getString(R.string.Buy));
		assertEquals(app.getString(R.string.Not_browser), ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.next());
		// Once a browser package exists, each row starts an ACTION_VIEW intent for its page, with
		// lang en for the home page and us for Buy.
		AppHost.installBrowser();
		AppHost.menuItem(main, app.getString(R.string.HomePage));
		assertView(main, "http://www.vendor.example/app/brivatia/doc/index.php?fname=homepg&lang=en");
		AppHost.menuItem(main, app.getString(R.string.Buy));
		assertView(main, "http://www.vendor.example/app/brivatia/doc/index.php?fname=buy&lang=us");
	}

	@Test
	public void tipsCycleAndHelpCloses() {
		MainActivity main = start(true, null);
		main.findViewById(R.id.point002).performClick();
		AppHost.idle();
		// The tips and help views open on a finger down alone; see touch.
		touch(main.findViewById(R.id.tips));
		Activity tips = AppHost.next();
		assertTrue(tips instanceof TipsActivity);
		TextView tipText = tips.findViewById(R.id.tipsText);
		assertEquals(app.getString(R.string.tip_1), tipText.getText().toString());
		// Four presses cycle through tips 2, 3 and 4, then back to 1.
		for (int tip : new int[] { R.string.tip_2, R.string.tip_3, R.string.tip_4, R.string.tip_1 }) {
			tips.findViewById(R.id.tipsButton).performClick();
			assertEquals(app.getString(tip), tipText.getText().toString());
		}
		touch(main.findViewById(R.id.Help));
		Activity help = AppHost.next();
		assertTrue(help instanceof HelpActivity);
		assertTrue(text(help, R.id.helpText).length() > 0);
		// Help is closed both by the action bar's home item and by back.
		shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.onBackPressed();
		assertTrue(help.isFinishing());
	}

	@Test
	public void heartRateLibraryMeasuresDemoSound() {
		// Feeds 64,000 samples (8000 × 8), repeating the demo by index modulo its length; the rate
		// must come within 2 of 140.
		short[] demo = new Demo().getDemoData();
		FBRLOBJ lib = new FBRLOBJ();
		lib.Init((byte) 0);
		for (int n = 0; n < 8000 * 8; n++)
			lib.Running(demo[n % demo.length]);
		assertEquals(140, lib.GetBeatRate(), 2);
		// After Reset, the same number of zero samples must give no positive rate.
		lib.Reset();
		for (int n = 0; n < 8000 * 8; n++)
			lib.Running((short) 0);
		int silent = lib.GetBeatRate();
		assertTrue("silence gave " + silent, silent <= 0);
	}

	@Test
	public void fetalRateOfTheAutocorrelationEstimator() {
		short[] demo = new Demo().getDemoData();
		CalHR calc = new CalHR();
		// The autocorrelation estimator runs on the same samples and is allowed within 6 of 140.
		calc.BSALCore_Init(128, (byte) 0);
		for (int n = 0; n < 8000 * 8; n++)
			calc.BSALCore_Exec_Fast(demo[n % demo.length]);
		assertEquals(140, calc.BSAL_Get_HR(), 6);
	}

	/** A Bluetooth headset whose SCO link never comes up. */
	@Implements(AudioManager.class)
	public static class NoSco extends ShadowAudioManager {
		/**
		 * With an empty body, calls to turn SCO on or off have no effect.
		 */
		@Implementation
		protected void setBluetoothScoOn(boolean on) {
		}
	}

	@Test
	@Config(shadows = NoSco.class)
	public void scoWaitEndsWithItsRecordingThread() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
		// With SCO reported as available off call, the microphone live view registers a receiver
		// for SCO state updates.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
		Intent sco = new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		WaveView wave = live(start(true, app.getString(R.string.MIC_Sensor)));
		// Waits until exactly one such receiver is registered.
		AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sco).size() == 1);
		// Destroying the surface must unregister that receiver, so none is left after idling.
		wave.surfaceDestroyed(wave.getHolder());
		AppHost.idle();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sco).size());
	}

	private MainActivity start(boolean profile, String source) {
		// Each call boots the host and stores a login under a new nanoTime-based name with a fixed
		// password.
		AppHost.boot();
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", "main" + System.nanoTime()).putString("MAP_LOGIN_PASSWORD", "pw1234").commit();
		// When profile is true, a name and a past due date are stored, so no first-profile screen
		// opens.
		if (profile)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuck", "Mia")
					.putString("lightg", "2000-01-01").commit();
		// A source, when given, is stored under ff: MIC_Sensor selects the microphone, and null
		// leaves probe mode.
		if (source != null)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ff", source).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		return main;
	}

	private static boolean near140(String rate) {
		// Only plain digits count, so an empty or negative rate never matches.
		return rate.matches("\\d+") && Math.abs(Integer.parseInt(rate) - 140) <= 2;
	}

	private static void sendRate(WaveView wave, int hr) {
		// A message with what 14 and the rate under value is what the wave view's handler turns
		// into the rate text, as assertColour checks; idling delivers it.
		Message m = new Message();
		m.what = 14;
		Bundle b = new Bundle();
		b.putInt("value", hr);
		m.setData(b);
		wave.handle.sendMessage(m);
		AppHost.idle();
	}

	private static void assertColour(WaveView wave, TextView rate, int hr, int colour) {
		sendRate(wave, hr);
		// The text must be the number as sent, and its colour the one for that rate's range.
		assertEquals(String.valueOf(hr), rate.getText().toString());
		assertEquals("colour of " + hr, colour, rate.getCurrentTextColor());
	}

	private void plug(int state) {
		// As in the platform's headset broadcast, a state of 1 means plugged and 0 means
		// unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		AppHost.idle();
	}

	private static void assertState(Activity main, int image, int record) {
		View state = main.findViewById(R.id.layoutbutton);
		// An image of 0 stands for the plain white background; otherwise the background must have
		// been created from that drawable.
		if (image == 0)
			assertEquals(Color.WHITE, ((ColorDrawable) state.getBackground()).getColor());
		else
			assertEquals(image, shadowOf(state.getBackground()).getCreatedFromResId());
		// The record button and MoveFlag must share the expected visibility.
		assertEquals(record, main.findViewById(R.id.ButtonRecord).getVisibility());
		assertEquals(record, main.findViewById(R.id.MoveFlag).getVisibility());
	}

	private static void assertView(Activity main, String url) {
		// Takes main's next started intent and checks that it views exactly this URL.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(url, it.getDataString());
	}

	/** A finger down on a view; it consumes no touch, so the rest of the gesture never reaches it. */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Only the down event is sent, and asserting false checks that the view does not consume
		// it.
		assertFalse(v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		AppHost.idle();
	}

	/** Shows the live page and creates its wave surface, as the window system would. */
	private static WaveView live(MainActivity main) {
		// Shows the live page and creates the wave surface by hand, leaving the caller to destroy
		// it.
		main.findViewById(R.id.point002).performClick();
		AppHost.idle();
		WaveView wave = main.findViewById(R.id.wave);
		wave.surfaceCreated(wave.getHolder());
		return wave;
	}

	private static String text(Activity a, int id) {
		// Assumes the view with this id is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
