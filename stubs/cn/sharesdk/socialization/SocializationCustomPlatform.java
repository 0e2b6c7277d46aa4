package cn.sharesdk.socialization;

import android.content.Context;

import cn.sharesdk.framework.Platform;

// Stand-in for the ShareSDK comment service: the app's own sign-in as a platform; authorizing asks the
// subclass for its user, who then writes the comments.
public abstract class SocializationCustomPlatform extends Platform {
	UserBrief user;

	public SocializationCustomPlatform(Context context) {
	}

	public abstract int getLogo();

	protected abstract boolean checkAuthorize(int action);

	protected abstract UserBrief doAuthorize();

	@Override
	public boolean isValid() {
		return user != null;
	}

	@Override
	public void removeAccount() {
		user = null;
	}

	@Override
	public void authorize() {
		if (checkAuthorize(ACTION_AUTHORIZING)) {
			user = doAuthorize();
			report(ACTION_AUTHORIZING, null);
		} else {
			report(ACTION_AUTHORIZING, new SecurityException(getName() + " refused to authorize"));
		}
	}

	public static class UserBrief {
		public String userId, userNickname, userAvatar;
		public UserGender userGender;
		public UserVerifyType userVerifyType;
	}

	public enum UserGender {
		Male, Female
	}

	public enum UserVerifyType {
		Verified, NotVerified
	}
}
