/*
 * Offers an update, then downloads it on a background thread. mHashMap must hold "name" and "url"
 * before showNoticeDialog is called. Confirming the dialog runs download, which shows a
 * non-cancelable progress dialog and streams the file. The worker posts progress, success or
 * failure to a main-looper handler, which updates or dismisses the dialog and, on success, opens
 * the file with the package installer.
 */
package com.brivatia.Util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.brivatia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

// Asks whether to update, downloads mHashMap's "url" to dodo/<"name"> with a progress dialog and hands it to the installer
public class UpdateManager {
	public HashMap<String, String> mHashMap = new HashMap<String, String>();
	private Context mContext;
	private ProgressDialog mProgress;
	/**
	 * Set in download before the thread starts; read by the handler on message 2.
	 */
	private File apkFile;

	// what 1: progress in arg1, 2: downloaded, 3: failed
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgress.setProgress(msg.arg1);
				return;
			}
			// Messages 2 and 3 both close the dialog; only 2 starts the installer.
			mProgress.dismiss();
			if (msg.what == 2)
				mContext.startActivity(new Intent(Intent.ACTION_VIEW)
						.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.UPDATE).setMessage(mHashMap.get("name"))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	private void download() {
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setTitle(R.string.UPDATE);
		mProgress.setCancelable(false);
		mProgress.show();
		// The dialog title shows "name", which is also used as the saved file name.
		apkFile = new File(Environment.getExternalStorageDirectory() + "/dodo/" + mHashMap.get("name"));
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
					// Returns -1 when the server gives no length; progress is then never posted.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int n, count = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						// With 2048 of 8192 bytes read, 2048 * 100 / 8192 gives 25; the long
						// product avoids int overflow beyond about 21 MB.
						if (total > 0)
							mHandler.obtainMessage(1, (int) (count * 100L / total), 0).sendToTarget();
					}
					out.close();
					in.close();
					conn.disconnect();
					// Sent only after the file is closed, so the installer gets the complete file.
					mHandler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed download only dismisses the dialog.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
}
