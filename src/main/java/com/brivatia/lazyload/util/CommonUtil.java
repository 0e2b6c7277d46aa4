package com.brivatia.lazyload.util;

import android.os.Environment;

// Storage helpers for the picture file cache.
public class CommonUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Storage root ending in "/": the external storage when mounted, else the data folder.
	public static String getRootFilePath() {
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				: Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
