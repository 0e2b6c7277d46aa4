package cn.sharesdk.framework;

import java.io.IOException;
import java.util.HashMap;

// Stand-in for the ShareSDK social share service: one sign-in and sharing platform. Its service can't be
// reached here, so it is never signed in and its actions end in onError, told on a worker thread.
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_FOLLOWING_USER = 6;
	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return false;
	}

	public void removeAccount() {
	}

	public void authorize() {
		report(ACTION_AUTHORIZING, new IOException(getName() + " service can't be reached"));
	}

	public void followFriend(String account) {
		report(ACTION_FOLLOWING_USER, new IOException(getName() + " service can't be reached"));
	}

	// onComplete when error is null, else onError; on a new thread, as the real service answers.
	protected void report(final int action, final Throwable error) {
		final PlatformActionListener l = listener;
		if (l != null) {
			new Thread(() -> {
				if (error == null) {
					l.onComplete(this, action, new HashMap<String, Object>());
				} else {
					l.onError(this, action, error);
				}
			}).start();
		}
	}
}
