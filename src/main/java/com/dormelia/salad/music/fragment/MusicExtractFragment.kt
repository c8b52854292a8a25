/*
 * Shows the Extract tab's history list and its video picker. The list comes from the history view
 * model, while selection and playback events come from the select view model shared by the
 * activity. Every select event carries a tag, and this tab acts only on events whose tag equals
 * sourceTag, so items selected or played in other tabs leave this list alone. An audio extracted
 * by DirectExtractActivity returns through selectVideoLauncher and is selected under the same tag.
 */
package com.dormelia.salad.music.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.audio.extract.HistoryChangeEvent
import app.feature.music.model.MusicItem
import app.music.listeners.ExtractItemClickListener
import app.music.listeners.ExtractItemDeleteListener
import app.music.listeners.ExtractItemUseListener
import app.music.listeners.ExtractSelectVideoListener
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.music.DirectExtractActivity
import com.dormelia.salad.music.R
import com.dormelia.salad.music.adapter.HistoryMusicListAdapter
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.launch

/**
 * The Extract tab: picks a video (DirectExtractActivity) to extract its audio, and lists the audio
 * extracted so far, to play, use or delete.
 */
class MusicExtractFragment : CoreFragment() {
    /**
     * Both view models are activity scoped and shared with the other music tabs.
     */
    val historyViewModel by activityViewModels<MusicHistoryViewModel>()
    val selectViewModel by activityViewModels<MusicSelectViewModel>()
    /**
     * The adapter is created on first use without synchronisation, which holds as long as it is
     * touched only on the main thread.
     */
    val adapter: HistoryMusicListAdapter by lazy(LazyThreadSafetyMode.NONE) { HistoryMusicListAdapter(historyViewModel) }

    /** 标识符 */
    val sourceTag = "_extract"

    /** The extracted audio comes back selected, without playing. */
    val selectVideoLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val item = result.data?.getSerializableExtra(DirectExtractActivity.EXTRA_RESULT) as? MusicItem
            // The result is used only when the activity answered OK and the extra is a MusicItem;
            // any other result is ignored.
            if (result.resultCode == Activity.RESULT_OK && item != null) {
                // Current playback is stopped before the new item is selected under this tab's
                // tag.
                selectViewModel.stopPlayback(false)
                selectViewModel.select(HistoryChangeEvent(sourceTag, item), false)
            }
        }

    override fun getLayoutId() = R.layout.music_fragment_music_extract

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnSelectVideo)!!.setOnClickListener(ExtractSelectVideoListener(this))
        // The adapter and its click handlers are set here, once the view exists.
        view.findViewById<RecyclerView>(R.id.recordsRecycler)!!.adapter = adapter
        adapter.onItemClick = ExtractItemClickListener(this)
        adapter.onDeleteClick = ExtractItemDeleteListener(this)
        adapter.onUseClick = ExtractItemUseListener(this)

        // The selection is synced against the new records before the adapter receives them, inside
        // a coroutine of the fragment's scope.
        observeData(historyViewModel.recordsFromVideos) { records ->
            lifecycleScope.launch {
                selectViewModel.syncSelection(records, sourceTag)
                adapter.setDiffNewData(records.toMutableList())
            }
        }
        observeData(selectViewModel.selectedData) {
            // The view model's current selection is applied first, then the delivered value, each
            // only when its tag is this tab's.
            selectViewModel.current?.let { (tag, item) -> if (tag == sourceTag) adapter.notifySelectionChanged(item) }
            it?.let { (tag, item) -> if (tag == sourceTag) adapter.notifySelectionChanged(item) }
        }
        observeData(selectViewModel.playingData) {
            // Playing works the same way: the view model's current player selection, then the
            // delivered value.
            selectViewModel.playingSelector?.let { (tag, item) -> if (tag == sourceTag) adapter.selectRecord(item) }
            it?.let { (tag, item) -> if (tag == sourceTag) adapter.selectRecord(item) }
        }
        // A pause for this tab's item marks that record again through selectRecord.
        observeData(selectViewModel.pausedData) { (tag, item) ->
            if (tag == sourceTag) adapter.selectRecord(item)
        }
        // An event on preparedData with this tab's tag shows the play-failed toast.
        observeData(selectViewModel.preparedData) { (tag, _) ->
            if (tag == sourceTag) ToastUtils.show(R.string.music_play_failed)
        }
    }
}
