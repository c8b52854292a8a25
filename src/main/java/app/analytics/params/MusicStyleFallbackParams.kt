/*
 * Fills an analytics map with the shared sub-element id, the music style id as page and the music
 * item name as content id.
 */
package app.analytics.params

import app.feature.music.model.MusicItem
import com.dormelia.salad.core.modle.MusicStyle

class MusicStyleFallbackParams(
    private val style: MusicStyle,
    private val music: MusicItem,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
        // An empty style id falls back to a fixed label, so page is never empty.
        params["page"] = style.id.ifEmpty {
            "推荐"
        }
        params["content_id"] = music.name
    }
}
