/*
 * Describes operation settings read from JSON: popup entries, an update setting and a ts string.
 * Each has a default, so a key missing from the JSON keeps its default, and PopupConfig checks its
 * time range against the current clock.
 */
package com.dormelia.salad.core.modle

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
@Keep
data class OperationConfig(
    val popupConfig: List<PopupConfig> = listOf(),
    val updateConfig: UpdateConfig = UpdateConfig(),
    val ts: String = "wEhsefVR1RSTctDTMY/DZDWLRylBibcdB3SkH6MiG2Q4jiM+eiTq1gWdDT1x70tU",
): Serializable {

    companion object {
        /**
         * 礼包分类
         */
        const val TYPE_GIFT = "gift"

        /**
         * 运营分类
         */
        const val TYPE_OPERATE = "normal"

    }

    @JsonClass(generateAdapter = true)
    @Keep
    data class PopupConfig(
        val availableTimeRange: List<Long> = listOf(),
        val id: String = "",
        val pagePath: String = "",
        val type: String = "",
        val updateTime: Long = 0,
        val url: String = ""
    ): Serializable {

        /**
         * 是否在显示时间范围内
         */
        fun inShowTime(): Boolean {
            // Only the first and last elements are used. An empty list gives 0 and 0, and a single
            // element makes start equal to end, so both cases return false.
            val start = availableTimeRange.firstOrNull() ?: 0L
            val end = availableTimeRange.lastOrNull() ?: 0L
            val time = System.currentTimeMillis()
            // The end is exclusive: with the range [100, 200], a time of 150 passes and a time of
            // 200 fails.
            return start <= time && end > time
        }
    }

    @JsonClass(generateAdapter = true)
    @Keep
    data class UpdateConfig(
        val isUpdate: Boolean = false,
        val url: String = ""
    ) : Serializable

}
