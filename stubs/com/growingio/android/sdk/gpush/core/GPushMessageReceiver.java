// Stand-in for GrowingIO GPush core's message receiver (com.growingio.android.sdk.gpush.core), not served.
// The real SDK delivers the vendor channels' events to the app's subclass; here a broadcast of ACTION_CLICK
// (extras EXTRA_ACTION_TARGET, EXTRA_MESSAGE_NAME) stands for a notification click.
package com.growingio.android.sdk.gpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.gpush.core.message.GPushMessage;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;

public abstract class GPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICK = "com.growingio.android.sdk.gpush.NOTIFICATION_CLICKED";
    public static final String EXTRA_ACTION_TARGET = "action_target";
    public static final String EXTRA_MESSAGE_NAME = "message_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CLICK.equals(intent.getAction())) {
            onNotificationMessageClicked(context, new OriginalPushMessage(
                    intent.getStringExtra(EXTRA_MESSAGE_NAME), intent.getStringExtra(EXTRA_ACTION_TARGET)));
        }
    }

    public abstract void onRegister(Context context, PushChannel channel, String token);

    public abstract void onUnregister(Context context);

    public abstract void onNotificationMessageClicked(Context context, GPushMessage message);
}
