/*
 * Reports a use tap on an import item with a coarse source label, then requests selection of the
 * item through the select view model.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.analytics.params.PageMusicParams
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.music.fragment.MusicImportFragment

class ImportItemUseListener(private val fragment: MusicImportFragment) : Function2<MusicItem, Int, Unit>  {
    override fun invoke(record: MusicItem, index: Int) {
        // Maps the record's source to a report label, ignoring case. "qq" gives "QQ", and either
        // "neteasy" or "netease" gives "wangyiyun". Any other value, such as "abc", gives "else".
        val source = when {
            record.source.equals("qq", ignoreCase = true) -> "QQ"
            record.source.equals("neteasy", ignoreCase = true)
                    || record.source.equals("netease", ignoreCase = true) -> "wangyiyun"
            else -> "else"
        }
            AdvanceStatistic.instance.reportElementContents(
                ITEM_USE_BTN,
                PageMusicParams(source, record)
            )
        val historyChangeEvent = HistoryChangeEvent(fragment.sourceTag, record)
        fragment.selectViewModel.requestSelection(historyChangeEvent)
    }

    companion object {
        private const val ITEM_USE_BTN = "edit_page_music_import_use"
    }
}
