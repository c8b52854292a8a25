/*
 * Click listener that ignores every click, shared as a single object.
 */
package app.ui.dialog

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
