/*
 * Receives the relay broadcasts that VivoPushAdapterReceiver sends from non-main processes and
 * replays them into the push core. onReceive picks a handler by the "type" extra: a registration
 * id becomes a success command, and a clicked message is tagged and dispatched. Both handlers act
 * only in the main process and only once VivoPushRegister reports it is already registered;
 * otherwise the event is dropped.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.Collections;

public class CompatibleReceiver extends BroadcastReceiver {
    private static final String TAG = "CompatibleReceiver";

    public CompatibleReceiver() {
    }

    public void onNotificationMessageClicked(final Context context,
                                             final OriginalPushMessage originalPushMessage) {
        if (originalPushMessage != null && SystemUtil.isMainProcess(context)
                && VivoPushRegister.isAlreadyRegister()) {
            originalPushMessage.setPushChannel(PushChannel.VIVO);
            // The VIVO tag and type 3 match what VivoPushAdapterReceiver sets on its main-process
            // path, so relayed clicks reach dispatch in the same form.
            originalPushMessage.setMessageType(3);
            PushMessageDispatcher.dispatch(context, originalPushMessage);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
        android.util.Log.d(TAG, "onReceiveRegId: " + regId);
        // A null id is dropped here, while the main-process path in VivoPushAdapterReceiver passes
        // regId on without this check.
        if (regId != null && SystemUtil.isMainProcess(context) && VivoPushRegister.isAlreadyRegister()) {
            Logger.d(TAG, "onReceiveRegId: " + regId);
            GPushCommand command = new GPushCommand();
            command.setResultCode(0);
            command.setCommandArguments(Collections.singletonList(regId));
            command.setPushChannel(PushChannel.VIVO);
            command.setCommandType(1);
            PushCommandDispatcher.dispatch(context, command);
        }
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        String type = intent.getStringExtra("type");
        if (type != null) {
            // The keys come from VivoPushAdapterReceiver's constants, so both classes must agree
            // on them. Any other type value matches no case and is ignored.
            switch (type) {
                case VivoPushAdapterReceiver.ON_RECEIVE_REG_ID:
                    onReceiveRegId(context, intent.getStringExtra(VivoPushAdapterReceiver.REG_ID));
                    break;
                case VivoPushAdapterReceiver.ON_NOTIFICATION_MESSAGE_CLICKED:
                    onNotificationMessageClicked(context,
                            (OriginalPushMessage) intent.getParcelableExtra(
                                    VivoPushAdapterReceiver.ORIGINAL_PUSH_MESSAGE));
                    break;
            }
        } else {
            android.util.Log.d(TAG, "type is null");
        }
    }
}
