package com.brivatia.Util;

/*
 * 本地資料儲存變數設定
 */
public class SharedPreferencesUtil {


	/*SharedPreferences 儲存變數Tag及儲存裝態變數*/
	public final static String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	// 標記登入狀態
	// 登入狀態
	public static boolean isLog = true;
	// 用戶名
	public final static String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";

	// 密碼
	public final static String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";

	

}
