/*
 * Builds analytics events from string maps and sends them to the channels registered in
 * PayConfig.INSTANCE. Each report method fills a parameter map under a fixed event id and passes
 * it to dispatchEvent. dispatchEvent copies the map into PayOption pairs on the caller's thread.
 * Then, on one background thread, it launches every channel whose flag key is 0 or has bit 1 or 4
 * set. The executor has a single thread, so events reach the channels in the order they were
 * dispatched.
 */
package advance.statistic

import app.pay.config.PayConfig
import app.pay.config.PayOption
import e.a.a.a.log.AppLog
import java.util.concurrent.Executors

object AdvanceStatistic {

    /** Callers reach the object as AdvanceStatistic.instance (getInstance() from Java). */
    @JvmStatic
    val instance: AdvanceStatistic get() = this

    /**
     * Created lazily on the first dispatch, this one thread runs all channel launches in
     * submission order.
     */
    private val executor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * 高级功能--元素行为埋点
     */
    fun reportElementAction(elementId: String, map: Map<String, String>?) {
        // Copies the caller's map, so adding element_id never changes it. A null map gives just
        // element_id, and an element_id already in the map is overwritten.
        val param = map?.toMutableMap() ?: mutableMapOf()
        param["element_id"] = elementId
        dispatchEvent("advance_element_action", param)
    }

    /**
     * 高级功能--元素行为埋点
     */
    fun reportElementContents(elementId: String, contents: MutableMap<String, String>.() -> Unit) {
        val param = mutableMapOf<String, String>()
        param["element_id"] = elementId
        contents.invoke(param)
        dispatchEvent("advance_element_action", param)
    }

    /**
     * 上报埋点
     * @param map 参数
     */
    fun reportElementMap(map: Map<String, String>) {
        dispatchEvent("advance_element_action", map)
    }

    /**
     * 上报埋点
     */
    fun reportEvent(eventId: String, contents: (MutableMap<String, String>) -> Unit) {
        val param = mutableMapOf<String, String>()
        contents.invoke(param)
        dispatchEvent(eventId, param)
    }

    fun dispatchEvent(eventId: String, map: Map<String, String>) {
        // The pairs are built before the handoff, so later changes to map do not alter the sent
        // parameters, although the debug log still reads map itself.
        val params = ArrayList<PayOption>(map.size)
        for (entry in map) {
            params.add(PayOption(entry.key, entry.value))
        }
        executor.execute {
            val entries = params.toTypedArray()
            // 键为0的渠道接收全部事件，其余渠道按标志位筛选
            for (i in 0 until PayConfig.INSTANCE.state) {
                val flags = PayConfig.INSTANCE.channels.keyAt(i)
                // The mask 5 tests bits 1 and 4, so flags 4 passes and flags 2 is skipped.
                if (flags == 0 || (flags and 5) > 0) {
                    PayConfig.INSTANCE.channels.valueAt(i).launch(PayConfig.INSTANCE.context, eventId, *entries)
                }
            }
            AppLog.debug("SaladStatistic", "埋点： $eventId  $map")
        }
    }

    /**
     * 状态与设置埋点
     */
    fun reportStatusAndSetup(map: Map<String, String>) {
        dispatchEvent("status_and_setup", map)
    }

    /**
     * 页面展示埋点
     */
    fun reportViewShow(elementId: String, map: Map<String, String>?) {
        val param = map?.toMutableMap() ?: mutableMapOf()
        param["element_id"] = elementId
        dispatchEvent("View_Show", param)
    }

    fun reportViewShowMap(map: Map<String, String>) {
        dispatchEvent("View_Show", map)
    }

    /** Element ids of the reports. */
    object ElementName {
        const val TEMPLATE_PREPARE_DONE = "template_prepare_done"
    }
}
