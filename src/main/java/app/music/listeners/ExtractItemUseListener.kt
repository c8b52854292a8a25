/*
 * Handles the use button on an extract-list item. It reports the tap with an ActionParams tagged
 * "List", then passes a HistoryChangeEvent built from the fragment's sourceTag and the record to
 * requestSelection on the select view model.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.analytics.params.ActionParams
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.music.fragment.MusicExtractFragment

class ExtractItemUseListener (private val fragment: MusicExtractFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
            AdvanceStatistic.instance.reportElementContents(
                ITEM_USE_BTN,
                ActionParams("List")
            )
        val historyChangeEvent = HistoryChangeEvent(fragment.sourceTag, record)
        fragment.selectViewModel.requestSelection(historyChangeEvent)
    }

    companion object {
        private const val ITEM_USE_BTN = "edit_page_music_extract_use"
    }
}
