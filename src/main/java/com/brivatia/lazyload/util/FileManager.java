/*
 * Builds the per-user files directory path: the common root path, then dodo/USERNAME/files/ with a
 * trailing slash.
 */
package com.brivatia.lazyload.util;

import com.example.brivatia.MainActivity;

public class FileManager {
	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + "dodo/"+MainActivity.USERNAME+"/files/" : CommonUtil.getRootFilePath() + "dodo/"+MainActivity.USERNAME+"/files/";
	}
}
