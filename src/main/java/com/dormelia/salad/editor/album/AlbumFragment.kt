/*
 * Shows the device's media grouped by album. A header list picks the album, and a ViewPager2 with
 * swiping turned off holds one MediaListFragment per bucket. Both view models are scoped to the
 * activity, so the loaded buckets outlive this fragment and the selection is shared with the lists
 * and the host. Picking an album writes it to albumLive, and that observer moves the pager. Count
 * changes pass a snapshot of the selection to onMediaSelected, and a record in mediaViewData opens
 * the preview with a shared element transition. Loading runs only when no buckets exist yet.
 */
package com.dormelia.salad.editor.album

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import album.tasks.loadAlbumMediasCoroutine
import app.feature.editor.MediaPickerConfig
import com.dormelia.salad.core.arch.CoreFragment
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.widget.AlbumHeaderList
import kotlinx.coroutines.launch

/**
 * The media picker: the album chooser over one MediaListFragment per album of the device. Also
 * handed to the music and scenery features (EditorFeature.createEditorFragment).
 */
class AlbumFragment : CoreFragment() {

    /**
     * Both are activity-scoped, so the lists inside the pager and the host activity see the same
     * instances.
     */
    private val selectManager by activityViewModels<AlbumSelectManagerViewModel>()
    private val loadMediasViewModel by activityViewModels<LoadAlbumMediasViewModel>()

    /**
     * The callbacks live in fields, not in the arguments, so a fragment the system recreates from
     * its arguments has all three null.
     */
    private var onMediaSelected: ((List<MediaStoreMedia>) -> Unit)? = null
    private var onCompleted: (() -> Boolean)? = null
    private var onChecked: ((Boolean) -> Unit)? = null

    override fun getLayoutId() = R.layout.album_fragment_album

    override fun onFirstViewCreated(savedInstanceState: Bundle?) {
        val args = requireArguments()
        // Must be present; newInstance always puts it.
        val mode = args.getSerializable(KEY_MODE) as MediaPickerConfig.MediaMode
        val pager = requireView().findViewById<ViewPager2>(R.id.vpAlbumMedias)!!
        val header = requireView().findViewById<AlbumHeaderList>(R.id.albumHeaderList)!!
        // Swipes are off, so the page changes only through setCurrentItem in the album observer.
        pager.isUserInputEnabled = false
        // Back is intercepted only when onCompleted was given; onBackPressed then calls it.
        onBackPressedCallback.isEnabled = onCompleted != null

        // Each new bucket list builds a fresh adapter, so page count and positions always match
        // that list.
        loadMediasViewModel.buckets.observeData { buckets ->
            pager.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount() = buckets.size
                // Each page gets the parent's arguments copied under the same key strings, plus
                // its own bucket position.
                override fun createFragment(position: Int): Fragment = MediaListFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("countable", args.getBoolean(KEY_COUNTABLE))
                        putString("pre_selected_uri", args.getString(KEY_PRE_SELECTED))
                        putBoolean("shadow_check_style", args.getBoolean(KEY_SHADOW))
                        putParcelable("padding", args.getParcelable<Rect>(KEY_PADDING))
                        putInt("k_select_album", position)
                    }
                }
            }
            // A header pick writes the position into selectionCountData for the list being opened,
            // then makes the item the current album.
            header.setAlbums(buckets) { item, pos ->
                selectManager.selectionCountData.value = pos
                selectManager.setCurrentAlbum(item)
            }
            // Posted, so hide runs on a later main-thread turn, after the albums set just above
            // have been applied.
            header.post { header.hide() }
            // The first bucket is shown by default; an empty bucket list leaves the album unset.
            buckets.firstOrNull()?.let { selectManager.setCurrentAlbum(it) }
        }
        selectManager.albumLive.observeData { album ->
            val index = loadMediasViewModel.buckets.value?.indexOf(album) ?: -1
            if (index >= 0) {
                header.updateCurAlbum(album)
                // false jumps to the page without a smooth scroll.
                pager.setCurrentItem(index, false)
            }
        }
        // toList copies the selection, so the callback's list does not change with later picks.
        selectManager.selectCount.observeData { onMediaSelected?.invoke(selectManager.selectedMedias.toList()) }
        // a long press previews the media, growing it out of its cover
        selectManager.mediaViewData.observeData { item ->
            val intent = Intent(requireContext(), MediaPreviewActivity::class.java)
                .putExtra("cover_size", intArrayOf(item.iv.width, item.iv.height))
                .putExtra("media", item.media)
            // The same transition name is passed to makeSceneTransitionAnimation, so the preview
            // can grow out of this cover.
            item.iv.transitionName = getString(R.string.album_preview_transition)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), item.iv, item.iv.transitionName)
            startActivity(intent, options.toBundle())
            // Tells the host whether the previewed media is a video.
            onChecked?.invoke(item.media.isVideo)
        }
        // The buckets live in the activity's view model, so a recreated fragment reuses them
        // instead of loading again.
        if (loadMediasViewModel.buckets.value == null) {
            lifecycleScope.launch {
                // The first flag is false only in VIDEO mode and the second only in PHOTO mode;
                // ALL passes true for both.
                loadAlbumMediasCoroutine(
                    loadMediasViewModel,
                    mode != MediaPickerConfig.MediaMode.VIDEO,
                    mode != MediaPickerConfig.MediaMode.PHOTO
                )
            }
        }
    }

    override fun onBackPressed() {
        onCompleted?.invoke()
    }

    companion object {
        /**
         * These strings equal the literal keys put in each MediaListFragment's arguments above.
         */
        private const val KEY_COUNTABLE = "countable"
        private const val KEY_MODE = "mode"
        private const val KEY_PRE_SELECTED = "pre_selected_uri"
        private const val KEY_SHADOW = "shadow_check_style"
        private const val KEY_PADDING = "padding"

        fun newInstance(
            countable: Boolean,
            mode: MediaPickerConfig.MediaMode,
            preSelectedUri: String?,
            checkStyle: MediaPickerConfig.CheckStyle,
            padding: Rect?,
            onMediaSelected: ((List<MediaStoreMedia>) -> Unit)?,
            onCompleted: (() -> Boolean)?,
            onChecked: ((Boolean) -> Unit)?
        ) = AlbumFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_COUNTABLE, countable)
                putSerializable(KEY_MODE, mode)
                putString(KEY_PRE_SELECTED, preSelectedUri)
                // The check style is reduced to a boolean: true only for SHADOW.
                putBoolean(KEY_SHADOW, checkStyle == MediaPickerConfig.CheckStyle.SHADOW)
                putParcelable(KEY_PADDING, padding)
            }
            this.onMediaSelected = onMediaSelected
            this.onCompleted = onCompleted
            this.onChecked = onChecked
        }
    }
}
