/*
 * Reads the first clipboard item as text. When the import fragment's parse view model finds a
 * supported source in it, the link is put into the paste bar and the bar is shown. It must run
 * while the fragment is attached, because requireContext throws otherwise.
 */
package app.music.listeners

import android.content.ClipboardManager
import android.content.Context
import com.dormelia.salad.music.fragment.MusicImportFragment
import com.dormelia.salad.music.viewmodel.MusicParseViewModel

class ClipboardPasteChecker(private val importFragment: MusicImportFragment) : Runnable {

    override fun run() {
        //check clipboard text, show paste bar if supported
        val context = importFragment.requireContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Stays empty when there is no clip, the clip has no items, or the first item has no text.
        var copiedText = ""
        val primaryClip = clipboard.primaryClip
        if (primaryClip != null && primaryClip.itemCount > 0) {
            val item = primaryClip.getItemAt(0)
            copiedText = item.text?.toString() ?: ""
        }
        val sourceId = importFragment.parseViewModel.detectPlatform(copiedText)
        if (sourceId != null && MusicParseViewModel.SUPPORTED_SOURCES.contains(sourceId)) {
            importFragment.binding.pastePop.link = copiedText
            importFragment.binding.pastePop.show()
        }
    }
}
