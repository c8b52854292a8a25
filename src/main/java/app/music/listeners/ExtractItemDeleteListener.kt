/*
 * Deletes an item from the extract history unless its name matches SaladSpCache.currentMusic. For
 * that item it only shows a dark dialog titled with the delete-confirmation string, whose sure
 * button has no handler, so the record stays. Otherwise it reports the delete tap, stops playback
 * if the item is the current selection, and has the history view model delete the record.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.analytics.params.SubElementIdFiller
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.music.R
import com.dormelia.salad.music.fragment.MusicExtractFragment

class ExtractItemDeleteListener(private val fragment: MusicExtractFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
        if (SaladSpCache.currentMusic == record.name)
        {
            val dialog = MaterialAlertDialog()
            dialog.isLightTheme = false
            dialog.setTitle(R.string.music_confirm_delete)
            dialog.setPositiveButton(R.string.sure, null)
            dialog.show(
                fragment.requireActivity().supportFragmentManager,
                "ConfirmDialog2"
            )
        }else{
            AdvanceStatistic.instance.reportElementContents(
                ITEM_DELETE_BTN,
                SubElementIdFiller
            )
            val historyChangeEvent = HistoryChangeEvent(fragment.sourceTag, record)
            // Playback of the record is stopped before its history entry is removed, so the
            // removed item is not left playing.
            if (fragment.selectViewModel.isCurrent(historyChangeEvent)) {
                fragment.selectViewModel.stopPlayback()
            }
            fragment.historyViewModel.deleteRecord(record)
        }
    }

    companion object {
        private const val ITEM_DELETE_BTN = "edit_page_music_extract_delete"
    }
}
