/*
 * Lets the user pick a replacement either from device media on a picker page or from a scenery
 * library page, shown as the two pages of a ViewPager2. switchMode and the page-change callback
 * keep currentMode, the visible page and the tab icons in step. The pages report picks through the
 * lambda fields, which store the selection and refresh the confirm button. Confirm either opens
 * the purchase page for a VIP scenery when the account is not VIP, or returns the active mode's
 * pick and the group id as result extras and finishes. observeVipInfo reads replaceData, so it
 * relies on initData having set it first.
 */
package com.dormelia.salad.sceneryShot

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.feature.FeatureRegistry
import app.feature.editor.MediaPickerConfig
import app.scenery.ui.MediaReplaceReportAction
import app.scenery.ui.SceneReplaceReportAction
import app.scenery.data.ReplaceData
import advance.statistic.AdvanceStatistic
import app.ui.view.ext.applyInsets
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.SceneryShot
import com.dormelia.salad.core.modle.movieplan.Resource
import com.dormelia.salad.sceneryShot.model.SceneMenuViewModel

class SceneryShotActivity : CoreActivity(R.layout.scenery_shot_activity) {

    companion object {
        /**
         * Page 0 is the media picker; the scenery library is page 1, which the code writes as a
         * literal 1.
         */
        const val PHOTO_TAB_INDEX = 0
    }

    /**
     * Each mode matches one pager page: PHOTO is page 0 and SHOT is page 1.
     */
    enum class Mode { PHOTO, SHOT }

    /**
     * Set from the intent in initData; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var replaceData: ReplaceData
    private var currentMode: Mode = Mode.PHOTO

    /**
     * Both selections survive page switches, so switching back re-enables confirm without picking
     * again; on confirm only the active mode's selection is sent.
     */
    private var selectedMedia: MediaStoreMedia? = null
    private var selectedResource: Resource? = null

    /**
     * Its group id is returned on confirm in either mode, so a scene group chosen earlier is still
     * sent after switching to PHOTO.
     */
    var selectedGroup:SceneryShot.Scene.Sub.SsGroup?=null

    private val viewModel: SceneMenuViewModel by viewModels()

    override fun observeVipInfo() {
        super.observeVipInfo()
        // The view model needs both group ids from replaceData before it loads the menu.
        viewModel.primaryGroupId = replaceData.cureSceneGroupId
        viewModel.secondaryGroupId = replaceData.sceneGroupId
        viewModel.loadMenuWithCache()
    }


    override fun initData() {
        // A missing extra, or one that is not a ReplaceData, throws here, so the screen cannot
        // open without it.
        replaceData = intent.getSerializableExtra("extra_replace_data") as? ReplaceData ?: throw IllegalStateException("need ReplaceData extra")
        findViewById<ImageView>(R.id.ibAlbumBack).visibility = View.GONE

        findViewById<ImageView>(R.id.ibAlbumBack).setOnClickListener { finish() }
        findViewById<ViewPager2>(R.id.viewPagerContainer).apply {
            // With two pages and a limit of 1, both fragments stay alive while either page is
            // shown.
            offscreenPageLimit = 1
            adapter = MainPageAdapter()
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Swiping changes the mode the same way the tab buttons do, and the confirm
                    // state is then recomputed for the new page.
                    switchMode(if (position == PHOTO_TAB_INDEX) Mode.PHOTO else Mode.SHOT)
                    updateConfirmButton()
                }
            })
            // Child 0 of a ViewPager2 is its internal RecyclerView, which is where the overscroll
            // glow is turned off.
            getChildAt(0)?.overScrollMode  = View.OVER_SCROLL_NEVER
        }
        // A contentUri means existing media is being replaced, so the picker opens first; for
        // example, a null contentUri gives SHOT and page 1.
        val mode = if (replaceData.contentUri != null) Mode.PHOTO else Mode.SHOT
        // false jumps straight to the page without a smooth-scroll animation.
        findViewById<ViewPager2>(R.id.viewPagerContainer).setCurrentItem(if (mode == Mode.PHOTO) PHOTO_TAB_INDEX else 1, false)
        switchMode(mode)
        findViewById<ImageView>(R.id.openPhotoBtn).setOnClickListener {
            if (currentMode != Mode.PHOTO) {
                switchMode(Mode.PHOTO)
            }
        }
        findViewById<ImageView>(R.id.openShotBtn).setOnClickListener {
            if (currentMode != Mode.SHOT) {
                switchMode(Mode.SHOT)
            }
        }
        findViewById<ImageView>(R.id.openConfirmBtn).setOnClickListener {
            // The selection for the inactive mode is sent as null, e.g. in SHOT mode extra_media
            // is null even if a photo was picked earlier.
            val media = if (currentMode == Mode.PHOTO) selectedMedia else null
            val video = if (currentMode == Mode.SHOT) selectedResource else null
            val groupId = selectedGroup?.groupId
            // Both events are reported before the VIP check, so they are sent even when the
            // purchase page opens.
            AdvanceStatistic.instance.reportElementContents("edit_page_replace_save_scenery", SceneReplaceReportAction(this,video))
            AdvanceStatistic.instance.reportElementContents("edit_page_replace_save", MediaReplaceReportAction(this,media,video))
            // VIP scenery needs a VIP account, otherwise the purchase page is opened
            if (currentMode == Mode.SHOT && video != null && video.extendInfo?.isVip == true&& !FeatureRegistry.accountFeature.value.isVip()) {
                FeatureRegistry.accountFeature.value.openTemplatePurchase(this,"","edit_scenery")
                return@setOnClickListener
            }
            // Any of the three extras may be null.
            setResult(RESULT_OK, Intent().apply {
                putExtra("extra_media", media)
                putExtra("extra_video", video)
                putExtra("extra_group_id", groupId)
            })
            finish()
        }
    }

    override fun onSafeInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        findViewById<ImageView>(R.id.ibAlbumBack).applyInsets(left = left, top = top, right = right, bottom = bottom)
    }

    /**
     * It is called by the buttons and by the page callback; the button path moves the pager with
     * the default smooth scroll, and that page change then updates the confirm button.
     */
    private fun switchMode(value: Mode) {
        currentMode = value
        if (value == Mode.PHOTO) {
            findViewById<ViewPager2>(R.id.viewPagerContainer).setCurrentItem(PHOTO_TAB_INDEX)
            findViewById<ImageView>(R.id.openPhotoBtn).setImageResource(R.drawable.scenery_photo_selected)
            findViewById<ImageView>(R.id.openShotBtn).setImageResource(R.drawable.scenery_shot)
        } else {
            findViewById<ViewPager2>(R.id.viewPagerContainer).setCurrentItem(1)
            findViewById<ImageView>(R.id.openPhotoBtn).setImageResource(R.drawable.scenery_photo)
            findViewById<ImageView>(R.id.openShotBtn).setImageResource(R.drawable.scenery_shot_selected)
        }
    }

    /**
     * For example, media picked and then a switch to SHOT with no resource chosen gives a disabled
     * confirm button.
     */
    private fun updateConfirmButton() {
        val hasResult = when (currentMode) {
            Mode.PHOTO -> selectedMedia != null
            Mode.SHOT -> selectedResource != null
        }
        if (hasResult) {
            findViewById<ImageView>(R.id.openConfirmBtn).isEnabled = true
            findViewById<ImageView>(R.id.openConfirmBtn).setImageResource(R.drawable.scenery_confirm_selected)
        } else {
            findViewById<ImageView>(R.id.openConfirmBtn).isEnabled = false
            findViewById<ImageView>(R.id.openConfirmBtn).setImageResource(R.drawable.scenery_confirm)
        }
    }

    /**
     * The picker is single-select, so only the first item is kept, and an empty list clears the
     * selection.
     */
    private val onMediaSelected = { list: List<MediaStoreMedia> ->
        selectedMedia = if (list.isEmpty()) null else list[0]
        updateConfirmButton()
    }
    /**
     * It reports a cancel and finishes without setting a result; the lambda returns true to the
     * picker.
     */
    private val onCompleted: () -> Boolean = {
        AdvanceStatistic.instance.reportElementContents("edit_page_replace_cancel") {
            put("sub_element_id", replaceData.projectId)
            put("page", "template_edit_page")
        }
        finish()
        true
    }
    /**
     * It only reports a preview event, with content_id chosen by whether the checked item is a
     * video.
     */
    private val onChecked = { isVideo: Boolean ->
        AdvanceStatistic.instance.reportElementContents("edit_page_preview") {
            put("sub_element_id", replaceData.projectId)
            put("page", "template_edit_page")
            put("content_id", if (isVideo) "user_video" else "user_photo")
        }

    }

    /**
     * res may be null, which clears the resource but still stores the group.
     */
    private val onResourceSelected = { group: SceneryShot.Scene.Sub.SsGroup, res: Resource? ->
        selectedGroup = group
        selectedResource = res
        updateConfirmButton()
    }

    /**
     * It always has two pages: the media picker at PHOTO_TAB_INDEX and the scenery library at any
     * other position.
     */
    inner class MainPageAdapter : FragmentStateAdapter(this@SceneryShotActivity) {

        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // The picker is single-select for all media types, is tagged with the content URI
                // being replaced, and sends its events to this activity's lambdas.
                PHOTO_TAB_INDEX -> FeatureRegistry.editorFeature.value.createEditorFragment(
                    MediaPickerConfig(
                        multiSelect = false,
                        mode = MediaPickerConfig.MediaMode.ALL,
                        requestTag = replaceData.contentUri,
                        checkStyle = MediaPickerConfig.CheckStyle.EDGE,
                        null,
                        onMediaSelected = onMediaSelected,
                        onCompleted = onCompleted,
                        onChecked = onChecked
                    )
                )
                else -> SceneLibraryFragment.newInstance(
                    replaceData = replaceData,
                    onResourceSelected = onResourceSelected
                )
            }
        }
    }


}
