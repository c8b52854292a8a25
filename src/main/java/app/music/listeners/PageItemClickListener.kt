/*
 * Handles taps on music page items, which must be downloaded before they can play. A tap on the
 * item that is still loading cancels that load. Otherwise any load is cancelled; a tap on the
 * playing item stops it, and any other item is downloaded into the audio directory and played
 * through MusicPlayCallback.
 */
package app.music.listeners

import app.common.StorageDirs
import app.download.UrlDownloader
import app.download.UrlItem
import app.feature.music.model.MusicItem
import app.audio.extract.HistoryChangeEvent
import app.audio.extract.MusicPlayCallback
import com.dormelia.salad.music.fragment.MusicPageFragment

class PageItemClickListener(private val fragment: MusicPageFragment) : Function2<MusicItem, Int, Unit> {
    override fun invoke(record: MusicItem, index: Int) {
        val historyChangeEvent = HistoryChangeEvent(fragment.styleId, record, index)
        val loading = fragment.selectViewModel.loading
        // A load counts as the same item only when both host and item id equal those of the new
        // event, so a second tap on a track that is still downloading acts as a cancel.
        if (loading.value != null
            && loading.value?.host == historyChangeEvent.host
            && loading.value?.item?.id == historyChangeEvent.item.id
        ) {
            fragment.selectViewModel.cancelLoading()
        } else {
            fragment.selectViewModel.cancelLoading()
            if (fragment.selectViewModel.isCurrent(historyChangeEvent)) {
                fragment.selectViewModel.stopPlayback()
            } else {
                fragment.selectViewModel.stopPlayback(false)
                val selectViewModel = fragment.selectViewModel
                // download the track into the audio cache, then play it from there
                val urlItem = UrlItem(
                    historyChangeEvent.item.url,
                    savePath = StorageDirs.audioDir().absolutePath
                )
                // The event is stored as loading and the downloader as loadJob before the download
                // starts, so a later tap can match this load.
                selectViewModel.loading.value = historyChangeEvent
                val downloader = UrlDownloader()
                selectViewModel.loadJob = downloader
                downloader.download(
                    listOf(urlItem),
                    MusicPlayCallback(selectViewModel, urlItem, historyChangeEvent)
                )
            }
        }
    }
}
