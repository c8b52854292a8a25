/*
 * Writes the same three keys as MusicStyleFallbackParams: shared sub-element id, style id as page,
 * and music name as content id.
 */
package app.analytics.params

import app.feature.music.model.MusicItem
import com.dormelia.salad.core.modle.MusicStyle

class MusicStyleParams(
    private val style: MusicStyle,
    private val music: MusicItem,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
        // An empty style id is replaced by a fixed label before being written.
        params["page"] = style.id.ifEmpty {
            "推荐"
        }
        params["content_id"] = music.name
    }
}
