/*
 * Base of a closed set of UI states, each identified and printed by name.
 */
package app.editor.preview

sealed class UIState(val name: String) {

    override fun toString(): String {
        return "UIState(name='$name')"
    }

}
