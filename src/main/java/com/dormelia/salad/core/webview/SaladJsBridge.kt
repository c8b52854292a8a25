/*
 * Gives page JavaScript, under the object name JS_OBJECT_NAME, a call that reports a template
 * action with the URI's last path segment as content id, then hands the URI to the router.
 */
package com.dormelia.salad.core.webview

import android.net.Uri
import android.webkit.JavascriptInterface
import e.a.a.a.log.AppLog
import e.a.a.a.navigation.UriRouter
import advance.statistic.AdvanceStatistic

class SaladJsBridge {

    /**
     * the template detail page
     */
    @JavascriptInterface
    fun gotoTemplateDetail(goto: String) {
        AppLog.debug(TAG, "gotoTemplateDetail: $goto")
        try {
            val uri = Uri.parse(goto)
            // A URI with no last path segment is dropped: nothing is reported or routed.
            val contentId = uri.lastPathSegment ?: return
            AdvanceStatistic.reportElementAction(
                "H5_template_make",
                mapOf("content_id" to contentId)
            )
            UriRouter.route(goto)
        } catch (e: Exception) {
            AppLog.error(TAG, "gotoTemplateDetail", e)
        }
    }

    companion object {
        private const val TAG = "SaladJSBridge"
        const val JS_OBJECT_NAME = "SaladAndroid"
    }
}
