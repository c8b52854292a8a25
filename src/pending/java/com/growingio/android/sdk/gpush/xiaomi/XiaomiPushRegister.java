/*
 * Starts MiPush registration with mAppId and mAppKey from BasePushRegister, only in the main
 * process, and routes MiPush SDK logging into the SDK Logger. The registration result arrives
 * later in XiaomiPushAdapterReceiver.onCommandResult. unregisterPush depends on the context stored
 * by an earlier registerPush.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushRegister extends BasePushRegister {
    private static final String TAG = "XiaomiPushRegister";

    private Context mContext;

    @Override
    public void registerPush(Context context) {
        // Stored as passed, not as the application context, for use by unregisterPush.
        mContext = context;
        if (SystemUtil.isMainProcess(context)) {
            // The missing id or key check throws only in the main process; other processes skip
            // registration without error.
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Please check your project has GPUSH_XIAOMI_APP_ID and " +
                        "GPUSH_XIAOMI_APP_KEY meta-data flag");
            } else {
                MiPushClient.registerPush(context, mAppId, mAppKey);
            }
        }
        // Installed in every process, after the registration call; messages with a Throwable go to
        // Logger.e, the rest to Logger.d, and tags are ignored.
        com.xiaomi.mipush.sdk.Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.e(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Logger.d(TAG, content);
            }
        });
    }

    @Override
    public void unregisterPush() {
        // Does nothing if registerPush never ran.
        if (null == mContext) {
            return;
        }
        MiPushClient.unregisterPush(mContext);
        // Dispatched right after the unregister request, without waiting for a MiPush result.
        PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.XIAOMI);
    }
}
