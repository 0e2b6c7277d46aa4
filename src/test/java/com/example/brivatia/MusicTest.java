/*
 * Robolectric tests drive the mixed-music list (Music_Activity) and the mixing screen
 * (ScanListActivity) through the running app. main() boots the shared AppHost, can register and
 * store a login, and starts the main screen. menuItem() then opens a screen and, for the music
 * list, waits until its scan dialog closes. Fixtures write raw recordings and saved mixes into the
 * app's folders before a screen scans them. The tests then check list contents, the mixed WAV's
 * header and averaged samples, playback and seeking as the main looper clock advances, and delete
 * and share, which reach a backend through AppHost.
 */
package com.example.brivatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Pcm2Wav;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.brivatia.Util.MixPlay;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The heart-music list (Music_Activity) and the mixing screen (ScanListActivity). */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Nickname that main() stores on each call; the share test looks for it in the server's share
	 * list.
	 */
	private String nick;

	@Test
	public void opensFromMenuAndSettingsHidingAnEmptyList() throws Exception {
		MainActivity main = main(true);
		Music_Activity music = menuItem(main, R.string.music);
		assertFalse(music.isFinishing());
		// The list is opened before any mix exists, so it is hidden.
		assertEquals(View.INVISIBLE, music.listview.getVisibility());
		mix("2024_01_01_10_00_00", 8000);
		Setting setting = menuItem(main, R.string.Settingbar);
		// The mix written above only appears after a rescan, so the list is reopened through the
		// settings preference "fuck6", which starts a new Music_Activity.
		AppHost.clickPreference(setting, "fuck6");
		music = (Music_Activity) AppHost.next();
		scanned(music);
		assertEquals(View.VISIBLE, music.listview.getVisibility());
		assertEquals(1, music.listview.getCount());
		// Rows are labelled with the Fetal_heart_music text followed by a 1-based index.
		assertEquals(app.getString(R.string.Fetal_heart_music) + " 1", music.listview.getItemAtPosition(0));
	}

	@Test
	public void roundButtonMixesTheRecordingWithMusicAndSaves() throws Exception {
		Music_Activity music = menuItem(main(true), R.string.music);
		short[] rec = recording("rec_n_1.wav", 12000);
		ScanListActivity scan = openScan(music);
		assertEquals(1, scan.recordList.getCount());
		assertEquals("rec 1", scan.recordList.getItemAtPosition(0));
		int m = scan.musics.indexOf("music_lullaby.mp3");
		assertTrue(m >= 0);
		// Saving needs both a recording and a music track chosen; the second click chooses the
		// lullaby at its index in scan.musics.
		scan.recordList.performItemClick(null, 0, 0);
		scan.musicList.performItemClick(null, m, m);
		scan.bSave.performClick();
		AppHost.until(scan::isFinishing);
		assertEquals(1, shadowOf(scan).getResultCode());
		// Returning the result to the music list makes it rescan, so the test waits for the scan
		// again before counting rows.
		AppHost.handBack(scan, music);
		scanned(music);
		assertEquals(View.VISIBLE, music.listview.getVisibility());
		assertEquals(1, music.listview.getCount());
		File[] wavs = new File(MainActivity.mixMusicPath).listFiles((d, n) -> n.endsWith(".wav"));
		assertEquals(1, wavs.length);
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(wavs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav.array(), 0, 4, StandardCharsets.US_ASCII));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, StandardCharsets.US_ASCII));
		// Bytes 24 and 40 of the WAV header hold the sample rate and the data size: 12000 samples
		// of 2 bytes give 24000.
		assertEquals(8000, wav.getInt(24));
		assertEquals(24000, wav.getInt(40));
		ByteBuffer mus = ByteBuffer.wrap(Files.readAllBytes(new File(MainActivity.musicPath, "music_lullaby.mp3").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// Each mixed sample must be the integer mean of the recording sample and the music file
		// read as raw little-endian shorts from its first byte. For example, sample 777 sits at
		// WAV byte 44 + 1554. The mean truncates toward zero as Java int division does.
		for (int i : new int[] { 0, 1, 777, 11999 })
			assertEquals((rec[i] + mus.getShort(2 * i)) / 2, wav.getShort(44 + 2 * i));
		// The AMR sibling must carry the AMR magic header and more than those 6 bytes.
		File amr = new File(wavs[0].getPath().replace(".wav", ".amr"));
		assertTrue(amr.length() > 6);
		assertEquals("#!AMR\n", new String(Files.readAllBytes(amr.toPath()), 0, 6, StandardCharsets.US_ASCII));
	}

	@Test
	public void mixFromAnOffsetStartsThere() throws Exception {
		main(true);
		short[] rec = recording("rec_n_3.wav", 16000);
		// Builds the mixer directly, without the UI, from the music file and the raw recording in
		// the sound folder.
		MixPlay mix = new MixPlay("music_lullaby.mp3", 2, MainActivity.musicPath + "music_lullaby.mp3", MainActivity.Path_Sound + "rec_n_3.wav");
		mix.setHandle(new Handler(Looper.getMainLooper()));
		// Without saveflag the run only previews, as the scan-list test shows, and no files reach
		// the mix folder.
		mix.saveflag = true;
		mix.setOffset(1);
		// run() is called on the test thread, so the files exist as soon as it returns.
		mix.run();
		File[] wavs = new File(MainActivity.mixMusicPath).listFiles((d, n) -> n.endsWith(".wav"));
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(wavs[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// An offset of 1 skips 8000 samples, one second at 8000 Hz: 16000 − 8000 = 8000 samples
		// remain, which is 16000 data bytes.
		assertEquals(16000, wav.getInt(40));
		ByteBuffer mus = ByteBuffer.wrap(Files.readAllBytes(new File(MainActivity.musicPath, "music_lullaby.mp3").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// The first output sample pairs recording sample 8000 with music sample 8000 (byte 16000),
		// so the offset moves both inputs.
		assertEquals((rec[8000] + mus.getShort(16000)) / 2, wav.getShort(44));
	}

	@Test
	public void scanListNeedsBothChoicesPreviewsWithoutSavingAndBackAnswersZero() throws Exception {
		Music_Activity music = menuItem(main(true), R.string.music);
		recording("rec_n_2.wav", 8000);
		ScanListActivity scan = openScan(music);
		String choose = app.getString(R.string.scan_choose);
		scan.bPlay.performClick();
		assertEquals(choose, ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion can only see a toast raised by the save attempt.
		ShadowToast.reset();
		scan.recordList.performItemClick(null, 0, 0);
		scan.bSave.performClick();
		assertEquals(choose, ShadowToast.getTextOfLatestToast());
		assertFalse(scan.isFinishing());
		scan.musicList.performItemClick(null, 0, 0);
		scan.bPlay.performClick();
		assertEquals(app.getString(R.string.scan_stop), scan.bPlay.getText().toString());
		// The preview plays until it ends on its own, and the button text then returns to the play
		// label.
		AppHost.until(() -> app.getString(R.string.scan_play).equals(scan.bPlay.getText().toString()));
		assertFalse(scan.isFinishing());
		// A preview writes nothing to the mix folder.
		assertEquals(0, new File(MainActivity.mixMusicPath).list().length);
		scan.onBackPressed();
		assertTrue(scan.isFinishing());
		// Leaving with back reports result code 0, whereas a save reports 1.
		assertEquals(0, shadowOf(scan).getResultCode());
	}

	@Test
	public void playPauseAndSeekTheChosenMixAndAskForAChoiceFirst() throws Exception {
		MainActivity main = main(true);
		File wav = mix("2024_01_02_10_00_00", 16000);
		// Tells the shadow player that this WAV lasts 2000 ms and prepares with no delay; without
		// this entry the player cannot open the file, as in aMixThePlayerCannotOpenIsNotPlayed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(wav.getPath())),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		Music_Activity music = menuItem(main, R.string.music);
		Button play = music.findViewById(R.id.mixmusic_play);
		SeekBar bar = music.findViewById(R.id.mixmusic_seekbar);
		int[] ids = { R.id.mixmusic_play, R.id.mixmusic_Del, R.id.mixmusic_share };
		int[] texts = { R.string.please_select_mixmusic, R.string.please_select_del_mixmusic,
				R.string.please_select_share_mixmusic };
		// Play, Del and Share each answer with their own prompt while no mix is chosen.
		for (int i = 0; i < 3; i++) {
			music.findViewById(ids[i]).performClick();
			assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
		// The Del press without a choice left no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		row(music, 0).performClick();
		AppHost.idle();
		// Choosing a row stores the mix's .amr path in the static pathAudio, although the
		// registered media is the .wav.
		assertEquals(wav.getPath().replace(".wav", ".amr"), Music_Activity.pathAudio);
		assertFalse(bar.isEnabled());
		play.performClick();
		assertTrue(bar.isEnabled());
		// The bar's maximum is the duration registered above.
		assertEquals(2000, bar.getMax());
		run(500);
		// After 500 ms of looper time the progress may be off by up to 100.
		assertTrue(bar.getProgress() >= 400 && bar.getProgress() <= 600);
		play.performClick();
		run(200);
		int paused = bar.getProgress();
		// The pause comes at about 500, and progress already posted may move it up to 600.
		assertTrue(paused >= 500 && paused <= 600);
		run(500);
		assertEquals(paused, bar.getProgress());
		// Three quarters of a 2000 ms track is 1500, which the seek must hit within 60.
		drag(bar, 0.75f);
		run(200);
		assertTrue("seek " + bar.getProgress(), Math.abs(bar.getProgress() - 1500) <= 60);
		play.performClick();
		run(200);
		assertTrue(bar.getProgress() > 1600);
		run(1000);
		// After playback runs past 2000 ms and completes, the bar shows 1.
		assertEquals(1, bar.getProgress());
	}

	@Test
	public void deleteOkRemovesTheChosenMixFilesAndRescans() throws Exception {
		MainActivity main = main(true);
		File a = mix("2024_01_03_10_00_00", 8000), b = mix("2024_01_03_11_00_00", 8000);
		Music_Activity music = menuItem(main, R.string.music);
		assertEquals(2, music.listview.getCount());
		row(music, 1).performClick();
		AppHost.idle();
		String chosen = Music_Activity.pathAudio.replace(".amr", "");
		// Row order is not fixed by the file names, so the other mix is found from whichever base
		// path was chosen.
		File other = chosen.equals(a.getPath().replace(".wav", "")) ? b : a;
		music.findViewById(R.id.mixmusic_Del).performClick();
		AppHost.answer(app.getString(R.string.Cancel));
		assertTrue(new File(chosen + ".wav").exists());
		music.findViewById(R.id.mixmusic_Del).performClick();
		AppHost.answer(app.getString(R.string.OK));
		// OK removes all three files of the chosen mix and none of the other's.
		for (String ext : new String[] { ".wav", ".pcm", ".amr" }) {
			assertFalse(new File(chosen + ext).exists());
			assertTrue(new File(other.getPath().replace(".wav", ext)).exists());
		}
		// The rescan after a delete does not finish at once, so the count is polled.
		AppHost.until(() -> music.listview.getCount() == 1);
		assertEquals(View.VISIBLE, music.listview.getVisibility());
		row(music, 0).performClick();
		AppHost.idle();
		music.findViewById(R.id.mixmusic_Del).performClick();
		AppHost.answer(app.getString(R.string.OK));
		// Deleting the last mix hides the list again.
		AppHost.until(() -> music.listview.getVisibility() == View.INVISIBLE);
		assertEquals(0, music.listview.getCount());
	}

	@Test
	public void theListScrollsWhileItsRescanRuns() throws Exception {
		MainActivity main = main(true);
		// Twelve small mixes, enough rows to scroll.
		for (int i = 10; i < 22; i++)
			mix("2024_01_05_" + i + "_00_00", 100);
		Music_Activity music = menuItem(main, R.string.music);
		row(music, 0).performClick();
		AppHost.idle();
		music.findViewById(R.id.mixmusic_Del).performClick();
		AppHost.find(ShadowDialog.getLatestDialog(), Button.class, app.getString(R.string.OK)).performClick();
		// Scrolling while the rescan after the delete is still running must not stop it from
		// reaching 11 rows.
		music.listview.scrollListBy(2000);
		AppHost.until(() -> music.listview.getCount() == 11);
	}

	@Test
	public void aMixThePlayerCannotOpenIsNotPlayed() throws Exception {
		MainActivity main = main(true);
		// An empty WAV with no media info registered, which the shadow player cannot prepare.
		Files.write(new File(MainActivity.mixMusicPath, "2024_01_06_10_00_00.wav").toPath(), new byte[0]);
		Music_Activity music = menuItem(main, R.string.music);
		row(music, 0).performClick();
		AppHost.idle();
		music.findViewById(R.id.mixmusic_play).performClick();
		assertFalse(music.playflag);
		assertFalse(((SeekBar) music.findViewById(R.id.mixmusic_seekbar)).isEnabled());
	}

	@Test
	public void shareUploadsTheChosenMixAndOpensTheChooserWithItsLink() throws Exception {
		MainActivity main = main(true);
		mix("2024_01_04_10_00_00", 8000);
		Music_Activity music = menuItem(main, R.string.music);
		row(music, 0).performClick();
		AppHost.idle();
		music.findViewById(R.id.mixmusic_share).performClick();
		AppHost.answer(app.getString(R.string.OK));
		// The chooser may start after the upload returns, so the started-activity queue is polled.
		Intent chooser = AppHost.poll(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String link = Music_Activity.GetURL;
		assertTrue(link, link.startsWith("http://www.share-host.example/beat/share.php?id="));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
		// The share id is the run of digits after "id=" in the link.
		String id = link.replaceAll(".*id=(\\d+).*", "$1");
		String list = AppHost.http(AppHost.SERVER + "/brivatia/sharelist.php?type=1&number=1&index=" + id, null, null);
		// The backend's share list must hold an entry with this id, the nickname main() stored and
		// the My_Fetal_heart_music text, compared with any backslash before an apostrophe removed.
		assertTrue(list, list.contains("\"id\":\"" + id + "\"") && list.contains("\"name\":\"" + nick + "\"")
				&& list.contains(app.getString(R.string.My_Fetal_heart_music).replace("\\'", "'")));
		// the chosen mix's sound is gone when it is sent
		assertTrue(new File(Music_Activity.pathAudio).delete());
		music.findViewById(R.id.mixmusic_share).performClick();
		AppHost.answer(app.getString(R.string.OK));
		AppHost.until(() -> app.getString(R.string.Server_receive_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutAStoredLoginMusicSaysSoAndCloses() throws Exception {
		// main(false) stores no login, so the music screen has no credentials to use.
		Music_Activity music = menuItem(main(false), R.string.music);
		assertEquals(app.getString(R.string.user_or_password_local_error), ShadowToast.getTextOfLatestToast());
		assertTrue(music.isFinishing());
	}

	/** Boots the host; with login, a user registered on the backend and stored; starts the main screen. */
	private MainActivity main(boolean login) throws Exception {
		AppHost.boot();
		// nanoTime suffixes keep users and nicknames unique across tests on the same backend.
		String user = "mu" + System.nanoTime();
		nick = "Nick" + System.nanoTime();
		if (login) {
			AppHost.register(user, "pw1234");
			AppHost.storeLogin(user, "pw1234");
		}
		// The nickname goes under "fuck" and a fixed yyyy-MM-dd value under "lightg", keys the app
		// reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fuck", nick)
				.putString("lightg", "2030-01-01").commit();
		// The Tourist extra is the inverse of login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Tourist", !login))
				.setup().get();
		AppHost.idle();
		// Empties the queue of started activities, so later checks see only activities the test's
		// own actions start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		return main;
	}

	/** Opens the sliding menu with its button and picks the item with the given text. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T menuItem(MainActivity main, int text) throws Exception {
		AppHost.menuItem(main, app.getString(text));
		Activity next = AppHost.next();
		// Music_Activity scans on start; waiting here means callers see a filled list.
		if (next instanceof Music_Activity)
			scanned((Music_Activity) next);
		return (T) next;
	}

	private static void scanned(Music_Activity music) throws Exception {
		// proDialog stays null until the scan begins, so a check on isShowing alone could pass
		// before the scan starts.
		AppHost.until(() -> music.proDialog != null && !music.proDialog.isShowing());
	}

	private static ScanListActivity openScan(Music_Activity music) {
		music.findViewById(R.id.button_floating_action).performClick();
		// Peeking leaves the intent queued for AppHost.next() to take.
		Intent intent = shadowOf(music).peekNextStartedActivityForResult().intent;
		assertEquals(ScanListActivity.class.getName(), intent.getComponent().getClassName());
		return (ScanListActivity) AppHost.next();
	}

	private static View row(Music_Activity music, int i) {
		View decor = music.getWindow().getDecorView();
		// Robolectric does not lay out windows by itself; measuring and laying out at 480×800
		// makes the list create its row views.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// getChildAt counts from the first visible row, so position i is shifted by
		// getFirstVisiblePosition().
		return music.listview.getChildAt(i - music.listview.getFirstVisiblePosition());
	}

	/** A user's drag of the seek bar's thumb to the given fraction of its track. */
	private static void drag(SeekBar bar, float f) {
		// The touch x lies inside the track between the paddings, at fraction f of its width.
		float x = bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		// Down, move and up all come at the same time and place, so the thumb jumps straight to x.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, a, x, bar.getHeight() / 2f, 0));
	}

	private static void run(int ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due, which drives
		// the shadow media player and the progress updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A recording as WaveView leaves it: raw big-endian 16-bit samples in sound/. */
	private static short[] recording(String name, int samples) throws Exception {
		short[] s = new short[samples];
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(MainActivity.Path_Sound + name))) {
			for (int i = 0; i < samples; i++)
				out.writeShort(s[i] = (short) (8000 * Math.sin(i / 5.0)));
		}
		return s;
	}

	/** A saved mix as MixPlay leaves it: .pcm, .wav and .amr in mixmusic/. */
	private static File mix(String name, int samples) throws Exception {
		String base = MainActivity.mixMusicPath + name;
		try (OutputStream out = new FileOutputStream(base + ".pcm")) {
			// Silent samples, 2 bytes each.
			out.write(new byte[2 * samples]);
		}
		new Pcm2Wav().convertAudioFiles(base + ".pcm", base + ".wav");
		// Only the AMR header, enough for the list to treat the mix as complete.
		Files.write(new File(base + ".amr").toPath(), "#!AMR\n".getBytes());
		return new File(base + ".wav");
	}
}
