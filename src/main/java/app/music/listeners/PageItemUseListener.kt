/*
 * Handles the use button on a music page item. It reports the tap with MusicStyleFallbackParams
 * built from the fragment's style and the record, then requests selection of an event keyed by
 * styleId. Unlike the click listener, this event carries no index.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.analytics.params.MusicStyleFallbackParams
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.core.modle.MusicStyle
import com.dormelia.salad.music.fragment.MusicPageFragment

class PageItemUseListener(private val fragment: MusicPageFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
        val musicStyle:MusicStyle = fragment.style
            AdvanceStatistic.instance.reportElementContents(
                ITEM_USE_BTN,
                MusicStyleFallbackParams(musicStyle, record)
            )
        val historyChangeEvent = HistoryChangeEvent(fragment.styleId, record)
        fragment.selectViewModel.requestSelection(historyChangeEvent)
    }

    companion object {
        private const val ITEM_USE_BTN = "edit_page_music_warehouse_use"
    }
}
