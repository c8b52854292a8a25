// Stand-in for the Router library's com.chenenyu.router.IRouter (not served): one routing request
// built by Router.build; extras are collected with with() and the activity is started by go().
package com.chenenyu.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class IRouter {
    private static final String TAG = "Router";
    private final Uri uri;
    private final Bundle extras = new Bundle();

    IRouter(Uri uri) {
        this.uri = uri;
    }

    public IRouter with(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public IRouter with(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /**
     * Starts the activity directly: unlike the library's go(), no interceptors run and no route
     * callback hears of a failure, which only reaches the log.
     */
    public void go(Context context) {
        String className = Router.find(uri);
        if (className == null) {
            Log.w(TAG, "no route for " + uri);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "route " + uri + " failed", e);
        }
    }
}
