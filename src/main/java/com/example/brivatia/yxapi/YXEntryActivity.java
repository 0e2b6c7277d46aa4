package com.example.brivatia.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;

/**
 * All handling is inherited from YixinHandlerActivity; this class only discards received messages.
 */
public class YXEntryActivity extends cn.sharesdk.yixin.utils.YixinHandlerActivity {

    @Override
    public void onReceiveMessageFromYX(YXMessage message) {
        // Messages coming from Yixin are ignored
    }
}
