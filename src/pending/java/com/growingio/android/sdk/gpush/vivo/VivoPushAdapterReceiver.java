/*
 * Receives vivo push callbacks and routes them by process. In the main process, once
 * VivoPushRegister reports it is registered, a click becomes an OriginalPushMessage dispatch and a
 * registration id becomes a success command. In other processes the parsed data is rebroadcast
 * inside the package under COMPATIBLE_ACTION for CompatibleReceiver. Every handled callback is
 * then passed on to any other receivers that the app declares for the vivo receive action.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.BasePushMessageReceiver;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Collections;
import java.util.HashMap;

public class VivoPushAdapterReceiver extends OpenClientPushMessageReceiver {
    /**
     * Extra keys and type values shared with CompatibleReceiver, which reads the relay broadcast
     * with them.
     */
    public static final String RECEIVER_TYPE = "type";
    public static final String ON_NOTIFICATION_MESSAGE_CLICKED = "onNotificationMessageClicked";
    public static final String ON_RECEIVE_REG_ID = "onReceiveRegId";
    public static final String REG_ID = "RegId";
    public static final String ORIGINAL_PUSH_MESSAGE = "OriginalPushMessage";
    private static final String TAG = "VivoPushAdapterReceiver";
    private static final String COMPATIBLE_ACTION = "com.growingio.android.sdk.gpush.vivo.RECEIVE";
    private static final String VIVO_RECEIVE_ACTION = "com.vivo.pushclient.action.RECEIVE";
    /**
     * Caches other receivers by class name and fills lazily. Entries last for the life of this
     * instance, so each class is created at most once per instance.
     */
    private HashMap<String, BasePushMessageReceiver> mOtherReceivers = new HashMap<>();

    /**
     * Loads each class returned for the vivo receive action in this package, skipping this class
     * and names already cached. Only BasePushMessageReceiver subtypes are kept, each created
     * through its no-argument constructor. A missing class or a failed construction throws out of
     * the loop.
     */
    private void findOtherReceivers(final Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        for (String receiverName : SystemUtil.queryBroadcastReceiverClasses(context, VIVO_RECEIVE_ACTION, context.getPackageName())) {
            if (!getClass().getName().equals(receiverName) && mOtherReceivers.get(receiverName) == null) {
                Class<?> receiverClass = Class.forName(receiverName);
                if (BasePushMessageReceiver.class.isAssignableFrom(receiverClass)) {
                    Logger.e(TAG, "Find other vivo push receiver: " + receiverName);
                    mOtherReceivers.put(receiverName, (BasePushMessageReceiver) receiverClass.newInstance());
                }
            }
        }
    }

    private void forwardMessage(Context context, String methodName, Object... params) {
        try {
            // Discovery runs before every forward; if it throws, nothing is forwarded, not even
            // receivers cached earlier.
            findOtherReceivers(context);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return;
        }
        for (BasePushMessageReceiver receiver : mOtherReceivers.values()) {
            // params[0] is cast to the type each method needs; an unknown method name forwards
            // nothing.
            switch (methodName) {
                case ON_NOTIFICATION_MESSAGE_CLICKED:
                    receiver.onNotificationMessageClicked(context, (UPSNotificationMessage) params[0]);
                    break;
                case ON_RECEIVE_REG_ID:
                    receiver.onReceiveRegId(context, (String) params[0]);
                    break;
                default:
                    break;
            }

        }
    }

    @Override public void onNotificationMessageClicked(final Context context,
                                                       final UPSNotificationMessage upsNotificationMessage) {
        android.util.Log.d(TAG, "onNotificationMessageClicked: upsNotificationMessage");
        // In the main process before registration, nothing is dispatched, but the event is still
        // forwarded at the end.
        if (SystemUtil.isMainProcess(context)) {
            if (VivoPushRegister.isAlreadyRegister()) {
                Logger.d(TAG, "onNotificationMessageClicked: " + upsNotificationMessage.toString());
                String msgContent = upsNotificationMessage.getSkipContent();
                if (TextUtils.isEmpty(msgContent)) {
                    Logger.e(TAG, "onNotificationMessageClicked: upsNotificationMessage Content is NULL!");
                    // On the empty and bad-JSON paths, forwarding happens here and the method
                    // returns, so each path forwards exactly once.
                    forwardMessage(context, "onNotificationMessageClicked", upsNotificationMessage);
                    return;
                }
                OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(msgContent);
                if (originalPushMessage == null) {
                    Logger.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");
                    forwardMessage(context, "onNotificationMessageClicked", upsNotificationMessage);
                    return;
                }
                originalPushMessage.setPushChannel(PushChannel.VIVO);
                originalPushMessage.setMessageType(3);
                PushMessageDispatcher.dispatch(context, originalPushMessage);
            }
        } else {
            // In another process the registration check is skipped. The message is parsed the same
            // way and sent as a broadcast limited to this package.
            android.util.Log.d(TAG, "onNotificationMessageClicked: " + upsNotificationMessage.toString());
            String msgContent = upsNotificationMessage.getSkipContent();
            if (TextUtils.isEmpty(msgContent)) {
                android.util.Log.e(TAG, "onNotificationMessageClicked: upsNotificationMessage Content is NULL!");
                forwardMessage(context, "onNotificationMessageClicked", upsNotificationMessage);
                return;
            }
            OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(msgContent);
            if (originalPushMessage == null) {
                android.util.Log.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");
                forwardMessage(context, "onNotificationMessageClicked", upsNotificationMessage);
                return;
            }
            Intent intent = new Intent(COMPATIBLE_ACTION);
            // setPackage keeps the relay inside the app, where CompatibleReceiver picks it up in
            // the main process.
            intent.setPackage(context.getPackageName());
            intent.putExtra(RECEIVER_TYPE, ON_NOTIFICATION_MESSAGE_CLICKED);
            intent.putExtra(ORIGINAL_PUSH_MESSAGE, originalPushMessage);
            context.sendBroadcast(intent);
        }
        // Reached after a dispatch, after a relay, or in a main process that is not registered
        // yet.
        forwardMessage(context, "onNotificationMessageClicked", upsNotificationMessage); // 兼容其他集成了VivoPush推送的SDK的情况
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        android.util.Log.d(TAG, "onReceiveRegId: " + regId);
        // In the main process, a registration id becomes command type 1 with result 0 and the id
        // as its only argument.
        if (SystemUtil.isMainProcess(context)) {
            if (VivoPushRegister.isAlreadyRegister()) {
                Logger.d(TAG, "onReceiveRegId: " + regId);
                GPushCommand command = new GPushCommand();
                command.setResultCode(0);
                command.setCommandArguments(Collections.singletonList(regId));
                command.setPushChannel(PushChannel.VIVO);
                command.setCommandType(1);
                PushCommandDispatcher.dispatch(context, command);
            }
        } else {
            // Other processes relay the id under ON_RECEIVE_REG_ID so that CompatibleReceiver can
            // dispatch it from the main process.
            Intent intent = new Intent(COMPATIBLE_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(RECEIVER_TYPE, ON_RECEIVE_REG_ID);
            intent.putExtra(REG_ID, regId);
            context.sendBroadcast(intent);
        }
        forwardMessage(context, ON_RECEIVE_REG_ID, regId); // 兼容其他集成了VivoPush推送的SDK的情况
    }
}
