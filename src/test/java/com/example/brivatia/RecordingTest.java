/*
 * Robolectric tests with native graphics cover recording on the live page, the recordings list and
 * PlayActivity. The Speaker shadow captures every sample written to AudioTrack so playback can be
 * compared sample by sample. setUp boots AppHost, stores a login and preferences, and feeds the
 * microphone shadow a saw wave. Fixtures write a recording's five files and a UserDal table of
 * heart-rate values under a per-user home folder. Tests then click through the UI, call the
 * surface callbacks by hand and idle the looper before checking file names, PNG, WAV and AMR
 * headers, table rows and the intents started.
 */
package com.example.brivatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.View.PlayScrollView;
import com.brivatia.drawView.PlaySurfaceView;
import com.brivatia.sql.UserDal;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Record a session on the live page, the list of recordings, playback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingTest.Speaker.class)
public class RecordingTest {
	/** The device's speaker: keeps the samples the app plays. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Static and shared by all tests, so playback checks clear it first; it is synchronized
		 * because the playback thread adds to it while the test reads it.
		 */
		static final List<Short> played = Collections.synchronizedList(new ArrayList<>());

		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			for (int i = 0; i < size; i++)
				played.add(data[off + i]);
			return size;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Per-user storage folder under external storage, set in setUp.
	 */
	private File home;

	@Before
	public void setUp() {
		AppHost.boot();
		// A unique user per test keeps each home folder and its files apart.
		String user = "rec" + System.nanoTime();
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", user).putString("MAP_LOGIN_PASSWORD", "pw123456").commit();
		// The name goes under "fuck", a yyyy-MM-dd value 100 days ahead under "lightg" and the
		// MIC_Sensor text under "ff".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuck", "Mia")
				.putString("lightg", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 100 * 86400000L)))
				.putString("ff", app.getString(R.string.MIC_Sensor)).commit();
		home = new File(Environment.getExternalStorageDirectory(), "dodo/" + user);
		// the microphone hears a saw wave
		short[] next = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++)
					a[off + i] = next[0] += 331;
				return n;
			}
		});
	}

	@Test
	public void recordOnTheLivePage() throws Exception {
		MainActivity main = main(false);
		live(main, true);
		View record = main.findViewById(R.id.ButtonRecord);
		assertEquals(View.VISIBLE, record.getVisibility());
		// The first click starts a recording and creates its files at once.
		record.performClick();
		assertEquals(app.getString(R.string.One_Time_Saved), ShadowToast.getTextOfLatestToast());
		String[] sounds = new File(home, "sound").list();
		assertEquals(1, sounds.length);
		String name = sounds[0].replace(".wav", "");
		// The name is the start time as yyyy_MM_dd_n_HH_p_mm_p_ss.
		assertTrue(name, name.matches("\\d{4}_\\d\\d_\\d\\d_n_\\d\\d_p_\\d\\d_p_\\d\\d"));
		assertPng(new File(home, "pix/" + name + ".png"));
		assertPng(new File(home, "email/" + name + ".png"));
		// The table name is the file name with a leading underscore and each "_n_" or "_p_"
		// collapsed to "_".
		String table = "_" + name.replace("_n_", "_").replace("_p_", "_");
		assertTrue(new UserDal(app).tableIsExist(table));
		TextView time = main.findViewById(R.id.timelabel);
		AppHost.until(() -> time.getText().toString().compareTo("00:01.0") >= 0);
		// Formatted mm:ss.t, and still under ten seconds.
		assertTrue(time.getText().toString(), time.getText().toString().matches("00:0\\d\\.\\d"));
		main.findViewById(R.id.MoveFlag).performClick();
		record.performClick();
		// The second click stops recording and clears the timer label.
		assertEquals("", time.getText().toString());
		// Conversion to mp3/ runs in the background and ends with the Save_successful toast.
		AppHost.until(() -> app.getString(R.string.Save_successful).equals(ShadowToast.getTextOfLatestToast()));
		live(main, false);
		// The sound/ file keeps raw big-endian PCM despite its .wav name; more than 8000 bytes
		// means over half a second at 8000 Hz.
		byte[] pcm = Files.readAllBytes(new File(home, "sound/" + name + ".wav").toPath());
		assertTrue(pcm.length > 8000);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(home, "mp3/" + name + ".wav").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
		assertEquals(1, wav.getShort(22)); // mono
		assertEquals(8000, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		// Byte 22 holds the channel count, 24 the sample rate, 34 the bits per sample and 40 the
		// data size, which equals the raw file's length.
		assertEquals(pcm.length, wav.getInt(40));
		ByteBuffer big = ByteBuffer.wrap(pcm);
		for (int i = 0; i < pcm.length / 2; i++)
			assertEquals(big.getShort(2 * i), wav.getShort(44 + 2 * i));
		byte[] amr = Files.readAllBytes(new File(home, "mp3/" + name + ".amr").toPath());
		assertEquals("#!AMR\n", new String(amr, 0, 6));
		// Each 320 bytes of raw audio (160 samples) must yield at least 32 AMR bytes after the
		// 6-byte header; for example, 16000 raw bytes make 50 frames, so at least 1606 bytes.
		assertTrue(pcm.length + " " + amr.length, amr.length >= 6 + 32 * (pcm.length / 320));
		int[] values = new UserDal(app).ReturnData(table);
		assertTrue(values.length >= 8);
		// At least one stored value equals 9999.
		assertTrue(Arrays.toString(values), Arrays.stream(values).anyMatch(v -> v == 9999));
	}

	@Test
	public void autoStopLeavingThePageAdultNamesAndTourist() throws Exception {
		// With autoScroll set, recorded pictures get the "_A" suffix that the list shows as Adult.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoScroll", true).commit();
		MainActivity main = main(false);
		live(main, true);
		View record = main.findViewById(R.id.ButtonRecord);
		TextView time = main.findViewById(R.id.timelabel);
		record.performClick();
		String first = new File(home, "sound").list()[0].replace(".wav", "");
		assertPng(new File(home, "pix/" + first + "_A.png"));
		assertPng(new File(home, "email/" + first + "_A.png"));
		AppHost.until(() -> time.getText().length() > 0);
		// at 02:00.0 the timer cancels itself and sends -11
		main.timer.cancel();
		main.TimerHandler.sendMessage(main.TimerHandler.obtainMessage(-11));
		AppHost.idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.Save_auto)));
		assertEquals("", time.getText().toString());
		assertFalse(main.drawView.isSave);
		AppHost.until(() -> new File(home, "mp3/" + first + ".amr").exists()
				&& app.getString(R.string.Save_successful).equals(ShadowToast.getTextOfLatestToast()));
		// the button records again; going to the list page stops and saves
		AppHost.until(() -> !new File(home, "sound/" + new SimpleDateFormat("yyyy_MM_dd_'n'_HH_'p'_mm_'p'_ss").format(new Date()) + ".wav").exists());
		record.performClick();
		assertEquals(app.getString(R.string.One_Time_Saved), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new File(home, "sound").list().length);
		main.findViewById(R.id.point001).performClick();
		AppHost.idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.File_Saved)));
		assertFalse(main.drawView.isSave);
		// Two recordings leave a WAV and an AMR each in mp3/.
		AppHost.until(() -> new File(home, "mp3").list().length == 4
				&& app.getString(R.string.Save_successful).equals(ShadowToast.getTextOfLatestToast()));
		live(main, false);
		assertEquals(2, rows(main).size());
		// The list shows the newest file first, so the first recording is the second row.
		String label = text(rows(main).get(1));
		// The label is the type, then the date and time rebuilt from the name with "-" and ":".
		assertEquals("Adult\n" + first.replace("_n_", "\n").replace("_p_", ":").replace("_", "-"), label);
		// a tourist is told to log in and records nothing
		MainActivity tourist = main(true);
		tourist.findViewById(R.id.point002).performClick();
		AppHost.idle();
		tourist.findViewById(R.id.ButtonRecord).performClick();
		assertEquals(app.getString(R.string.TouristsAlarm), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new File(home, "sound").list().length);
	}

	@Test
	public void failedConversionEndsTheSaveWait() throws Exception {
		MainActivity main = main(false);
		live(main, true);
		View record = main.findViewById(R.id.ButtonRecord);
		record.performClick();
		// File.delete only removes an empty folder, so the assertion also shows mp3/ was empty;
		// without it the conversion cannot write.
		assertTrue(new File(home, "mp3").delete());
		record.performClick();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.until(() -> !wait.isShowing());
		// The conversion failure must still dismiss the wait dialog and show FileError.
		assertEquals(app.getString(R.string.FileError), ShadowToast.getTextOfLatestToast());
		live(main, false);
	}

	@Test
	public void recordingListOpensZoomsAndDeletes() throws Exception {
		long now = System.currentTimeMillis();
		// Modification times 3, 2 and 1 seconds ago set the list order, independent of the dates
		// in the names.
		String a = recording("2024-03-02\n10:20:30", false, now - 3000, new short[800], 100);
		String b = recording("2024-03-03\n08:05:09", true, now - 2000, new short[800], 100);
		String c = recording("2024-03-01\n09:15:00", false, now - 1000, new short[800], 100);
		MainActivity main = main(false);
		List<View> rows = rows(main);
		assertEquals(3, rows.size());
		// Newest modification first: c, b, then a, each label starting with its type.
		String[] labels = { "Fetal\n2024-03-01\n09:15:00", "Adult\n2024-03-03\n08:05:09", "Fetal\n2024-03-02\n10:20:30" };
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], text(rows.get(i)));
		rows.get(0).performClick();
		AppHost.idle();
		// The type extra is 0 for a fetal recording and 1 for an adult one.
		assertOpened(PlayActivity.class, "FileName", "2024-03-01\n09:15:00.wav", 0);
		rows.get(1).performClick();
		AppHost.idle();
		assertOpened(PlayActivity.class, "FileName", "2024-03-03\n08:05:09.wav", 1);
		// Lifting a touch on the thumbnail opens StandardImageXML on that recording's picture.
		rows.get(0).findViewById(R.id.imageview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(c + ".png", shadowOf(app).peekNextStartedActivity().getStringExtra("name"));
		Activity zoom = AppHost.next();
		assertTrue(zoom instanceof StandardImageXML);
		Bitmap shown = ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The zoom shows the fixture's 30×20 red bitmap at full width.
		assertEquals(30, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(3, 3));
		// edit mode by long press: Cancel keeps the recording, OK deletes all of it
		float normal = rows.get(0).getX();
		// Rows sit at a negative X outside edit mode and at 0 inside it.
		assertTrue(normal < 0);
		rows.get(0).performLongClick();
		rows = rows(main);
		assertEquals(0f, rows.get(0).getX(), 0);
		rows.get(0).findViewById(R.id.btndel).performClick();
		// answer() returns the dialog it answered, which must have closed.
		assertFalse(AppHost.answer("Cancel").isShowing());
		assertEquals(5, existing(c, false));
		assertTrue(new UserDal(app).tableIsExist("_2024_03_01_09_15_00"));
		rows.get(0).findViewById(R.id.btndel).performClick();
		assertFalse(AppHost.answer("OK").isShowing());
		assertEquals(0, existing(c, false));
		assertFalse(new UserDal(app).tableIsExist("_2024_03_01_09_15_00"));
		// edit mode by the row's button, adult recording
		rows = rows(main);
		assertEquals(2, rows.size());
		// btnExit on any row takes every row out of edit mode, including row 0.
		rows.get(1).findViewById(R.id.btnExit).performClick();
		rows = rows(main);
		assertEquals(normal, rows.get(0).getX(), 0);
		// After c's deletion, row 0 is b, the adult recording, whose pictures carry "_A".
		rows.get(0).findViewById(R.id.listDelBtn).performClick();
		rows = rows(main);
		rows.get(0).findViewById(R.id.btndel).performClick();
		assertFalse(AppHost.answer("OK").isShowing());
		assertEquals(0, existing(b, true));
		assertFalse(new UserDal(app).tableIsExist("_2024_03_03_08_05_09"));
		assertEquals(5, existing(a, false));
		// a tap in edit mode only leaves it
		rows = rows(main);
		assertEquals(1, rows.size());
		rows.get(0).performClick();
		AppHost.idle();
		assertEquals(normal, rows(main).get(0).getX(), 0);
		// Nothing was started, so the tap only left edit mode.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void playbackFromStartAndFromScroll() throws Exception {
		// 24000 samples are 3 seconds at 8000 Hz; shorts wrap, so the values keep changing across
		// the whole range.
		short[] sound = new short[24000];
		for (int i = 0; i < sound.length; i++)
			sound[i] = (short) (i * 7 + (i >> 8));
		// Thirty stored rates, one per tenth of a second of the 3-second sound: tenth t holds 70 +
		// t.
		int[] hr = new int[30];
		for (int i = 0; i < hr.length; i++)
			hr[i] = 70 + i;
		recording("2024-03-01\n09:15:00", false, System.currentTimeMillis(), sound, hr);
		MainActivity main = main(false);
		rows(main).get(0).performClick();
		AppHost.idle();
		PlayActivity play = (PlayActivity) AppHost.next();
		AppHost.idle();
		ListView info = play.findViewById(R.id.Fileinfo);
		// The 48000-byte sound file is reported as 46.0K, and its length as 24000 / 8000 = 3
		// seconds.
		String[] facts = { "Date: 2024-03-01  09:15:00", "Size: 46.0K", "Type: Fetal", "Length: 00:03.0" };
		for (int i = 0; i < facts.length; i++)
			assertEquals(facts[i], text(info.getChildAt(i)));
		surface(play, R.id.PlayHRView, true);
		TextView time = play.findViewById(R.id.PlayTime);
		TextView rate = play.findViewById(R.id.PlayAvHR);
		View button = play.findViewById(R.id.PlayButton);
		Speaker.played.clear();
		button.performClick();
		// The button hides while playback runs.
		assertEquals(View.INVISIBLE, button.getVisibility());
		// the trend shows the rate stored for the time the label shows
		AppHost.until(() -> time.getText().toString().compareTo("00:01.0") >= 0
				&& rate.getText().toString().equals("Heart rate: " + (70 + tenths(time))));
		ended(button, time);
		// Playing from the start must send every sample to the speaker, in order.
		assertArrayEquals(sound, played());
		PlayScrollView scroll = play.findViewById(R.id.Playscroll);
		// One scroll pixel is one tenth of a second: x = 20 lands on 00:02.0.
		scroll.scrollTo(20, 0);
		AppHost.idle();
		assertEquals("00:02.0", time.getText().toString());
		assertEquals("Heart rate: 90", rate.getText().toString());
		// the trend's middle column, where the shown rate is drawn, moves to the sought sample too
		assertEquals(90, (int) middleSample(play.findViewById(R.id.PlayHRView)));
		Speaker.played.clear();
		button.performClick();
		ended(button, time);
		// Playback resumes at sample 16000, two seconds at 8000 Hz.
		assertArrayEquals(Arrays.copyOfRange(sound, 16000, 24000), played());
		// scrolling past the end stops at the length, and play then has nothing left
		scroll.scrollTo(500, 0);
		AppHost.idle();
		// x = 500 is past the 30-tenth length, so the position stops at 00:03.0.
		assertEquals("00:03.0", time.getText().toString());
		Speaker.played.clear();
		button.performClick();
		ended(button, time);
		assertEquals(0, played().length);
		play.findViewById(R.id.share).performClick();
		assertOpened(ShareActivity.class, "FileName", "2024-03-01\n09:15:00.wav", 0);
		surface(play, R.id.PlayHRView, false);
	}

	// ---- helpers ----

	private MainActivity main(boolean tourist) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("Tourist", tourist)).setup().get();
		// Lets the work posted during setup run before the test touches the screen.
		AppHost.idle();
		return main;
	}

	/** Writes a recording as the app leaves it: picture in pix/ and email/, sound, mp3/ copies, table. */
	private String recording(String date, boolean adult, long time, short[] sound, int... hr) throws Exception {
		// "YYYY-MM-DD\nhh:mm:ss" becomes "YYYY_MM_DD_n_hh_p_mm_p_ss", the form recordings take on
		// disk.
		String name = date.replace("\n", "_n_").replace(":", "_p_").replace("-", "_");
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// ByteBuffer is big-endian by default, matching the raw sound files the app writes.
		ByteBuffer pcm = ByteBuffer.allocate(sound.length * 2);
		for (short v : sound)
			pcm.putShort(v);
		for (File f : files(name, adult)) {
			f.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(f)) {
				if (f.getName().endsWith(".png"))
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				else
					out.write(f.getPath().contains("/sound/") ? pcm.array() : new byte[64]);
			}
			// The list orders rows by this modification time.
			f.setLastModified(time);
		}
		UserDal sql = new UserDal(app);
		// The table name follows the same rule the app uses: a leading underscore, then every
		// separator turned to "_".
		String table = "_" + date.replace("\n", "_").replace("-", "_").replace(":", "_");
		sql.createTable(table);
		for (int v : hr)
			sql.addValue(table, v);
		sql.close();
		return name;
	}

	/** The recording's five files. */
	private List<File> files(String name, boolean adult) {
		// Adult recordings' pictures carry "_A"; the sound and mp3/ names do not.
		String pic = name + (adult ? "_A" : "") + ".png";
		return Arrays.asList(new File(home, "pix/" + pic), new File(home, "email/" + pic), new File(home, "sound/" + name + ".wav"),
				new File(home, "mp3/" + name + ".wav"), new File(home, "mp3/" + name + ".amr"));
	}

	private long existing(String name, boolean adult) {
		// Counts from 0 to 5, so 5 means intact and 0 fully deleted.
		return files(name, adult).stream().filter(File::exists).count();
	}

	/** Shows the live page and creates (or destroys) its surfaces as the window system would. */
	private static void live(MainActivity main, boolean create) {
		// Only creation switches to the live page; destruction just ends its surfaces.
		if (create) {
			main.findViewById(R.id.point002).performClick();
			AppHost.idle();
		}
		for (int id : new int[] { R.id.wave, R.id.HR })
			surface(main, id, create);
	}

	private static void surface(Activity activity, int id, boolean create) {
		SurfaceView view = activity.findViewById(id);
		// The view must already be laid out, as a real surface would be.
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		// The view is its own SurfaceHolder.Callback, so the test calls it in place of the window
		// system.
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		if (create)
			callback.surfaceCreated(view.getHolder());
		else
			callback.surfaceDestroyed(view.getHolder());
	}

	private static List<View> rows(MainActivity main) {
		// Idles first so that adapter changes reach the list; only the visible rows are returned.
		AppHost.idle();
		ListView list = main.findViewById(R.id.listview);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row) {
		// Rows of the file-info list are TextViews; recording rows hold one under R.id.textview.
		return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textview))).getText().toString();
	}

	/** Waits for the end of playback: the button back and the timer's last label, the length. */
	private static void ended(View button, TextView time) {
		// Playback has ended once the button is visible again and the timer shows the full length.
		AppHost.until(() -> button.getVisibility() == View.VISIBLE && time.getText().toString().equals("00:03.0"));
	}

	private static int tenths(TextView time) {
		String t = time.getText().toString();
		// Converts "mm:ss.t" to tenths: minutes × 600 + seconds × 10 + tenth, so "00:02.0" gives
		// 20.
		return Integer.parseInt(t.substring(0, 2)) * 600 + Integer.parseInt(t.substring(3, 5)) * 10 + t.charAt(6) - '0';
	}

	/** The stored value the playback trend draws at its middle column. */
	private static int middleSample(PlaySurfaceView trend) throws Exception {
		Field middle = PlaySurfaceView.class.getDeclaredField("middle"), offset = PlaySurfaceView.class.getDeclaredField("valueOffset");
		middle.setAccessible(true);
		offset.setAccessible(true);
		// Reads the private fields middle and valueOffset; inBuf index middle − valueOffset is the
		// sample drawn at the middle column.
		return trend.inBuf.get(middle.getInt(trend) - offset.getInt(trend));
	}

	private static short[] played() {
		// Locks the list so the playback thread cannot add samples while it is being copied.
		synchronized (Speaker.played) {
			short[] out = new short[Speaker.played.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = Speaker.played.get(i);
			return out;
		}
	}

	private void assertOpened(Class<?> cls, String key, String value, int type) {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// activity started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
		// A missing type extra reads −1, so the check fails.
		assertEquals(type, intent.getIntExtra("type", -1));
	}

	private static void assertPng(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals(file.toString(), "\u0089PNG", new String(bytes, 0, 4, "ISO-8859-1"));
	}
}
