/*
 * Shows history rows with a fixed local cover, slide mode on by default, and fills in durations
 * that stored records lack. When an item has no duration but has a non-empty path, a view-model
 * coroutine reads the length from the file with MediaMetadataRetriever on the IO dispatcher. The
 * result is stored on the item and shown only if the duration view still holds that item. The item
 * is then saved through the view model's insertRecord.
 */
package com.dormelia.salad.music.adapter

import android.media.MediaMetadataRetriever
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.dormelia.salad.music.R
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel
import com.dormelia.salad.music.widget.MusicItemView
import com.dormelia.salad.music.widget.SlideMusicItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.feature.music.model.MusicItem
import e.a.a.a.log.AppLog
import app.crash.CrashReporter
import app.common.util.format.formatDuration
import app.audio.extract.insertRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryMusicListAdapter(val historyViewModel: MusicHistoryViewModel) : BaseMusicListAdapter() {
    /**
     * Read by isSlideMode when holders are created; changing it only affects holders created
     * afterwards.
     */
    var slideMode = true

    override fun isSlideMode(): Boolean {
        return slideMode
    }

    /**
     * Left empty because the cover is set once per holder in onItemViewHolderCreated.
     */
    override fun bindCover(iconView: ImageView, item: MusicItem) {

    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val musicItemView = when (val view = viewHolder.itemView) {
            is MusicItemView -> view
            is SlideMusicItemView -> view.item
            else -> return
        }
        // Runs once per new holder; with onlineCoverMode off and the local icon set here, every
        // row shows the same static cover.
        musicItemView.onlineCoverMode = false
        musicItemView.cover.setImageResource(R.drawable.music_ic_music)
    }

    override fun bindDuration(durationView: TextView, item: MusicItem) {
        // The tag records which item this view shows now; the asynchronous result below is written
        // only if the tag is still that same object.
        durationView.tag = item
        if (item.duration != 0L) {
            durationView.text = formatDuration(item.duration)
        } else if (item.path.isNotEmpty()){
            // Missing durations are read on the IO dispatcher inside the view model scope, so the
            // work continues even if the row is recycled, and the result is written to the
            // durationView captured here only while it still shows this item.
            historyViewModel.viewModelScope.launch {
                val duration = withContext(Dispatchers.IO) {
                    var duration = 0L
                    val metadataRetriever = MediaMetadataRetriever()
                    try {
                        val musicPath = item.path
                        metadataRetriever.setDataSource(musicPath)
                        val durationMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        // A missing duration key gives 0; a non-numeric value throws, is logged
                        // and reported below, and leaves the duration at 0.
                        duration = durationMetadata?.toLong() ?: 0
                        // Converts milliseconds to whole seconds, dropping the fraction: 215480 ms
                        // becomes 215.
                        duration = (duration / 1000f).toLong()
                    } catch (ex: Exception) {
                        AppLog.error("HistoryMusicListAdapter", "failed to get music duration, name: ${item.name}", ex)
                        CrashReporter.instance.reportException(ex)
                    } finally {
                        // The retriever is released whether extraction succeeded or failed.
                        metadataRetriever.release()
                    }
                    return@withContext duration
                }
                // Storing the duration on the item makes later binds take the formatting branch;
                // if extraction returned 0, the next bind reads the file again.
                item.duration = duration
                if (durationView.tag === item) {
                    durationView.text = formatDuration(duration)
                }
                // Called after every read, including when the duration came back 0.
                historyViewModel.insertRecord(item)
            }
        }
    }

}
