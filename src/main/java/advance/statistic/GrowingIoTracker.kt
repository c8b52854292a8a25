/*
 * Sends an event to GrowingIO by copying each parameter into a JSONObject and calling track. Any
 * exception from building or tracking is logged and swallowed, so it never reaches the dispatch
 * loop.
 */
package advance.statistic

import android.content.Context
import app.pay.config.NoopPayChannel
import app.pay.config.PayOption
import com.growingio.android.sdk.collection.AbstractGrowingIO
import e.a.a.a.log.AppLog
import org.json.JSONObject

class GrowingIoTracker : NoopPayChannel() {

    override fun launch(context: Context?, event: String?, vararg params: PayOption) {
        try {
            val json = JSONObject()
            for (param in params) {
                // A repeated key keeps its last value.
                json.put(param.key, param.value)
            }
            AbstractGrowingIO.getInstance().track(event, json)
        } catch (e: Exception) {
            AppLog.error("SaladStatistic", "track to gio", e)
        }
    }
}
