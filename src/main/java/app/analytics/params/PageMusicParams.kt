/*
 * Fills an analytics map with the shared sub-element id, the caller-given page and the music name;
 * page is written exactly as passed, even if empty.
 */
package app.analytics.params

import app.feature.music.model.MusicItem

class PageMusicParams(
    private val from: String,
    private val music: MusicItem,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
        params["page"] = from
        params["content_id"] = music.name
    }
}
