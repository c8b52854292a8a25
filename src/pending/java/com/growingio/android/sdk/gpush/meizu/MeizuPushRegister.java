/*
 * Registers and unregisters this app with Meizu's PushManager, using mAppId and mAppKey from
 * BasePushRegister. registerPush stores the context that unregisterPush later reuses.
 */
package com.growingio.android.sdk.gpush.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.meizu.cloud.pushsdk.PushManager;

public class MeizuPushRegister extends BasePushRegister {

    private Context mContext;

    @Override
    public void registerPush(Context context) {
        // The context is stored before validation, so a later unregisterPush still has it even if
        // this call throws.
        mContext = context;
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("Please check your project has GPUSH_MEIZU_APP_ID and "
                    + "GPUSH_MEIZU_APP_KEY meta-data flag");
        }
        PushManager.register(context, mAppId, mAppKey);
    }

    @Override
    public void unregisterPush() {
        // Calling unregister before any registerPush call does nothing.
        if (mContext == null) {
            return;
        }
        PushManager.unRegister(mContext, mAppId, mAppKey);
    }
}
