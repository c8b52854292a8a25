/*
 * Takes a changed link string and hides the keyboard and the paste bar. It then saves the link as
 * the last pasted link in SaladSpCache and writes it into the link input box.
 */
package app.music.listeners

import android.view.View
import app.core.utils.hideKeyboard
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.music.fragment.MusicImportFragment

class ImportLinkChangeListener(private val fragment: MusicImportFragment) : Function1<String, Unit> {
    override fun invoke(it: String) {
        fragment.hideKeyboard()
        val pasteBar = fragment.binding.pastePop
        if (pasteBar.visibility != View.GONE) {
            pasteBar.visibility = View.GONE
        }
        SaladSpCache.lastPastedMusicLink = it
        fragment.binding.linkInputBox.link = it
    }
}
