package cn.sharesdk.framework;

import java.util.HashMap;

// Stand-in for the ShareSDK social share service: the listener told how a platform action ended.
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onCancel(Platform platform, int action);

	void onError(Platform platform, int action, Throwable t);
}
