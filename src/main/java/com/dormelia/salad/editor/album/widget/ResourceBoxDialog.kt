/*
 * Shows the media picked in the album as a four-column grid on a panel that slides up from the
 * bottom, with photo and template counts and placeholder cells for slots still open. Min, max and
 * template counts come from the fragment arguments. Each change of the view model's selection
 * count rebuilds the list and hands it to a diffing adapter. Taps on the backdrop or the toggle
 * run dismiss, which slides the panel down before the dialog closes.
 */
package com.dormelia.salad.editor.album.widget

import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormelia.salad.core.arch.CoreDialogFragment
import com.dormelia.salad.core.arch.adapter.CoreAdapter
import com.dormelia.salad.editor.widget.helper.ItemLongClickListener
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.album.AlbumSelectManagerViewModel
import com.dormelia.salad.core.utils.DensityUtils
import editor.album.clip.AlbumResourceBinder
import editor.album.clip.ItemClickHandler
import editor.album.clip.ListItem
import editor.album.clip.SelectItem
import editor.album.clip.SelectItemClickHandler
import editor.album.clip.TemplateTipItem

class ResourceBoxDialog : CoreDialogFragment() {
    companion object {
        val ITEM_SPACING: Int = DensityUtils.dp(6)

        val ITEM_SIZE = Size(DensityUtils.dp(50), DensityUtils.dp(50))
    }

    private val saladAlbumViewModel: AlbumSelectManagerViewModel by activityViewModels()
    /**
     * Filled from the "min", "max" and "template" arguments in setupContent; Bundle.getInt yields
     * 0 for a missing key.
     */
    private var minCount = 0
    private var maxCount = 0
    private var templateCount = 0
    var onItemSelected: ((DialogFragment, MediaStoreMedia, Int) -> Unit)? = null
    var onSelectionChanged: ((MediaStoreMedia) -> Unit)? = null

    override fun getLayoutResId() = R.layout.editor_fragment_resource_box

    override fun dismiss() {
        // The panel slides down by its own height, so it ends fully off screen; the 300 ms delay
        // below matches the animation duration.
        requireView().findViewById<ConstraintLayout>(R.id.albumResourceBoxContainer).apply {
            post {
                animate()
                        .translationY(height.toFloat())
                        .setDuration(300)
                        .setInterpolator(FastOutSlowInInterpolator())
                        .start()
            }
            // the dialog is closed once the slide-out animation has finished
            postDelayed({
                super@ResourceBoxDialog.dismiss()
            }, 300)
        }

    }

    override fun onReleaseResources() {
    }

    override fun setupContent(view: View, savedInstanceState: Bundle?) {
        requireArguments().apply {
            minCount = getInt("min")
            maxCount = getInt("max")
            templateCount = getInt("template")
        }
        view.findViewById<ConstraintLayout>(R.id.albumResourceBoxContainer).apply {
            // Swallows taps on the panel so they don't reach the root view, whose click listener
            // dismisses the dialog.
            setOnClickListener(NoOpClickListener)
            // Posted because the height is only known after layout; the panel starts one height
            // down and slides up to zero.
            post {
                translationY = requireView().findViewById<ConstraintLayout>(R.id.albumResourceBoxContainer).height.toFloat()
                animate().translationY(0f).setDuration(300).setInterpolator(FastOutSlowInInterpolator()).start()
            }
        }

        view.findViewById<TextView>(R.id.tvAlbumResourceRange).apply {
            text = getString(R.string.album_resource_range, minCount, maxCount)
        }
        view.findViewById<RecyclerView>(R.id.rvAlbumResource).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rvAlbumResource).layoutManager = GridLayoutManager(requireContext(), 4)
        view.setOnClickListener {
            dismiss()
        }
        view.findViewById<FrameLayout>(R.id.btnAlbumResourceBoxToggle).setOnClickListener {
            dismiss()
        }
        // Each change of the selection count refreshes counts and grid; the direct call below
        // fills them at once.
        saladAlbumViewModel.selectCount.observe(viewLifecycleOwner) {
            refreshCounts()
        }
        refreshCounts()
    }

    override fun getTheme(): Int {
        return R.style.Dialog_FullScreen
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Placeholder count is the room left up to the maximum once more than the minimum is picked,
     * otherwise the template count. With min 3, max 6, template 3: 4 picked gives 6 - 4 = 2 tips,
     * 3 picked gives 3. A negative count makes repeat add nothing.
     */
    private fun refreshCounts() {
        val photoCount = saladAlbumViewModel.selectCount.value ?: 0
        val tipCount = if (photoCount > minCount) {
            maxCount - photoCount
        } else {
            templateCount
        }

        requireView().findViewById<TextView>(R.id.tvAlbumPhotot)
                .text = getString(R.string.album_resource_photo, photoCount)

        requireView().findViewById<TextView>(R.id.tvAlbumTemplate)
                .text = getString(R.string.album_resource_template, tipCount)

        val items: MutableList<ListItem> = mutableListOf()
        // Placeholders are appended after this, so they always trail the selected media.
        items += saladAlbumViewModel.selectedMedias.map { SelectItem(it) } // normal items
        repeat(tipCount) {
            items.add(TemplateTipItem)
        }
        adapter.submitList(items)
    }

    /**
     * Built at construction, before setupContent attaches it; binding, clicks on the item image
     * and long presses go to helpers that receive this dialog.
     */
    private val adapter = CoreAdapter<ListItem>(R.layout.editor_recycle_item_resource_box, -1).apply {
        convertListener = AlbumResourceBinder(this@ResourceBoxDialog)
        childViewIds(R.id.ivAlbumResourceItem)
        setChildClickListener(ItemClickHandler(this@ResourceBoxDialog))
        itemLongClickListener = SelectItemClickHandler(this@ResourceBoxDialog)
        itemLongClickHelper = ItemLongClickListener(this)
        // Items match by equality; two selected items count as unchanged when their media URIs
        // match, and any other matching pair is treated as unchanged.
        setDiffCallback(object : DiffUtil.ItemCallback<ListItem>() {
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return if (oldItem is SelectItem && newItem is SelectItem) {
                    oldItem.item.uri == newItem.item.uri
                } else {
                    true
                }
            }

            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }
        })
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
}
