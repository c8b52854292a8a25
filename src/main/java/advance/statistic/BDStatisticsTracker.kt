/*
 * Joins the event's parameters into one comma-separated key=value string and sends it with the
 * event name to BDStatistics.onEvent. For example, (a,1),(b,null) gives "a=1,b=", and no
 * parameters give an empty string.
 */
package advance.statistic

import android.content.Context
import app.pay.config.NoopPayChannel
import app.pay.config.PayOption
import us.renbenix.bigdata.BDStatistics

class BDStatisticsTracker : NoopPayChannel() {

    override fun launch(context: Context?, event: String?, vararg params: PayOption) {
        val value = StringBuilder()
        var i = 0
        while (i < params.size) {
            val option = params[i]
            value.append(option.key).append("=").append(option.value ?: "")
            if (i < params.size - 1) {
                value.append(",")
            }
            i++
        }
        BDStatistics.onEvent(event, value.toString())
    }
}
