/*
 * Shows the music import screen, with a link input, a paste prompt and a list of history records.
 * Parse results drive a loading dialog and error toasts, while history records from the
 * activity-scoped history view model are synced into the selection view model under sourceTag and
 * then diffed into the adapter. Selection, pause, play and failure events from the shared
 * selection view model are filtered by sourceTag before they touch this list. Two flags carry
 * state across callbacks: scrollToTopPending, which is set on parse progress and consumed by the
 * adapter observer, and focusRequested, which is set in onResume and cleared when enabledData
 * emits false.
 */
package com.dormelia.salad.music.fragment

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.arch.CoreFragment
import app.feature.music.model.MusicItem
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import ui.common.ViewState
import com.dormelia.salad.music.R
import com.dormelia.salad.music.adapter.HistoryMusicListAdapter
import com.dormelia.salad.music.databinding.MusicFragmentMusicImportBinding
import app.music.listeners.ClipboardPasteChecker
import app.music.listeners.ImportItemClickListener
import app.music.listeners.ImportItemDeleteListener
import app.music.listeners.ImportItemUseListener
import app.music.listeners.ImportLinkChangeListener
import app.music.listeners.ImportLinkSubmitListener
import app.music.listeners.ImportTeachingListener
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel
import com.dormelia.salad.music.viewmodel.MusicParseViewModel
import com.dormelia.salad.music.viewmodel.MusicSelectViewModel
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MusicImportFragment : CoreFragment() {
    /**
     * Only this view model is scoped to the fragment. The history and selection view models are
     * scoped to the activity and shared, which is why their events are checked against sourceTag.
     */
    val parseViewModel by viewModels<MusicParseViewModel>()
    val historyViewModel by activityViewModels<MusicHistoryViewModel>()
    val selectViewModel by activityViewModels<MusicSelectViewModel>()

    /**
     * The adapter is created once per fragment instance, not once per view, so it can outlive a
     * destroyed view.
     */
    private val adapter: HistoryMusicListAdapter by lazy(LazyThreadSafetyMode.NONE) { HistoryMusicListAdapter(historyViewModel) }

    /**
     * The binding is inflated once per fragment instance, not on every onCreateView call.
     */
    val binding by lazy(LazyThreadSafetyMode.NONE) {
        MusicFragmentMusicImportBinding.inflate(layoutInflater)
    }
    /** 标识符 */
    val sourceTag = "_import"

    private var loadingDialog: SaladLoadingDialog? = null
    /**
     * No layout id is given, so onCreateView falls back to the binding root whenever the base
     * class returns no view.
     */
    override fun getLayoutId() = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState) ?: binding.root
    }

    /**
     * Only the first insert or move callback that sees this flag after its delay scrolls to the
     * top, so each progress event gives at most one scroll.
     */
    private var scrollToTopPending = false
    private val scrollObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // For example, an insert waits 200 ms and a move waits 500 ms. The nested post then
            // queues the scroll behind work already waiting on the view's message queue.
            binding.recordsRecycler.postDelayed({
                if (scrollToTopPending) {
                    scrollToTopPending = false
                    binding.recordsRecycler.post {
                        binding.recordsRecycler.smoothScrollToPosition(0)
                    }
                }
            }, 200)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            binding.recordsRecycler.postDelayed({
                if (scrollToTopPending) {
                    scrollToTopPending = false
                    binding.recordsRecycler.post {
                        binding.recordsRecycler.smoothScrollToPosition(0)
                    }
                }
            }, 500)
        }
    }

    override fun onDestroyView() {
        // This pairs with the registration in onViewCreated. Registering the same observer twice
        // on the long-lived adapter would throw IllegalStateException.
        adapter.unregisterAdapterDataObserver(scrollObserver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        //读取粘贴板前确保窗口已获取焦点
        if (!focusRequested) {
            // If no view holds focus, focus is requested on the decor view so that currentFocus
            // can host the delayed clipboard check.
            if (activity?.window?.currentFocus == null) {
                activity?.window?.decorView?.requestFocus()
            }
            // If currentFocus is still null, nothing is posted, but the flag below is still set.
            activity?.window?.currentFocus?.postDelayed(ClipboardPasteChecker(this), 500)
            // This limits the clipboard check to one per focus cycle, until enabledData emits
            // false.
            focusRequested = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化弹出粘贴板视图
        binding.linkInputBox.goClick = ImportLinkSubmitListener(this)
        binding.pastePop.onPasteClick = ImportLinkChangeListener(this)
        //初始化观看教程
        binding.btnWatch.setOnClickListener(ImportTeachingListener(this))
        //历史记录初始化
        binding.recordsRecycler.adapter = adapter
        adapter.registerAdapterDataObserver(scrollObserver)
        adapter.onItemClick = ImportItemClickListener(this)
        adapter.onDeleteClick = ImportItemDeleteListener(this)
        adapter.onUseClick = ImportItemUseListener(this)

        //接收到地址解析的回调
        parseViewModel.historyViewModel = historyViewModel
        observeData(parseViewModel.parseResult) { state ->
            when (state) {
                is ViewState.ExtractStateLoading -> {
                    // Any earlier dialog is dismissed first, so repeated loading states leave only
                    // one dialog open.
                    loadingDialog?.dismiss()
                    loadingDialog = SaladLoadingDialog.open(requireContext(), null)
                }
                is ViewState.LoadError -> {
                    loadingDialog?.dismiss()
                    // The toast is delayed by 500 ms after the dialog closes. If the exception or
                    // its message is null, an empty string is shown.
                    lifecycleScope.launch {
                        delay(500)
                        ToastUtils.show(state.exception?.message ?: "")
                    }
                }
                is ViewState.Loaded -> {
                    loadingDialog?.dismiss()
                }
            }
        }
        //收到记录后，列表变化时滚动到顶部
        observeData(parseViewModel.progress) {
            // The emitted value is ignored, and only the arrival of an event arms the scroll.
            scrollToTopPending = true
        }
        //监听历史记录
        observeData(historyViewModel.recordsFrom3rd) { options ->
            lifecycleScope.launch {
                // Both steps run in order inside one coroutine, so the selection is synced before
                // the list is replaced.
                selectViewModel.syncSelection(options, sourceTag)
                adapter.setDiffNewData(options.toMutableList())
            }
        }
        observeData(selectViewModel.pausedData) { pair ->
            val (sourceTag, musicItem) = pair
            if (sourceTag == this.sourceTag) {
                adapter.selectRecord(musicItem)
            }
        }
        //播放失败
        observeData(selectViewModel.preparedData) { pair ->
            val (sourceTag, musicItem) = pair
            if (sourceTag == this.sourceTag) {
                val messageId = R.string.music_play_failed_and_delete
                ToastUtils.checkToastState()
                try {
                    ToastUtils.checkToastState()
                    // The message is resolved through the toast view's context. If that lookup
                    // throws NotFoundException, the numeric resource id is shown as text instead.
                    ToastUtils.show(ToastUtils.toast.view.context.resources.getText(messageId))
                } catch (e: Resources.NotFoundException) {
                    ToastUtils.show(messageId.toString())
                }
                // The record is deleted only after the failure message has been shown.
                historyViewModel.deleteRecord(musicItem)
            }
        }
        //过滤切换音乐
        observeData(selectViewModel.selectedData) {
            //更新上一次
            selectViewModel.current?.let { (sourceTag, musicItem) ->
                if (sourceTag == this.sourceTag) {
                    // The previous selection is read when the event arrives, so both the old row
                    // and the new row redraw.
                    adapter.notifySelectionChanged(musicItem)
                }
            }
            //更新本次
            it?.let { (sourceTag, musicItem) ->
                if (sourceTag == this.sourceTag) {
                    adapter.notifySelectionChanged(musicItem)
                }
            }
        }
        //过滤播放音乐
        observeData(selectViewModel.playingData) {
            //处理上一次
            selectViewModel.playingSelector?.let { (sourceTag, musicItem) ->
                if (sourceTag == this.sourceTag) {
                    // The previous playing item is refreshed first, then the item in the new
                    // event.
                    adapter.selectRecord(musicItem)
                }
            }
            //本次通知
            it?.let {
                val (sourceTag, musicItem) = it
                if (sourceTag == this.sourceTag) {
                    adapter.selectRecord(musicItem)
                }
            }
        }
        //为 false 时，下次 onResume 重新申请焦点
        observeData(selectViewModel.enabledData) {
            // Only false resets the flag, so the next onResume checks the clipboard again. True
            // leaves the flag as it is.
            if (!it) {
                focusRequested = false
            }
        }
    }

    //是否已经申请过焦点
    private var focusRequested = false
}
