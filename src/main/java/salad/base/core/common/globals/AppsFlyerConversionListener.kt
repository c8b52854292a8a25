/*
 * Receives AppsFlyer's attribution and conversion callbacks and only writes each one to the debug
 * log under the tag "AppsFlyer"; nothing is stored or passed on.
 */
package salad.base.core.common.globals

import com.appsflyer.AppsFlyerConversionListener as ConversionListener
import e.a.a.a.log.AppLog

/**
 * AppsFlyer 归因回调，只记录日志。
 */
class AppsFlyerConversionListener : ConversionListener {
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // The map goes through a string template, so a null map is logged as the text "null"
        // rather than throwing.
        AppLog.debug("AppsFlyer", "onConversionDataSuccess $conversionData")
    }

    override fun onConversionDataFail(error: String?) {
        AppLog.debug("AppsFlyer", "onConversionDataFail $error")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        AppLog.debug("AppsFlyer", "onAppOpenAttribution $attributionData")
    }

    override fun onAttributionFailure(error: String?) {
        AppLog.debug("AppsFlyer", "onAttributionFailure $error")
    }
}
