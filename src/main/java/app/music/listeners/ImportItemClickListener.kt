/*
 * Gives import-list items the same play toggle as the extract list, after first clearing focus
 * from the link input box. Any pending load is cancelled, a repeat tap stops the current item, and
 * a tap on another item replaces it.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.music.fragment.MusicImportFragment

class ImportItemClickListener (private val fragment: MusicImportFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
            fragment.binding.linkInputBox.clearInputFocus()
        fragment.selectViewModel.cancelLoading()
        val historyChangeEvent = HistoryChangeEvent(fragment.sourceTag, record)
        if (fragment.selectViewModel.isCurrent(historyChangeEvent)) {
            fragment.selectViewModel.stopPlayback()
        } else {
            fragment.selectViewModel.stopPlayback(false)
            fragment.selectViewModel.select(historyChangeEvent)
        }
    }
}
