/*
 * Stateless filler that writes only the shared sub-element id into an analytics map.
 */
package app.analytics.params

object SubElementIdFiller : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
    }
}
