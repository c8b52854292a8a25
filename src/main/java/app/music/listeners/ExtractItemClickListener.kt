/*
 * Treats a tap on an extract-list item as a play toggle. Any pending load is cancelled first. A
 * tap on the current item then stops playback, and a tap on any other item stops the old one and
 * selects the new one.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.music.fragment.MusicExtractFragment

class ExtractItemClickListener(private val fragment: MusicExtractFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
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
