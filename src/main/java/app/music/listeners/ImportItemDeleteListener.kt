/*
 * Deletes an import-history item with the same guard as the extract list. If the item's name
 * matches SaladSpCache.currentMusic, only a dark dialog titled with the delete-confirmation string
 * appears, and its sure button has no handler, so the record stays. Otherwise the tap is reported
 * under the import delete id, playback stops if the item is selected, and the history view model
 * deletes the record.
 */
package app.music.listeners

import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.analytics.params.SubElementIdFiller
import app.audio.extract.HistoryChangeEvent
import com.dormelia.salad.core.arch.MaterialAlertDialog
import com.dormelia.salad.core.data.SaladSpCache
import com.dormelia.salad.music.R
import com.dormelia.salad.music.fragment.MusicImportFragment

class ImportItemDeleteListener (private val fragment: MusicImportFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
if (SaladSpCache.currentMusic == record.name)
    {
        val dialog = MaterialAlertDialog()
        dialog.isLightTheme = false
        dialog.setTitle(R.string.music_confirm_delete)
        dialog.setPositiveButton(R.string.sure, null)
        // This tag differs from the extract list's "ConfirmDialog2".
        dialog.show(
            fragment.requireActivity().supportFragmentManager,
            "ConfirmDialog"
        )
    }else{
        AdvanceStatistic.instance.reportElementContents(
            ITEM_DELETE_BTN,
            SubElementIdFiller
        )
        val historyChangeEvent = HistoryChangeEvent(fragment.sourceTag, record)
        if (fragment.selectViewModel.isCurrent(historyChangeEvent)) {
            fragment.selectViewModel.stopPlayback()
        }
        // History removal goes through the view model, as in the extract list.
        fragment.historyViewModel.deleteRecord(record)
    }
    }

    companion object {
        private const val ITEM_DELETE_BTN = "edit_page_music_import_delete"
    }
}
