/*
 * Robolectric tests, with native graphics, of sharing a recording and of the community share list
 * with its comments. setUp registers a fresh user on the server, stores the login, and sets the
 * name and date preferences. The tests write recordings, AMR files and tables into "dodo/<user>"
 * on external storage and the UserDal database, then drive ShareActivity, XListViewActivity and
 * ListWebActivity. Server rows are read back through AppHost.post for checking. The static
 * MainActivity.USERNAME and WeekDay fields are set by hand where no main screen runs, and login()
 * keeps USERNAME in step with the stored login.
 */
package com.example.brivatia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Pcm2Wav;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.socialization.QuickCommentBar;

import com.brivatia.Util.ScreenShot;
import com.brivatia.View.XListView;
import com.brivatia.drawView.PlaySurfaceView;
import com.brivatia.sql.UserDal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share a recording; the community list with comments and one share's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Unique per test; it names both the server account and the user's folders.
	 */
	private String user;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		user = "u" + System.nanoTime();
		AppHost.register(user, "pw1");
		login(user, "pw1");
		// Server rows must later show this "Nick"-prefixed name as the sharer's name.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuck", "Nick" + user)
				.putString("lightg", "2099-01-01").commit();
	}

	@Test
	public void shareRecordingFromPlayScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		// The newline between day and time is carried into the file and table names that record()
		// derives.
		String date = "2024-05-06\n07:08:09";
		byte[] amr = record(main, date, 30);
		ScreenShot.shoot(main, date);
		ListView records = main.dataListView.listview;
		// Tapping the first stored record opens PlayActivity.
		records.getAdapter().getView(0, null, records).performClick();
		AppHost.idle();
		PlayActivity play = (PlayActivity) AppHost.next();
		PlaySurfaceView wave = play.findViewById(R.id.PlayHRView);
		AppHost.layout(play);
		// The surface callback is called by hand before the share tap and torn down after it, so
		// the wave view can be drawn.
		wave.surfaceCreated(wave.getHolder());
		play.findViewById(R.id.share).performClick();
		wave.surfaceDestroyed(wave.getHolder());
		ShareActivity share = (ShareActivity) AppHost.next();

		File dir = userDir("share");
		Bitmap jpg = BitmapFactory.decodeFile(new File(dir, "share.jpg").getPath());
		// The picture's width grows with the 30 values recorded, and its height equals the wave
		// view's height.
		assertEquals(30 + 350, jpg.getWidth());
		assertEquals(wave.getHeight(), jpg.getHeight());
		// share.data is read as little-endian 32-bit ints.
		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "share.data").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		int[] ints = new int[data.remaining() / 4];
		data.asIntBuffer().get(ints);
		assertArrayEquals(new int[] { 6582882, 1, 3, 1, 0, 0, 0, 140, 150, 160 }, ints);
		assertArrayEquals(amr, Files.readAllBytes(new File(dir, "share.amr").toPath()));

		// Sending shows an upload progress dialog. When the screen finishes, the dialog is at 100,
		// shows the waiting message and is dismissed.
		share.findViewById(R.id.share_send).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Uploading_Picture), shadowOf(pd).getMessage());
		AppHost.until(share::isFinishing);
		assertEquals(100, pd.getProgress());
		assertEquals(app.getString(R.string.Waiting_for_server_return), shadowOf(pd).getMessage());
		assertFalse(pd.isShowing());

		// The chooser is looked up on the application, not on the finished share screen.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		String link = text.substring(text.indexOf("http://"));
		assertEquals(app.getString(R.string.Listen_to_my_baby) + "\n" + link, text);
		assertTrue(link, link.matches("http://www\\.share-host\\.example/beat/share\\.php\\?id=\\d+&lang=en"));

		String id = link.replaceAll(".*id=(\\d+).*", "$1");
		// Asking for one row starting at the shared id returns that share. Its time has a space
		// where the date string had a newline, and its image URL serves the same bytes as
		// share.jpg.
		JSONObject row = new JSONArray(AppHost.post("/brivatia/sharelist.php", "index=" + id + "&number=1&type=1"))
				.getJSONObject(0);
		assertEquals(id, row.getString("id"));
		assertEquals("Nick" + user, row.getString("name"));
		assertEquals(app.getString(R.string.Listen_to_my_baby), row.getString("content"));
		assertEquals("2024-05-06 07:08:09", row.getString("time"));
		assertArrayEquals(Files.readAllBytes(new File(dir, "share.jpg").toPath()), getBytes(row.getString("img")));
	}

	@Test
	public void shareRefusedOrFailed() throws Exception {
		// Set by hand because no main screen runs in this test.
		MainActivity.USERNAME = user;
		MainActivity.WeekDay = "10W + 2D";
		// Named the way record() names files, so it pairs with the FileName extra in
		// shareScreen(); it holds only an AMR header.
		File amr = new File(userDir("mp3"), "2024_05_06_n_07_p_08_p_09.amr");
		Files.write(amr.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		userDir("share");
		int shares = maxId();

		// A wrong password must fail on the server: a toast, the screen stays open, nothing starts
		// and the highest id is unchanged.
		login(user, "wrong");
		ShareActivity share = shareScreen();
		share.findViewById(R.id.share_send).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.until(() -> !pd.isShowing());
		assertEquals(app.getString(R.string.Server_receive_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(shares, maxId());

		// the sound file the form carries is gone when it is sent
		login(user, "pw1");
		share = shareScreen();
		assertTrue(new File(ShareActivity.pathAudio).delete());
		ShadowToast.reset();
		share.findViewById(R.id.share_send).performClick();
		ProgressDialog sent = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.until(() -> !sent.isShowing());
		assertEquals(app.getString(R.string.Server_receive_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(shares, maxId());

		// With no stored login, the screen finishes at once with a local-credentials toast.
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit().clear().commit();
		assertTrue(shareScreen().isFinishing());
		assertEquals(app.getString(R.string.user_or_password_local_error), ShadowToast.getTextOfLatestToast());

		login(user, "pw1");
		// Without the sound file, the screen finishes at once with a toast.
		amr.delete();
		assertTrue(shareScreen().isFinishing());
		assertEquals(app.getString(R.string.Fail_to_open_the_share_windown), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPictureIsReadFromItsPathColumn() throws Exception {
		MainActivity.USERNAME = user;
		MainActivity.WeekDay = "10W + 2D";
		Files.write(new File(userDir("mp3"), "2024_05_06_n_07_p_08_p_09.amr").toPath(), "#!AMR\n".getBytes());
		userDir("share");
		ShareActivity share = shareScreen();
		// A touch-down on the image area starts ACTION_PICK for a result.
		share.findViewById(R.id.shareSelectImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.parse("content://com.example.gallery/picked/7");
		RoboCursor row = new RoboCursor();// the picking app's columns, the path not second
		row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		row.setResults(new Object[][] { { 7L, "p.png", pic.getPath() } });
		shadowOf(app.getContentResolver()).setCursor(uri, row);
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Only the third column holds the file path, so a 40-pixel-wide picture proves the path
		// was taken from the "_data" column.
		assertEquals(40, BitmapFactory.decodeFile(ShareActivity.pathSelect).getWidth());
	}

	@Test
	public void communityListWithComments() throws Exception {
		// 21 shares, c0 to c20, with seconds rising from 10 to 30, so c20 is the newest.
		for (int i = 0; i <= 20; i++)
			assertTrue(upload(user, "pw1", "c" + i + " " + user, "2024-01-01 10:00:" + (10 + i)).startsWith("upload success"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.idle();
		AppHost.menuItem(main, app.getString(R.string.Share_Service));
		XListViewActivity list = (XListViewActivity) AppHost.next();
		AppHost.layout(list);
		XListView lv = list.findViewById(R.id.xListView);
		TextView time = lv.findViewById(R.id.xlistview_header_time);
		// Before any pull, the header reads Not_refresh and the list is empty.
		assertEquals(app.getString(R.string.Not_refresh), time.getText().toString());
		assertEquals(0, rows(lv));

		pull(lv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The first page holds 10 rows, newest first: c20 down to c11.
		AppHost.until(() -> rows(lv) == 10);
		for (int i = 0; i < 10; i++)
			assertEquals("c" + (20 - i) + " " + user, row(lv, i, R.id.xl_item_content));
		assertEquals("Nick" + user, row(lv, 0, R.id.xl_item_name));
		assertEquals("2024-01-01 10:00:30", row(lv, 0, R.id.xl_item_time));
		// The refresh time saved under RefreshTime/TimeRefresh is also what the header shows.
		String stored = app.getSharedPreferences("RefreshTime", Context.MODE_PRIVATE).getString("TimeRefresh", "");
		assertTrue(stored, stored.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(stored, time.getText().toString());
		// The same 10 rows are cached as a JSON array in the user's "local/local" file.
		assertEquals(10, new JSONArray(new String(Files.readAllBytes(new File(userDir("local"), "local").toPath()), UTF_8)).length());

		loadMore(lv);
		assertEquals(20, rows(lv));
		for (int i = 10; i < 20; i++)
			assertEquals("c" + (20 - i) + " " + user, row(lv, i, R.id.xl_item_content));
		// Keeps loading until the row count stops growing, then expects as many rows as the
		// highest id on the server.
		for (int n = 0; n != rows(lv); loadMore(lv))
			n = rows(lv);
		assertEquals(maxId(), rows(lv));

		// Position 1 is data row 0 because the header comes first.
		lv.performItemClick(null, 1, 1);
		// Peeking leaves the intent queued, so AppHost.next() can still pick up the started page.
		Intent open = shadowOf(list).peekNextStartedActivityForResult().intent;
		ListWebActivity web = (ListWebActivity) AppHost.next();
		String id = open.getStringExtra("id");
		assertEquals("http://www.share-host.example/beat/share.php?id=" + id + "&lang=en",
				shadowOf((WebView) web.findViewById(R.id.ListWebview)).getLastLoadedUrl());
		QuickCommentBar bar = web.findViewById(R.id.QCBar);
		((EditText) AppHost.find(bar, EditText.class, null)).setText("lovely");
		AppHost.find(bar, Button.class, "Send").performClick();
		bar.getBackButton().performClick();
		assertTrue(web.isFinishing());
		AppHost.handBack(web, list);
		// After the comment is sent and the page is handed back, row 0 shows "name: text". Row 1's
		// comment view is hidden, so row() gives "".
		AppHost.until(() -> row(lv, 0, R.id.xl_item_comment).equals("Nick" + user + ": lovely"));
		assertEquals("", row(lv, 1, R.id.xl_item_comment));

		// A new list screen shows the 10 cached rows and the stored refresh time without pulling.
		XListViewActivity again = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		XListView lv2 = again.findViewById(R.id.xListView);
		assertEquals(10, rows(lv2));
		assertEquals("c20 " + user, row(lv2, 0, R.id.xl_item_content));
		assertEquals(stored, ((TextView) lv2.findViewById(R.id.xlistview_header_time)).getText().toString());
	}

	@Test
	public void communityListKeepsItsRowsThroughOverlapsAndFailures() throws Exception {
		for (int i = 0; i <= 20; i++)
			upload(user, "pw1", "c" + i + " " + user, "2024-01-01 10:00:00");
		File local = new File(Environment.getExternalStorageDirectory(), "dodo/" + user + "/local");
		local.getParentFile().mkdirs();
		local.createNewFile();// a file where the cache's folder goes: the cache can't be written
		XListViewActivity list = Robolectric.buildActivity(XListViewActivity.class).setup().get();
		AppHost.layout(list);
		XListView lv = list.findViewById(R.id.xListView);
		pull(lv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppHost.until(() -> rows(lv) == 10);
		// The cache write fails with a FileError toast, yet the rows are still shown.
		assertEquals(app.getString(R.string.FileError), ShadowToast.getTextOfLatestToast());
		local.delete();
		// The last adapter item is the "more" footer.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		synchronized (backend.Backend.class) {// a pull while more rows are on their way
			footer.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			pull(lv);
		}
		// Waits until either the extra rows land or a refresh changes the top row. The next
		// asserts require that the overlap neither dropped nor reordered rows.
		AppHost.until(() -> rows(lv) == 20 || !row(lv, 0, R.id.xl_item_content).equals("c20 " + user));
		assertEquals("c20 " + user, row(lv, 0, R.id.xl_item_content));
		assertEquals(20, rows(lv));
		synchronized (backend.Backend.class) {// a tap on "more" while a refresh is on its way
			pull(lv);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			footer.performClick();
		}
		AppHost.until(() -> rows(lv) != 20);
		// With the refresh issued first, the list ends at one page of 10 rows.
		assertEquals(10, rows(lv));
		synchronized (backend.Backend.class) {// the server doesn't answer in time, then the user taps again
			footer.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The wait runs while the lock is still held, so the timeout toast appears before any
			// answer arrives.
			AppHost.until(() -> app.getString(R.string.net_time_out).equals(ShadowToast.getTextOfLatestToast()));
		}
		loadMore(lv);
		// After the retry, row 10 continues the order from row 9 (c11), so it is c10.
		assertEquals("c10 " + user, row(lv, 10, R.id.xl_item_content));
	}

	@Test
	public void sharePageTimeoutChecksOncePerStart() throws Exception {
		Intent it = new Intent(app, ListWebActivity.class).putExtra("id", "1").putExtra("Content", "c")
				.putExtra("Name", "n").putExtra("Time", "t");
		WebView w = Robolectric.buildActivity(ListWebActivity.class, it).setup().get().findViewById(R.id.ListWebview);
		WebViewClient client = shadowOf(w).getWebViewClient();
		// a second page starts before the first one's 8 s check, as a link tapped while loading does
		client.onPageStarted(w, "http://www.share-host.example/beat/share.php?id=1", null);
		// Two starts are recorded before either check runs.
		client.onPageStarted(w, "http://www.share-host.example/beat/share.php?id=2", null);
		int before = ShadowToast.shownToastCount();
		// Real time must pass the 8 s check.
		Thread.sleep(8600);
		AppHost.idle();
		assertEquals(app.getString(R.string.Link_Open_TimeOut), ShadowToast.getTextOfLatestToast());
		// Gives the second check time to show its toast too.
		Thread.sleep(300);
		AppHost.idle();
		// One timeout toast per page start, so each start schedules its own check.
		assertEquals(2, ShadowToast.shownToastCount() - before);
	}

	// ---- helpers ----

	private ShareActivity shareScreen() {
		// The FileName extra matches, after record()'s renaming, the AMR file these tests create.
		Intent it = new Intent(app, ShareActivity.class).putExtra("FileName", "2024-05-06\n07:08:09.wav")
				.putExtra("type", 0).putExtra("Height", 300).putExtra("Width", 480);
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
		AppHost.idle();
		return a;
	}

	private static int maxId() throws Exception {
		// The first row of an index-0, type-0 query carries the highest share id.
		return new JSONArray(AppHost.post("/brivatia/sharelist.php", "index=0&number=1&type=0")).getJSONObject(0).getInt("max_id");
	}

	/** A share uploaded as the app's form does it, without files. */
	private static String upload(String name, String password, String content, String time) throws Exception {
		// The boundary is made unique with nanoTime so it can't occur in a field value.
		String b = "b" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		String[][] parts = { { "username", name }, { "password", password }, { "Name", "Nick" + name },
				{ "LocalTime", time }, { "Content", content } };
		for (String[] p : parts)
			body.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n" + p[1] + "\r\n");
		// The closing boundary ends with "--"; the server's response text is returned, and callers
		// expect it to start with "upload success".
		body.append("--" + b + "--\r\n");
		return AppHost.http("http://www.uploads.example/brivatia/upload.php", "multipart/form-data; boundary=" + b, body.toString());
	}

	private static void pull(ListView lv) {
		// A touch-down at y 10, then 16 moves from y 50 to 650 in steps of 40, with event times
		// rising alongside y, then a release at 650.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 650; y += 40)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** Taps the footer and waits until it offers more again. */
	private void loadMore(ListView lv) {
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		TextView label = (TextView) AppHost.find(footer, TextView.class, null);
		// The footer must say it is loading right after the tap, so a tap that starts no load
		// fails here.
		assertEquals(app.getString(R.string.xl_footer_loading), label.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		AppHost.until(() -> label.getText().toString().equals(app.getString(R.string.xl_footer_more)));
	}

	/** Data rows the list shows (header and footer left out). */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String row(ListView lv, int i, int field) {
		// Row i sits after the header views in adapter positions.
		View v = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		TextView t = v.findViewById(field);
		// A hidden field counts as an empty string.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private void login(String name, String password) {
		AppHost.storeLogin(name, password);
		// Kept in step with the stored login so screens reading the static name see the same user.
		MainActivity.USERNAME = name;
	}

	private File userDir(String sub) {
		// Creates the folder if it is missing and returns it.
		File d = new File(Environment.getExternalStorageDirectory(), "dodo/" + user + "/" + sub);
		d.mkdirs();
		return d;
	}

	/** A recording as the main screen leaves it: raw sound, WAV and AMR in mp3/, heart-rate table; returns the AMR. */
	private byte[] record(MainActivity main, String date, int values) throws Exception {
		// "1-2\n3:4" becomes "1_2_n_3_p_4.wav"; the same name is used in the sound and mp3
		// folders.
		String file = date.replace("\n", "_n_").replace(":", "_p_").replace("-", "_") + ".wav";
		File sound = new File(userDir("sound"), file), wav = new File(userDir("mp3"), file);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(sound))) {
			// 8000 16-bit samples of a sine wave of amplitude 1000, written big-endian by
			// DataOutputStream.
			for (int i = 0; i < 8000; i++)
				out.writeShort((short) (1000 * Math.sin(i / 5.0)));
		}
		new Pcm2Wav().convertAudioFiles(sound.getPath(), wav.getPath());
		main.drawView.wav2amr(wav.getPath());
		// "1-2\n3:4" becomes the table name "_1_2_3_4".
		String table = "_" + date.replace("\n", "_").replace("-", "_").replace(":", "_");
		UserDal sql = new UserDal(main);
		sql.createTable(table);
		// Stores values counting up from 140, one per value, for example 140 to 169 for 30.
		for (int i = 0; i < values; i++)
			sql.addValue(table, 140 + i);
		sql.close();
		AppHost.idle();
		return Files.readAllBytes(new File(wav.getPath().replace(".wav", ".amr")).toPath());
	}

	private static byte[] getBytes(String url) throws Exception {
		// Downloads the whole resource at url, closing the stream afterward.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
