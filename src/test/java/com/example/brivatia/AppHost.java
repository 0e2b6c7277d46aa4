package com.example.brivatia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

/** The host's part, as a device gives it: mounted card, AMR-NB encoder, the backend stand-in up; and the steps the tests share. */
public final class AppHost {
	public static final String SERVER = "http://www.service.example";

	private AppHost() {}

	public static void boot() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backend.Backend.start();
		MediaFormat amr = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		String name = "device.amrnb.encoder";
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(amr)
						.setIsEncoder(true).build()).build());
		// 160 samples in, one 32-byte AMR 12.2 kbit/s frame out
		ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(320, 32,
				(in, out) -> {
					out.put((byte) 0x3C);
					for (int i = 0; i < 31 && in.remaining() >= 2; i++) {
						out.put(in.get());
						in.position(Math.min(in.limit(), in.position() + 9));
					}
					in.position(in.limit());
				}));
	}

	/** Runs the main looper's due work. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the app last asked for, as the system would, or null. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the value is there (not null), 30 s at most. */
	public static <T> T poll(Supplier<T> value) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			T v = value.get();
			if (v != null)
				return v;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the condition holds, 30 s at most. */
	public static void until(BooleanSupplier cond) {
		poll(() -> cond.getAsBoolean() ? cond : null);
	}

	/** The first visible view of this type in the tree whose text is this one (any, when null). */
	public static View find(View v, Class<?> type, String text) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE
				&& (text == null || text.contentEquals(((TextView) v).getText())))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type, text);
			if (f != null)
				return f;
		}
		return null;
	}

	public static View find(Dialog d, Class<?> type, String text) {
		return find(d.getWindow().getDecorView(), type, text);
	}

	/** Clicks the button with this text in the latest dialog, which must be showing; returns the dialog. */
	public static Dialog answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View button = find(dialog, Button.class, text);
		assertNotNull(text, button);
		button.performClick();
		idle();
		return dialog;
	}

	/** Opens the main screen's sliding menu with its button and taps the row with this text. */
	public static void menuItem(Activity main, String text) {
		main.findViewById(R.id.slideButton).performClick();
		idle();
		ListView list = main.findViewById(R.id.lv_menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		throw new AssertionError("no menu item " + text);
	}

	/** The row of the preference with this key in the settings list. */
	public static int position(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference
					&& key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				return i;
		throw new AssertionError(key);
	}

	/** Taps the preference's row in the settings list, as a user does. */
	public static void clickPreference(Setting s, String key) {
		idle();
		ListView list = s.fragment.getView().findViewById(android.R.id.list);
		int i = position(list, key);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	/** Hands the finished activity's result to the one that started it; returns the result's data. */
	public static Intent handBack(Activity from, Activity to) {
		Intent data = shadowOf(from).getResultIntent();
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), data);
		idle();
		return data;
	}

	/** Lays the window out at 480x800 if the window system has not. */
	public static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
		}
	}

	public static void installBrowser() {
		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
	}

	/** The backend's answer to a GET (body null) or to a POST of the body as this content type. */
	public static String http(String url, String type, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	/** The backend's answer to a form posted to this path of its service host. */
	public static String post(String path, String form) throws IOException {
		return http(SERVER + path, "application/x-www-form-urlencoded", form);
	}

	/** Registers the user on the backend. */
	public static void register(String user, String password) throws IOException {
		assertEquals("register_success", post("/app/registor/register.php",
				"username=" + user + "&password=" + password + "&pid=1&phone=123"));
	}

	/** Stores the user as the app's login, as Login does. */
	public static void storeLogin(String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", user).putString("MAP_LOGIN_PASSWORD", password)
				.putString("LOGINMODE", "Login").commit();
	}
}
