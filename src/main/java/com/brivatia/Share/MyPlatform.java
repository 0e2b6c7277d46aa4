/*
 * Defines a custom sharing platform for the ShareSDK socialization library, named BrivaTia and
 * shown with the app icon. Its authorization never fails, and it builds the user profile from
 * values saved in shared preferences.
 */
package com.brivatia.Share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sharesdk.socialization.SocializationCustomPlatform;

import com.example.brivatia.R;

public class MyPlatform extends SocializationCustomPlatform {
	String TAG = "MyPlatform";
	Context context;

	public MyPlatform(Context context) {
		super(context);
		this.context = context;
	}

	private final String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";

	@Override
	public String getName() {
		return "BrivaTia";
	}

	@Override
	public int getLogo() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected boolean checkAuthorize(int action) {
		// Returns true for every action, so no action is refused here.
		return true;
	}

	@Override
	protected UserBrief doAuthorize() {
		SharedPreferences share = context.getSharedPreferences(
				SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		// When no image is saved, this falls back to the literal text "null", not a null
		// reference.
		String ImageUrl = share.getString("USERIMG", "null");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		
		UserBrief user = new UserBrief();
		// When no login name was saved, the id is empty.
		user.userId = share.getString(SHARE_LOGIN_USERNAME, "");
		user.userNickname = prefs.getString("fuck", "DoYo");
		user.userAvatar = ImageUrl;
		user.userGender = UserGender.Female;
		user.userVerifyType = UserVerifyType.Verified;

		return user;
	}

}
