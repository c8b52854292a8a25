package e.a.a.a.navigation

import android.content.ActivityNotFoundException
import android.net.Uri
import app.common.AppContextHolder
import app.common.MarketUtils
import e.a.a.a.log.AppLog
import e.j.a.a_2
import e.j.a.f
import e.j.a.k_2

/**
 * Dispatches a URI string: web links open in the in-app web page, "salad" links go to known pages
 * or apps, and any other scheme is dropped.
 */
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
            val routerRequest = k_2.a("salad://webPage") as a_2
            routerRequest.a("urlString", originUri)
            (routerRequest as f).b(AppContextHolder.getAppContext())
            return
        }
        if (uri.scheme != "salad") {
            AppLog.warn(TAG, "receive not salad scheme uri")
            return
        }
        var handleSuccess = false
        // Prefix checks run on the raw string, so these branches only match the exact lowercase
        // scheme and host spelling.
        if (originUri.startsWith("salad://templateDetailPage")) {
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val routerRequest = k_2.a("salad://templateDetailPage") as a_2
                routerRequest.a("templateId", lastPathSegment)
                (routerRequest as f).b(AppContextHolder.getAppContext())
                handleSuccess = true
            }
        } else if (originUri.startsWith("salad://album")) {
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val routerRequest = k_2.a("salad://album") as a_2
                routerRequest.a("salad://album", true)
                routerRequest.a("templateId", lastPathSegment)
                (routerRequest as f).b(AppContextHolder.getAppContext())
                handleSuccess = true
            }
        } else if (originUri.startsWith("salad://app")) {
            // Set before the checks so a found package counts as handled even when launching fails
            // or the market opens instead.
            handleSuccess = true
            val lastPathSegment = uri.lastPathSegment
            if (lastPathSegment != null) {
                val context = AppContextHolder.getAppContext()
                val intent = context.packageManager.getLaunchIntentForPackage(lastPathSegment)
                if (intent != null) {
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        AppLog.error(TAG, "open app failed", e)
                    }
                } else {
                    // No launch intent means the package is not installed or not launchable, so
                    // its market page is opened.
                    MarketUtils.openMarket(AppContextHolder.getAppContext(), lastPathSegment)
                }
            } else {
                // Without a package segment, this falls through to generic routing of the whole
                // URI.
                handleSuccess = false
            }
        }
        if (handleSuccess) {
            return
        }

        // Unmatched salad URIs, and matched ones lacking a last path segment, are routed as-is.
        val routerRequest = k_2.a(originUri)
        (routerRequest as f).b(AppContextHolder.getAppContext())
    }
}
