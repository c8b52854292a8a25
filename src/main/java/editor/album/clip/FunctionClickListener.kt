/*
 * Adapts a Kotlin function to View.OnClickListener and passes the clicked view through.
 */
package editor.album.clip

import android.view.View

class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
