/*
 * Fills analytics keys for the template edit page's warehouse action, with a content id that
 * depends on the tab.
 */
package app.analytics.params

class TemplateWarehouseParams(
    private val tab: EditTab,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
        params["page"] = "template_edit_page"
        // Only the music tab writes content_id; other tabs leave any existing value in the map
        // untouched.
        if (tab == EditTab.MUSICS) {
            params["content_id"] = EventKeys.contentId
        }

        params["action"] = "warehouse"
    }
}
