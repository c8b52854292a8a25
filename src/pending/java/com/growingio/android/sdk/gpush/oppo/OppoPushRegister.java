/*
 * Registers the app with the OPPO push service and reports the outcome to the shared push core.
 * registerPush prepares the shared e_2 instance, checks the process and the credentials, and sends
 * one statistic intent. It then stores the key, the secret and an anonymous callback on that
 * instance and issues request 12289. That callback later creates or deletes the notification
 * channel and dispatches register, failure or unregister commands. unregisterPush reuses the same
 * instance and callback, so it only acts once registerPush has stored mContext.
 */
package com.growingio.android.sdk.gpush.oppo;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import e.m.b.b.p0;
import e.n.a.a.a_2;
import e.n.a.a.b;
import e.n.a.e_2;
import e.n.b.a.b.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class OppoPushRegister extends BasePushRegister {
    private static final String TAG = "OppoPushRegister";
    private static final String CHANNEL_NAME = "标准推送消息";
    private static final String CHANNEL_DESCRIPTION = "标准推送消息";
    private static final String CHANNEL_ID = "GPUSH_CHANNEL_ID";
    private static final String OPPO_PUSH_ERROR_CODE_LINK = "https://open.oppomobile.com/wiki/doc#id=10196";
    private static final String GROUP_ID = "GPUSH_GROUP_ID";
    private static final String GROUP_NAME = "推送消息";
    /**
     * Set on each registerPush call; null means registration never started, which unregisterPush
     * uses as its guard.
     */
    private Context mContext;

    /**
     * Builds one group and one channel under fixed ids, creating the group first because the
     * channel names it through setGroup. The ids stay the same on every successful register, so
     * the system updates the existing group and channel instead of adding duplicates. The
     * annotation only silences lint; callers check SDK_INT >= O themselves.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationChannelGroup group = new NotificationChannelGroup(GROUP_ID,
                GROUP_NAME);
        notificationManager.createNotificationChannelGroup(group);
        NotificationChannel notificationChannel =
                new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(CHANNEL_DESCRIPTION);
        notificationChannel.setGroup(GROUP_ID);
        notificationManager.createNotificationChannel(notificationChannel);

    }

    /**
     * Removes what createChannel made, by the same fixed ids; it is called only after a successful
     * unregister result on O or later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void deleteChannel(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannelGroup(GROUP_ID);
        notificationManager.deleteNotificationChannel(CHANNEL_ID);
    }

    @Override
    public void registerPush(final Context context) {
        mContext = context;
        // unregisterPush reads the same e_2 instance again, so fields set on it here carry over
        // between the two calls.
        e_2 pushService = e_2.a_2.a;
        // Chained assignment: it stores the application context on the instance and keeps a local
        // copy for the a_2 task.
        Context appContext = pushService.b = context.getApplicationContext();
        b initHelper = new b();
        // The a_2 task is queued only on O or later; on older releases it is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            a_2 initTask = new a_2(initHelper, appContext);
            e.n.a.g.b.a.execute(initTask);
        }
        // These three static flags on e.n.a.g.a_2 are cleared on every call, before the process
        // check.
        e.n.a.g.a_2.c = false;
        e.n.a.g.a_2.a = false;
        e.n.a.g.a_2.b = false;
        // Registration goes on only in the main process and when pushService.f() returns true.
        // Otherwise a failure is dispatched at once and nothing else is set up.
        if (SystemUtil.isMainProcess(context) && pushService.f()) {
            // mAppId, mAppKey and mAppSecret come from BasePushRegister. If any of them is empty
            // the call throws instead of failing quietly, and the message names the meta-data keys
            // to add.
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
                throw new IllegalArgumentException(
                        "Please check your project has GPUSH_OPPO_APP_ID and GPUSH_OPPO_APP_KEY and GPUSH_OPPO_APP_SECRET meta-data flag");
            }
            // These local copies are the values written onto the e_2 instance further down.
            Context registerContext = mContext;
            String appKey = mAppKey;
            String appSecret = mAppSecret;
            // This callback is stored on the e_2 instance as h and receives the results of both
            // register and unregister requests.
            e.n.b.a.a.a_2 callback = new e.n.b.a.a.a_2() {
                @Override
                public void onRegister(final int code, final String msg) {
                    // Code 0 means success, and msg then carries the registration id, sent on as
                    // the only argument of command type 1 with result 0. Any other code, including
                    // the -2 used below, dispatches a register failure and logs the code and msg.
                    if (code == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Uses the context passed to registerPush rather than mContext; both
                            // point to the same object unless registerPush is called again.
                            createChannel(context);
                        }
                        Logger.d(TAG, "Registration_ID: " + msg);
                        GPushCommand command = new GPushCommand();
                        command.setResultCode(0);
                        command.setCommandArguments(Collections.singletonList(msg));
                        command.setPushChannel(PushChannel.OPPO);
                        command.setCommandType(1);
                        PushCommandDispatcher.dispatch(mContext, command);
                    } else {
                        PushCommandDispatcher.dispatchRegisterFailed(mContext, PushChannel.OPPO);
                        Logger.d(TAG,
                                "register failed, code = " + code + ", msg=" + msg + ". You can see "
                                        + OPPO_PUSH_ERROR_CODE_LINK);
                    }
                }

                @Override
                public void onUnRegister(final int result) {
                    // Only result 0 deletes the channel and dispatches the unregister command; the
                    // -2 from unregisterPush's fallback only logs.
                    if (result == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            deleteChannel(context);
                        }
                        PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.OPPO);
                    } else {
                        Logger.d(TAG, "unRegister failed, code = " + result);
                    }
                }

                // The status callbacks are left empty, so no status result is acted on here.
                @Override
                public void onGetPushStatus(final int code, final int status) {
                }

                @Override
                public void onSetPushTime(final int code, final String result) {
                }

                @Override
                public void onGetNotificationStatus(final int code, final int status) {
                }
            };
            // registerContext is mContext, which was just set from context.
            if (registerContext != null) {
                // report the register event to the push service before registering
                c registerStat = new c(registerContext.getPackageName(), "push_register", null);
                // Exactly one "push_register" entry is built, so the list has size 1 and the
                // report goes out whenever p0.g(registerContext) returns true.
                LinkedList<c> statList = new LinkedList<>();
                statList.add(registerStat);
                LinkedList<c> reportList = new LinkedList<>();
                reportList.addAll(statList);
                e.n.a.g.a_2.a("isSupportStatisticByMcs:" + p0.g(registerContext) + ",list size:"
                        + reportList.size());
                if (reportList.size() > 0 && p0.g(registerContext)) {
                    try {
                        // The statistic is sent as a service start to the action and package
                        // returned by pushService.e() and d(). It carries type 12291, the count
                        // and the entry names from item.a(). Any exception is only logged, so
                        // registration still goes on.
                        Intent intent = new Intent();
                        intent.setAction(pushService.e());
                        intent.setPackage(pushService.d());
                        intent.putExtra("appPackage", registerContext.getPackageName());
                        intent.putExtra("type", 12291);
                        intent.putExtra("count", reportList.size());
                        ArrayList<String> statNames = new ArrayList<>();
                        for (c item : reportList) {
                            statNames.add(item.a());
                        }
                        intent.putStringArrayListExtra("list", statNames);
                        registerContext.startService(intent);
                    } catch (Exception exception) {
                        e.n.a.g.a_2.b("statisticMessage--Exception" + exception.getMessage());
                    }
                }
                // f() is checked again. When it returns true, the key, secret, application context
                // and callback are stored on the instance before request 12289 is issued, so that
                // results can reach the callback. The return skips the failure call below.
                if (pushService.f()) {
                    pushService.e_4 = appKey;
                    pushService.f = appSecret;
                    pushService.b = registerContext.getApplicationContext();
                    pushService.h = callback;
                    pushService.c(12289, null);
                    return;
                }
            }
            // Reached when f() returns false on this second check. The -2 takes the callback's
            // failure branch: onRegister(-2, null) dispatches register failed and logs "code = -2,
            // msg=null".
            callback.onRegister(-2, null);

        } else {
            PushCommandDispatcher.dispatchRegisterFailed(mContext, PushChannel.OPPO);
            Logger.e(TAG, "not in main thead or not support oppo push");
        }

    }

    @Override
    public void unregisterPush() {
        // If registerPush has not run yet there is nothing to undo, so the call is ignored.
        if (mContext == null) return;
        e_2 pushService = e_2.a_2.a;
        // registerPush sets b. When b is present, request 12290 is issued; otherwise the stored
        // callback, if there is one, gets -2, which only logs a failed unregister.
        if (pushService.b != null) {
            pushService.c(12290, null);
        } else {
            e.n.b.a.a.a_2 callback = pushService.h;
            if (callback != null) { callback.onUnRegister(-2); }
        }
    }
}
