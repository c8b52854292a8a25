/*
 * A started service that drives the vivo PushClient on request, with the "type" extra choosing
 * whether to turn push on or off. It never binds and only logs the listener state, so callers
 * learn the results elsewhere.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.common.log.Logger;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class GeTuiRemoteService extends Service {
    /**
     * The string values callers put under TYPE to pick an action; any other value is ignored.
     */
    public static final String REGISTER_PUSH = "registerPush";
    public static final String UNREGISTER_PUSH = "unregisterPush";
    public static final String TYPE = "type";
    public static final String TAG = "GeTuiRemoteService";

    @Nullable @Override public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts a sticky service, so the extra is read
        // only from a non-null intent.
        String type = intent == null ? null : intent.getStringExtra(TYPE);
        if (type != null) {
            switch (type) {
                case REGISTER_PUSH:
                    PushClient pushClient = PushClient.getInstance(this);
                    // Register initializes the client and turns push on only when the client
                    // reports support; otherwise it logs and does nothing.
                    boolean isSupport = pushClient.isSupport();
                    if (isSupport) {
                        pushClient.initialize();
                        pushClient.turnOnPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int state) {
                                Logger.d(TAG, "remote service: registerPush onStateChanged: " + state);
                            }
                        });
                    } else {
                        android.util.Log.e(TAG, "remote service: not support vivo push");
                    }
                    break;
                case UNREGISTER_PUSH:
                    // Unregister calls turnOffPush without the support check and without
                    // initialize.
                    pushClient = PushClient.getInstance(this);
                    pushClient.turnOffPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            Logger.d(TAG, "remote service: unregisterPush onStateChanged: " + state);
                        }
                    });
                    break;
            }
        }
        // The superclass's return value sets the restart policy after each start request.
        return super.onStartCommand(intent, flags, startId);
    }
}
