/*
 * Lists the .wav recordings and .mp3 music files from the app's directories and lets the user
 * check one of each. Play starts a MixPlay preview and turns the button into Stop. Save starts a
 * MixPlay in save mode behind a progress dialog. MixPlay reports its end to mixHandler with what
 * 2: after a save the activity returns RESULT_SAVED, and after a preview the button label resets.
 * The click handlers, the handler and stopPreview share the saving flag and the mixPlay reference.
 * Back and up stop a preview and return RESULT_NONE.
 */
package com.example.brivatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brivatia.Util.MixPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择一段录音与一首音乐，试听混音或保存到 mixmusic/
 */
public class ScanListActivity extends Activity {

	String TAG = "ScanListActivity";
	/** 返回 Music_Activity 的结果码：1 已保存，0 取消 */
	private static final int RESULT_SAVED = 1;
	private static final int RESULT_NONE = 0;
	ListView recordList, musicList;
	Button bPlay, bSave;
	ArrayList<String> records = new ArrayList<String>();
	ArrayList<String> musics = new ArrayList<String>();
	MixPlay mixPlay;
	boolean saving = false;
	ProgressDialog proDialog;

	// MixPlay 结束时发送 2：保存完成则返回，否则试听结束
	@SuppressLint("HandlerLeak")
	Handler mixHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 2)
				return;
			// Clearing mixPlay marks that nothing is running, so the next Play click starts a new
			// mix.
			mixPlay = null;
			if (saving) {
				proDialog.dismiss();
				setResult(RESULT_SAVED, getIntent());
				finish();
				overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
			} else
				bPlay.setText(R.string.scan_play);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_list);
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		recordList = (ListView) findViewById(R.id.scanRecordList);
		musicList = (ListView) findViewById(R.id.scanMusicList);
		bPlay = (Button) findViewById(R.id.scanPlay);
		bSave = (Button) findViewById(R.id.scanSave);
		fillList(recordList, records, MainActivity.Path_Sound, ".wav");
		fillList(musicList, musics, MainActivity.musicPath, ".mp3");

		bPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mixPlay != null) {
					stopPreview();
					return;
				}
				if (startMix(false))
					bPlay.setText(R.string.scan_stop);
			}
		});
		bSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running preview is stopped first so only one MixPlay plays at a time.
				// stopPreview does nothing while a save is running.
				stopPreview();
				// The progress dialog is cancelable. Cancelling it doesn't stop the save, and
				// mixHandler still finishes the activity when the save ends.
				if (startMix(true))
					proDialog = ProgressDialog.show(ScanListActivity.this, null,
							getString(R.string.Wait_for_Save), true, true);
			}
		});
	}

	/** 列出目录中指定扩展名的文件（新的在前），显示时去掉扩展名 */
	private void fillList(ListView list, ArrayList<String> names, String dir, String ext) {
		// listFiles returns null when the directory is missing or unreadable, which leaves that
		// list empty.
		File[] files = new File(dir).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().endsWith(ext))
					names.add(f.getName());
		// Sorts in reverse lexical order, so "b.wav" comes before "a.wav".
		Collections.sort(names, Collections.reverseOrder());
		// Each label drops the extension and turns "_n_" into a space and "_p_" into a colon, so
		// "x_n_10_p_30.wav" shows as "x 10:30". names keeps the real file names in the same order,
		// so a checked position maps back to its file.
		ArrayList<String> labels = new ArrayList<String>();
		for (String name : names)
			labels.add(name.replace(ext, "").replace("_n_", " ").replace("_p_", ":"));
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, labels));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	private boolean startMix(boolean save) {
		// getCheckedItemPosition returns INVALID_POSITION until the user checks a row in
		// single-choice mode.
		int r = recordList.getCheckedItemPosition(), m = musicList.getCheckedItemPosition();
		if (r == ListView.INVALID_POSITION || m == ListView.INVALID_POSITION) {
			Toast toast = Toast.makeText(this, getString(R.string.scan_choose), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		String record = MainActivity.Path_Sound + records.get(r);
		// The second argument is the recording's file size divided by 16000, so a 480000-byte file
		// gives 30.
		mixPlay = new MixPlay(musics.get(m), (int) (new File(record).length() / 16000),
				MainActivity.musicPath + musics.get(m), record);
		mixPlay.setHandle(mixHandler);
		// Both flags are set before start, so MixPlay and mixHandler agree on whether this run
		// saves.
		mixPlay.saveflag = save;
		saving = save;
		mixPlay.start();
		return true;
	}

	/** 停止试听：释放 AudioTrack 后 MixPlay 线程结束，不再发送消息 */
	private void stopPreview() {
		// Only a preview is stopped here. A save in progress is left running.
		if (mixPlay != null && !saving) {
			if (mixPlay.audioTrack != null)
				mixPlay.audioTrack.release();
			mixPlay = null;
			bPlay.setText(R.string.scan_play);
		}
	}

	private void back() {
		stopPreview();
		// Hands back the launching intent with RESULT_NONE (0).
		setResult(RESULT_NONE, getIntent());
		finish();
		overridePendingTransition(R.anim.fade_left, R.anim.fade_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			back();
		// Returns true for every item, so items other than home are also reported as handled.
		return true;
	}
}
