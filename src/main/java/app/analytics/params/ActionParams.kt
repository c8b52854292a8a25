/*
 * Fills an analytics parameter map with the shared sub-element id and the action string given at
 * construction.
 */
package app.analytics.params

class ActionParams(
    private val action: String,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["sub_element_id"] = EventKeys.subElementId
        params["action"] = action
    }
}
