package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

// Stand-in for the ShareSDK social share service: the screen the Yixin app opens to hand a message back.
public class YixinHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onReceiveMessageFromYX(new YXMessage(getIntent().getExtras()));
		finish();
	}

	public void onReceiveMessageFromYX(YXMessage message) {
	}
}
