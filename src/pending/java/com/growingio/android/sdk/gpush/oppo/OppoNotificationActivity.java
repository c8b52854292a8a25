/*
 * Turns a tapped OPPO notification into a push message event. onCreate reads the JSON string under
 * the pushMessage extra and parses it into an OriginalPushMessage. It then tags the message and
 * hands it to PushMessageDispatcher, and the activity closes at once.
 */
package com.growingio.android.sdk.gpush.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;

public class OppoNotificationActivity extends Activity {
    private static final String TAG = "OppoNotificationActivity";
    private static final String KEY_PUSH_MESSAGE = "pushMessage";

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing and dispatch run synchronously before finish, so the activity never shows any UI
        // of its own.
        handleIntent();
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // An intent without the extra ends quietly with no log, unlike the empty-string case
        // below.
        if (!intent.hasExtra(KEY_PUSH_MESSAGE)) { return; }
        String pushMessage = intent.getStringExtra(KEY_PUSH_MESSAGE);
        if (TextUtils.isEmpty(pushMessage)) {
            Logger.e(TAG, "onNotificationClicked pushMessage is NULL!");
            return;
        }
        OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(pushMessage);
        if (originalPushMessage == null) {
            Logger.e(TAG, "onNotificationClicked json to OriginalPushMessage ERROR!");
            return;
        }
        originalPushMessage.setPushChannel(PushChannel.OPPO);
        // The vivo click handlers set the same OPPO-style pair of values, a channel tag and type
        // 3, before they dispatch.
        originalPushMessage.setMessageType(3);
        PushMessageDispatcher.dispatch(this, originalPushMessage);
    }
}
