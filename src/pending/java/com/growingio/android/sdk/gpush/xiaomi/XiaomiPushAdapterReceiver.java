/*
 * Receives Xiaomi MiPush callbacks and maps two of them into the SDK. A successful "register"
 * command result becomes a GPushCommand, and a clicked notification whose content parses into an
 * OriginalPushMessage goes to PushMessageDispatcher. Every other callback, and the failed register
 * and unparsed click cases, go through forwardMessage. forwardMessage rescans the manifest for
 * other receivers of the MiPush RECEIVE_MESSAGE action, caches new instances in mOtherReceivers,
 * and calls the matching method on each. A click that parses is not forwarded.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

public class XiaomiPushAdapterReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiPushAdapterReceiver";
    /**
     * Action used to query the app's own manifest for other MiPush receivers.
     */
    private static final String MIPUSH_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String XIAOMI_PUSH_ERROR_CODE_LINK = "https://dev.mi.com/console/doc/detail?pId=41#_2_1";

    /**
     * These names serve only as keys for the switch in forwardMessage, one per overridden
     * callback.
     */
    private static final String onReceiveMessage = "onReceiveMessage";
    private static final String onReceivePassThroughMessage = "onReceivePassThroughMessage";
    private static final String onNotificationMessageClicked = "onNotificationMessageClicked";
    private static final String onNotificationMessageArrived = "onNotificationMessageArrived";
    private static final String onReceiveRegisterResult = "onReceiveRegisterResult";
    private static final String onCommandResult = "onCommandResult";
    private static final String onRequirePermissions = "onRequirePermissions";

    /**
     * Keyed by class name so each other receiver class is created once per instance of this
     * receiver; entries are never removed.
     */
    private HashMap<String, PushMessageReceiver> mOtherReceivers = new HashMap<>();

    /**
     * Skips this class and names already cached, loads each remaining class, and keeps it only if
     * it extends PushMessageReceiver. Any exception propagates, which stops the scan of later
     * names but keeps receivers already added.
     */
    private void findOtherReceivers(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        //检查其它的 RECEIVE_MESSAGE 意图过滤器
        List<String> otherMiPushReceiverNames =
                SystemUtil.queryBroadcastReceiverClasses(context, MIPUSH_RECEIVE_MESSAGE, context.getPackageName());
        for (String name : otherMiPushReceiverNames) {
            // 排除自己
            if (!getClass().getName().equals(name) && mOtherReceivers.get(name) == null) {
                Class<?> clazz = Class.forName(name);
                if (PushMessageReceiver.class.isAssignableFrom(clazz)) {
                    // 是 Xiaomi 包下的 PushMessageReceiver 的子类
                    Logger.e(TAG, "Find other xiaomi push receiver: " + name);
                    // Uses the no-argument constructor; a class without an accessible one throws
                    // here and ends the scan.
                    mOtherReceivers.put(name, (PushMessageReceiver) clazz.newInstance());
                }
            }
        }
    }

    /**
     * The caller must pass in args[0] the type the event's case casts to. A scan failure returns
     * before any forwarding, even to receivers cached earlier.
     */
    private void forwardMessage(Context context, String event, Object... args) {
        try {
            findOtherReceivers(context);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return;
        }
        for (PushMessageReceiver receiver : mOtherReceivers.values()) {
            // An event name with no case matches default and forwards nothing.
            switch (event) {
                case onCommandResult:
                    receiver.onCommandResult(context, (MiPushCommandMessage) args[0]);
                    break;
                case onNotificationMessageArrived:
                    receiver.onNotificationMessageArrived(context, (MiPushMessage) args[0]);
                    break;
                case onNotificationMessageClicked:
                    receiver.onNotificationMessageClicked(context, (MiPushMessage) args[0]);
                    break;
                case onReceiveMessage:
                    receiver.onReceiveMessage(context, (MiPushMessage) args[0]);
                    break;
                case onReceivePassThroughMessage:
                    receiver.onReceivePassThroughMessage(context, (MiPushMessage) args[0]);
                    break;
                case onReceiveRegisterResult:
                    receiver.onReceiveRegisterResult(context, (MiPushCommandMessage) args[0]);
                    break;
                case onRequirePermissions:
                    // The String[] arrives as args[0] because onRequirePermissions wraps it in an
                    // Object[], so varargs does not spread it into separate arguments.
                    receiver.onRequirePermissions(context, (String[]) args[0]);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.d(TAG, "onCommandResult: " + miPushCommandMessage.toString());

        // Only the "register" command is turned into an SDK dispatch; other commands are only
        // forwarded.
        if ("register".equals(miPushCommandMessage.getCommand())) {
            // A result code of 0 means success. The long code is cast to int for GPushCommand, and
            // command type 1 matches the vivo register dispatch.
            if (miPushCommandMessage.getResultCode() == 0L) {
                GPushCommand pushCommand = new GPushCommand();
                pushCommand.setCommandType(1);
                pushCommand.setResultCode((int) miPushCommandMessage.getResultCode());
                pushCommand.setCommandArguments(miPushCommandMessage.getCommandArguments());
                pushCommand.setPushChannel(PushChannel.XIAOMI);
                PushCommandDispatcher.dispatch(context, pushCommand);
            } else {
                PushCommandDispatcher.dispatchRegisterFailed(context, PushChannel.XIAOMI);
                Logger.e(TAG, "Xiaomi push register ERROR! code is " + miPushCommandMessage.getResultCode() +
                        ". You can see " + XIAOMI_PUSH_ERROR_CODE_LINK);
            }
        }
        // Runs for every command and for both register outcomes.
        forwardMessage(context, onCommandResult, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Arrival is logged and forwarded to other receivers.
        Logger.d(TAG, "onNotificationMessageArrived: " + miPushMessage.toString());
        forwardMessage(context, onNotificationMessageArrived, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onNotificationMessageClicked: " + miPushMessage.toString());
        String content = miPushMessage.getContent();
        // Empty content, or content that does not parse as an OriginalPushMessage, is forwarded to
        // other receivers instead of the SDK.
        if (TextUtils.isEmpty(content)) {
            Logger.e(TAG, "onNotificationMessageClicked: MiPushMessage Content is NULL!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }
        OriginalPushMessage message = OriginalPushMessage.fromJson(content);
        if (message == null) {
            Logger.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }

        message.setPushChannel(PushChannel.XIAOMI);
        // Marked as message type 3 on the XIAOMI channel; this path returns without forwarding.
        message.setMessageType(3);
        PushMessageDispatcher.dispatch(context, message);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        // Not logged or handled here; only forwarded.
        forwardMessage(context, onReceiveMessage, miPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onReceivePassThroughMessage: " + miPushMessage.toString());
        forwardMessage(context, onReceivePassThroughMessage, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        forwardMessage(context, onReceiveRegisterResult, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // Explicitly wrapped so forwardMessage receives the whole array as its single argument.
        forwardMessage(context, onRequirePermissions, new Object[]{permissions});
    }

}
