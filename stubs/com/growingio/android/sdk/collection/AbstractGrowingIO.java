// Stand-in for GrowingIO 2.x's tracker API (com.growingio.android.sdk.collection.AbstractGrowingIO), an
// analytics service that cannot be reached here. Only the members the app calls; events are written to the
// Android log instead of being sent.
package com.growingio.android.sdk.collection;

import android.util.Log;

import org.json.JSONObject;

public class AbstractGrowingIO {
    static AbstractGrowingIO instance = new GrowingIO();

    public static AbstractGrowingIO getInstance() {
        return instance;
    }

    public void track(String eventId, JSONObject variable) {
        Log.d("GrowingIO", "track " + eventId + " " + variable);
    }

    /**
     * The visitor variables are dropped here; the GrowingIO SDK attaches them to the visitor.
     */
    public void setVisitor(JSONObject visitorVariable) {
    }

    public void clearUserId() {
    }

    public String getVisitUserId() {
        return "";
    }
}
