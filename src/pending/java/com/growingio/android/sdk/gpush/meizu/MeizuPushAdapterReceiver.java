/*
 * Connects Meizu push SDK callbacks to the GrowingIO push dispatchers. A successful registration
 * becomes a command carrying the push id, and a clicked notification whose custom content parses
 * as an OriginalPushMessage is dispatched as a message. onReceive lets the superclass handle the
 * broadcast first, then passes it to forwardMessage. forwardMessage re-sends the intent to the
 * app's other receivers for the same action, except private messages carrying GrowingIO content.
 * The remaining callbacks do nothing.
 */
package com.growingio.android.sdk.gpush.meizu;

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
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeizuPushAdapterReceiver extends MzPushMessageReceiver {

    private static final String TAG = "MeizuPushAdapterReceiver";

    private static final String OPEN_FLYME = "http://open.flyme.cn";

    @Override
    public void onMessage(Context context, String s) {

    }

    private void forwardMessage(Context context, Intent intent) {
        // GrowingIO messages are kept here; everything else goes to the app's other receivers
        if ("com.meizu.flyme.push.intent.MESSAGE".equals(intent.getAction())
                && "private".equals(intent.getStringExtra("method"))) {
            MessageV3 mMessageV3 = intent.getParcelableExtra("pushMessage");
            if (mMessageV3 != null) {
                // The candidate payload is the web URL, else the "sk" parameter, else all
                // parameters as JSON. It counts as GrowingIO content only when it is non-empty and
                // OriginalPushMessage.fromJson returns non-null.
                String customContentString = selfDefineContentString(mMessageV3.getWebUrl(), mMessageV3.getParamsMap());
                if (!TextUtils.isEmpty(customContentString)
                        && OriginalPushMessage.fromJson(customContentString) != null) {
                    Logger.d(TAG, "This is GrowingIO push message");
                    return;
                }
            }
        }
        Logger.e(TAG, "forwardMessage action  = " + intent.getAction());
        // The lookup is limited to receivers declared in this app's own package that handle the
        // same action.
        List<String> classes = SystemUtil.queryBroadcastReceiverClasses(context, intent.getAction(), context.getPackageName());
        for (String clazz : classes) {
            // Skipping this class keeps the forwarded broadcast from being delivered back here and
            // forwarded again.
            if (!this.getClass().getName().equals(clazz)) {
                // The same intent object is retargeted on each pass, so each sendBroadcast is
                // aimed at exactly one named receiver class.
                intent.setPackage(context.getPackageName());
                intent.setClassName(context.getPackageName(), clazz);
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs before forwarding, so the SDK callbacks below fire first, including
        // for GrowingIO messages that are not forwarded.
        super.onReceive(context, intent);
        // Intents with a null or empty action are never forwarded.
        if (!TextUtils.isEmpty(intent.getAction())) {
            forwardMessage(context, intent);
        }
    }

    @Deprecated
    @Override
    public void onRegister(Context context, String s) {

    }

    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.d(TAG, "onRegisterStatus: registerStatus = " + registerStatus);
        // An empty push id counts as a failed registration. The early return ensures that no
        // success command is also dispatched.
        if (TextUtils.isEmpty(registerStatus.getPushId())) {
            PushCommandDispatcher.dispatchRegisterFailed(context, PushChannel.MEIZU);
            Logger.e(TAG, "Meizu push register ERROR! Token is NULL! You can see " + OPEN_FLYME);
            return;
        }

        GPushCommand command = new GPushCommand();
        command.setResultCode(0);
        // The push id is the only command argument.
        command.setCommandArguments(Collections.singletonList(registerStatus.getPushId()));
        command.setPushChannel(PushChannel.MEIZU);
        command.setCommandType(1);

        PushCommandDispatcher.dispatch(context, command);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        // The unregister command is dispatched whatever the status object reports.
        PushCommandDispatcher.dispatchUnregisterCommand(context, PushChannel.MEIZU);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Logger.d(TAG, "onNotificationClicked: mzPushMessage = " + mzPushMessage);
        String selfDefineContentString = mzPushMessage.getSelfDefineContentString();
        // A notification with no custom content cannot be a GrowingIO message, so it is not
        // dispatched.
        if (TextUtils.isEmpty(selfDefineContentString)) {
            Logger.e(TAG, "onNotificationClicked: SelfDefineContentString is NULL!");
            return;
        }

        OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(selfDefineContentString);
        // A null result means the content could not be read as an OriginalPushMessage, and nothing
        // is dispatched.
        if (originalPushMessage == null) {
            Logger.e(TAG, "onNotificationClicked: json to OriginalPushMessage ERROR!");
            return;
        }

        originalPushMessage.setPushChannel(PushChannel.MEIZU);
        originalPushMessage.setMessageType(3);

        PushMessageDispatcher.dispatch(context, originalPushMessage);
    }

    /**
     * The first non-empty source wins: webUrl, then paramsMap's "sk" entry, then the whole map
     * serialized as JSON. For example, an empty webUrl with params {"a":"1"} and no "sk" key
     * yields {"a":"1"}. The result is null only when webUrl is empty and paramsMap is null.
     */
    private static String selfDefineContentString(String webUrl, Map<String, String> paramsMap) {
        String targetString;
        if (!TextUtils.isEmpty(webUrl)) {
            targetString = webUrl;
        } else {
            if (paramsMap != null) {
                targetString = paramsMap.get("sk");
                if (TextUtils.isEmpty(targetString)) {
                    targetString = new JSONObject(paramsMap).toString();
                }
            } else {
                targetString = null;
            }
        }
        return targetString;
    }
}
