/*
 * Sends a URI string to a screen through the router, always using the application context. An http
 * or https URL opens the web page route with the URL as "urlString". A salad URI for template
 * detail, album or app gets its own handling. Any other salad URI, or one of those with no path
 * segment, goes to the router unchanged. An empty string does nothing, and any other scheme is
 * logged and ignored.
 */
package e.a.a.a.navigation

import android.content.ActivityNotFoundException
import android.net.Uri
import app.common.AppContextHolder
import app.common.MarketUtils
import e.a.a.a.log.AppLog
import com.chenenyu.router.Router

object UriRouter {

    private const val TAG = "SaladGoto"

    @JvmStatic
    fun route(originUri: String) {
        AppLog.debug(TAG, "go $originUri")
        if (originUri.isEmpty()) {
            return
        }
        val uri = Uri.parse(originUri)
        AppLog.debug(
            TAG,
            "Uri: $uri scheme:${uri.scheme} host:${uri.host} pathSchemes:${uri.pathSegments}"
        )
        if (uri.scheme == "http" || uri.scheme == "https") {
            AppLog.debug(TAG, "go to web: $originUri")
            val routerRequest = Router.build("salad://webPage")
            routerRequest.with("urlString", originUri)
            routerRequest.go(AppContextHolder.appContext)
            return
        }
        if (uri.scheme != "salad") {
            AppLog.warn(TAG, "receive not salad scheme uri")
            return
        }
        var handleSuccess = false
        if (originUri.startsWith("salad://templateDetailPage")) {
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val routerRequest = Router.build("salad://templateDetailPage")
                routerRequest.with("templateId", lastPathSegment)
                routerRequest.go(AppContextHolder.appContext)
                handleSuccess = true
            }
        } else if (originUri.startsWith("salad://album")) {
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val routerRequest = Router.build("salad://album")
                routerRequest.with("salad://album", true)
                routerRequest.with("templateId", lastPathSegment)
                routerRequest.go(AppContextHolder.appContext)
                handleSuccess = true
            }
        } else if (originUri.startsWith("salad://app")) {
            // This is set first, so an app URI with a last segment counts as handled whether the
            // launch works, fails or opens the market.
            handleSuccess = true
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val context = AppContextHolder.appContext
                val intent = context.packageManager.getLaunchIntentForPackage(lastPathSegment)
                if (intent != null) {
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        AppLog.error(TAG, "open app failed", e)
                    }
                } else {
                    // When the package has no launch intent, the market page for that package name
                    // is opened instead.
                    MarketUtils.openMarket(AppContextHolder.appContext, lastPathSegment)
                }
            } else {
                handleSuccess = false
            }
        }
        if (handleSuccess) {
            return
        }

        // This is the fallback: the whole original string is used as the route.
        val routerRequest = Router.build(originUri)
        routerRequest.go(AppContextHolder.appContext)
    }
}
