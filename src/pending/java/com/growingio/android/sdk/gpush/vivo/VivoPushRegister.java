/*
 * Registers and unregisters the app with vivo push through PushClient and reports outcomes on the
 * VIVO channel through PushCommandDispatcher. registerPush sets a static flag and keeps the
 * application context. It dispatches failure when not in the main process or when the device lacks
 * support. Otherwise it dispatches any cached regId as a register result, then either hands
 * turning push on to GeTuiRemoteService when the Getui vivo receiver class is present, or calls
 * turnOnPush itself. unregisterPush follows the same split and uses the context stored by a prior
 * registerPush.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.common.utils.ClassExistHelper;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.Collections;

public class VivoPushRegister extends BasePushRegister {
    private static final String TAG = "VivoPushRegister";
    /**
     * Static, so it is shared by all instances; registerPush sets it, unregisterPush clears it,
     * and isAlreadyRegister reads it.
     */
    private static boolean mAlreadyRegister = false;

    private static final String VIVO_PUSH_ERROR_CODE_LINK = "https://dev.vivo.com.cn/documentCenter/doc/232";

    private Context mContext;

    public static boolean isAlreadyRegister() {
        return mAlreadyRegister;
    }

    @Override
    public void registerPush(Context context) {
        Log.d(TAG, "registerPush");
        // Set before the process and support check, so isAlreadyRegister returns true even when
        // the failure branch below runs.
        mAlreadyRegister = true;
        // Kept because the turnOnPush listener and unregisterPush use it after this call has
        // returned.
        mContext = context.getApplicationContext();
        PushClient pushClient = PushClient.getInstance(context);
        if (!SystemUtil.isMainProcess(context) || !pushClient.isSupport()) {
            PushCommandDispatcher.dispatchRegisterFailed(mContext, PushChannel.VIVO);
            Logger.e(TAG, "not in main thead or not support vivo push");
            return;
        }
        pushClient.initialize();
        String regId = pushClient.getRegId();
        if (!TextUtils.isEmpty(regId)) {
            Log.d(TAG, "regId maybe not changed");
            // 如果本地已经有regId，有可能regId不变，也有可能regId会变，先dispatch一下好了
            GPushCommand pushCommand = new GPushCommand();
            // Same shape as the Xiaomi success dispatch: command type 1, result code 0, and a
            // one-element argument list holding the regId.
            pushCommand.setResultCode(0);
            pushCommand.setCommandArguments(Collections.singletonList(regId));
            pushCommand.setPushChannel(PushChannel.VIVO);
            pushCommand.setCommandType(1);
            PushCommandDispatcher.dispatch(context, pushCommand);
        }
        // 如果集成个推，turnOnPush 的任务交给个推做
        if (ClassExistHelper.hasClass("com.igexin.sdk.VivoPushMessageReceiver")) {
            // In this branch the started service gets type "registerPush", and nothing here
            // dispatches a failure.
            Intent intent = new Intent(context, GeTuiRemoteService.class);
            intent.putExtra("type", "registerPush");
            context.startService(intent);
        } else {
            pushClient.initialize();
            pushClient.turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    Logger.d(TAG, "registerPush onStateChanged: " + i);
                    // States 0 and 1 count as success and dispatch nothing; any other code, for
                    // example 2, dispatches register failure.
                    if (i != 0 && i != 1) {
                        PushCommandDispatcher.dispatchRegisterFailed(mContext, PushChannel.VIVO);
                        Logger.d(TAG, "registerPush onStateChanged: " + i + ". You can see " + VIVO_PUSH_ERROR_CODE_LINK);
                    }
                }
            });
        }
    }

    @Override
    public void unregisterPush() {
        // Cleared first, whatever the outcome of the calls below.
        mAlreadyRegister = false;
        Logger.d(TAG, "unregisterPush");
        if (ClassExistHelper.hasClass("com.igexin.sdk.VivoPushMessageReceiver")) {
            // mContext is only assigned in registerPush, so registerPush must have run before
            // this.
            Intent intent = new Intent(mContext, GeTuiRemoteService.class);
            intent.putExtra("type", "unregisterPush");
            mContext.startService(intent);
            // In the Getui branch the unregister command is dispatched right after starting the
            // service, without waiting for a result.
            PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.VIVO);
        } else {
            PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    Logger.d(TAG, "unregisterPush onStateChanged: " + i);
                    // Dispatched for every state code, unlike the register listener, which checks
                    // the code.
                    PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.VIVO);
                }
            });
        }
    }

}
