package cn.sharesdk.yixin.utils;

import android.os.Bundle;

// Stand-in for the ShareSDK social share service: a message the Yixin app sent back, with its extras.
public class YXMessage {
	public final Bundle data;

	public YXMessage(Bundle data) {
		this.data = data;
	}
}
