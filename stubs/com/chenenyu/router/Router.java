// Stand-in for the Router library's com.chenenyu.router.Router (not served): opens the activity
// registered for a URI in the generated route table (apt/AppRouteTable).
package com.chenenyu.router;

import android.net.Uri;

import com.chenenyu.router.apt.AppRouteTable;

import java.util.HashMap;
import java.util.Map;

public final class Router {
    private static Map<String, String> routes;

    private Router() {
    }

    public static IRouter build(String path) {
        return new IRouter(Uri.parse(path == null ? "" : path));
    }

    /** The activity class name for the URI: scheme://host/path, without query and trailing slash. */
    static synchronized String find(Uri uri) {
        if (routes == null) {
            routes = new HashMap<>();
            AppRouteTable.handle(routes);
        }
        String key = uri.buildUpon().query(null).fragment(null).build().toString();
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return routes.get(key);
    }
}
