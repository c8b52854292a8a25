// Stand-in for MobTech's MobSDK entry point (com.mob.MobSDK), not served. Only the members the app calls;
// the privacy-policy grant is accepted locally.
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context context;

    private MobSDK() {
    }

    public static void init(Context ctx, String appKey, String appSecret) {
        // appKey and appSecret are ignored here, unlike the real MobSDK, which registers the app
        // with them.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
