package app.share

import android.net.Uri
import advance.statistic.AdvanceStatistic
import java.io.Serializable

/**
 * Every field has a default, so VideoShareInfo() builds an empty instance. Serializable lets it
 * pass through a Bundle; videoUri, which is not serializable, is left out there and comes back null.
 */
class VideoShareInfo(

    val title: String = "",

    val content: String = "",

    /**
     * 分享的视频
     */
    val videoPath: String? = null,

    @Transient val videoUri: Uri? = null,

    /**
     * 统计
     */
    val projectId: String = "",

    /**
     * 统计
     */
    val templateId: String = "",

    ): Serializable {
    /** Reports a share result under [elementId] for this video's project and template. */
    fun report(elementId: String, action: String) {
        AdvanceStatistic.reportElementAction(elementId,
            mapOf("action" to action, "sub_element_id" to projectId, "content_id" to templateId))
    }
}
