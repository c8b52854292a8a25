/*
 * Sends an output_abnormal statistic with the given action and the selected resolution as
 * content_id. Setting 1 maps to "720", 2 maps to "1080", and any other value maps to "480".
 */
package app.editor.export

import advance.statistic.AdvanceStatistic
import com.dormelia.salad.core.data.SaladSpCache

object ReportAbnormalOutput : (String) -> Unit {
    override fun invoke(action: String) {
        val channel = when (SaladSpCache.selectResolution2) {
            1 -> "720"
            2 -> "1080"
            else -> "480"
        }
        AdvanceStatistic.instance.reportElementAction(
            elementId = "output_abnormal",
            params = mapOf("content_id" to channel, "action" to action),
        )
    }
}
