/*
 * Runs the music-editing state of the preview editor. On bind it hooks the music track's scroll
 * callbacks and the track-history list. On resume it slides in both music panels, subscribes to
 * music info, playback, progress and change events, wires the back, change, extract, fade and
 * recover buttons, and refreshes music info. Every way of picking music (history "use", library
 * result, recover) ends with refreshMusicInfo and a player reload. The shared loadingDialog field
 * lets the musicInfo observer close whichever dialog was opened. The launcher must be registered
 * in onCreate before the change or extract buttons launch it.
 */
package com.dormelia.salad.editor.render.component

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dormelia.salad.core.R as CoreR
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.statistic.AdvanceStatisticModel
import com.dormelia.salad.editor.R
import com.dormelia.salad.editor.edit.widget.MusicTrackHistoryView
import com.dormelia.salad.editor.edit.widget.MusicTrackView
import com.dormelia.salad.editor.edit.widget.MusicView
import com.dormelia.salad.editor.music.MusicFadeDialog
import com.dormelia.salad.editor.music.MusicViewModel
import com.dormelia.salad.editor.render.preview.PreviewEditorActivity
import app.feature.FeatureRegistry
import app.codec.MoviePlanManager
import app.feature.music.model.MusicItem
import advance.statistic.AdvanceStatistic
import app.editor.preview.MusicFadeConfig
import app.editor.preview.MusicTimeConfig
import app.feature.music.MusicPage
import com.dormelia.salad.core.utils.DensityUtils
import kotlinx.coroutines.launch

/**
 * 音乐状态
 *
 * 负责：进入/退出时绑定音乐轨道与音乐面板的监听
 */
class MusicStateComponent(
    activityResultRegistry: ActivityResultRegistry
) : BaseStateComponent(activityResultRegistry) {

    /**
     * Assigned only in onCreate; a click on the change or extract button before that would hit an
     * uninitialized lateinit and throw.
     */
    private lateinit var mMusicLibraryLauncher: ActivityResultLauncher<Intent>

    /**
     * Shared by the history, library-result, recover and resume paths; the musicInfo observer
     * dismisses it and sets it back to null.
     */
    private var loadingDialog: SaladLoadingDialog?=null

    /**
     * Pause the player and stop preview music before sliding the panels out, so nothing keeps
     * sounding after the panel is gone. The state pops only when the bottomMusic animation
     * ends, not the track panel's.
     */
    private val bottomHideAction: PreviewEditorActivity.() -> Unit = {
        previewViewModel.previewPlayerMgr.pause()
        musicViewModel.stopMusic()
        bottomOut(findViewById(R.id.bottomMusic)) { popState() }
        bottomOut(findViewById(R.id.bottomMusicTrack))
    }

    /**
     * Returns the same lambda the back button calls, so both ways of leaving run identical pause,
     * stop and slide-out steps.
     */
    override val onHideAction: PreviewEditorActivity.() -> Unit get() {
        return bottomHideAction
    }

    /**
     * Cached on bind so the launcher callback registered in onCreate can add the chosen item;
     * while still null, the safe call skips the add.
     */
    private var musicTrackHistoryView: MusicTrackHistoryView?=null

    /**
     * Bind only attaches listeners; the panels are shown later by the resume action.
     */
    private val trackBindingHandler: PreviewEditorActivity.() -> Unit = {
        findViewById<MusicTrackView>(R.id.editorMusicTrack)!!.addChangeListener(object : MusicView.ScrollListener{
            override fun onDataChanged() {
            }

            // Playback pauses during the drag so the preview does not keep running from the old
            // music offset.
            override fun onScrollStart() {
                previewViewModel.previewPlayerMgr.pause()
            }

            // The dragged offset becomes the new music start and the video duration is kept from
            // the current range, then playback resumes. For example, a drag ending at 12.5 gives
            // MusicTimeConfig(12.5, current videoDuration).
            override fun onScrollComplete(musicStartTime: Double) {
                previewViewModel.previewPlayerMgr.updateTimeRange(
                    MusicTimeConfig(
                        musicStartTime,
                        previewViewModel.previewPlayerMgr.timeRange.videoDuration
                    )
                )
                previewViewModel.previewPlayerMgr.play()
            }

        })


        musicTrackHistoryView = findViewById(R.id.musicTrackList)
        findViewById<MusicTrackHistoryView>(R.id.musicTrackList).changeMusicPlay { play, item, use ->
            this@MusicStateComponent.activity.lifecycleScope.launch {
                // The play and use flags are handled independently. With play, the player is
                // paused and the item is passed to musicManager.pending; without it, preview music
                // is stopped.
                if(play) {
                    previewViewModel.previewPlayerMgr.pause()
                    musicViewModel.musicManager.pending(item.path)
                }else{
                    musicViewModel.stopMusic(false)
                }
                // When both flags are true, the pending preview is stopped again right away before
                // the item is applied to the project.
                if(use) {
                    musicViewModel.stopMusic(false)
                    // A repeated "use" is ignored while any loading dialog is still up. Only the
                    // musicInfo observer, or the next resume, dismisses it.
                    if(loadingDialog?.isShowing==true){
                        return@launch
                    }
                    loadingDialog = DensityUtils.showLoadingDialog(this@MusicStateComponent.activity)
                    musicViewModel.changeMusic(item.path, item.duration.toDouble(), item.name)
                    musicViewModel.refreshMusicInfo()
                    previewViewModel.previewPlayerMgr.reload(false)
                    // Passes false here, whereas the library-result path in onCreate passes true
                    // for the same item type.
                    musicTrackHistoryView?.addMusicItem(item, false)

                    // 更新音乐信息
                    AdvanceStatisticModel.get().applySource(item)
                }
            }
        }
    }

    private val emptyPreviewBinding: PreviewEditorActivity.() -> Unit = { }

    /**
     * Runs on every resume, so the panels slide in again and each click listener is set again
     * (setOnClickListener replaces the previous one).
     */
    private val editorControlsBinding: PreviewEditorActivity.() -> Unit = editorControlsBinding@{

        // Seeds the track with the last known progress before the progress observer below delivers
        // new values.
        previewViewModel.previewPlayerMgr.progress.value?.let {
            findViewById<MusicTrackView>(R.id.editorMusicTrack).setProgress(it)
        }
        bottomIn(findViewById(R.id.bottomMusic))
        bottomIn(findViewById(R.id.bottomMusicTrack))
        // Any musicInfo emission closes the loading dialog, even a null one; only a non-null value
        // updates the track and history views.
        observe2(musicViewModel.musicInfo) {
            loadingDialog?.dismiss()
            loadingDialog=null
            it?.let {
                findViewById<MusicTrackView>(R.id.editorMusicTrack).setData(it)
                // With no progress value yet, the track is placed at 0f.
                findViewById<MusicTrackView>(R.id.editorMusicTrack)!!.setProgress(previewViewModel.previewPlayerMgr.progress.value?:0f)
                // When getConfig().musicPath is null, an empty path is passed instead.
                findViewById<MusicTrackHistoryView>(R.id.musicTrackList)!!.addMoviePlanMusic(it, getConfig().musicPath?:"",getConfig().moviePlan.moviePlan.music.id)
            }
        }
        // Once the player starts, preview music from the history list is stopped so the two never
        // sound together.
        observe2(previewViewModel.previewPlayerMgr.playing) {
            if (it==true){
                musicViewModel.stopMusic()
            }
        }
        observe2(previewViewModel.previewPlayerMgr.progress) {
            findViewById<MusicTrackView>(R.id.editorMusicTrack).setProgress(it)
        }

        // Each value of musicViewModel.changed is handed to the history list's complete method.
        observe2(musicViewModel.changed){
            findViewById<MusicTrackHistoryView>(R.id.musicTrackList).complete(it)

        }

        // The click time is stored in the view's tag. For example, a tap at 1000 is accepted and
        // stored. A tap at 1300 is 300 ms later, not over 500, so it is ignored and the tag stays
        // 1000. A tap at 1600 is 600 ms later and is accepted.
        findViewById<ImageView>(R.id.ivEditMusicBack).setOnClickListener { view ->
            // 500ms 内的重复点击忽略
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
                bottomHideAction()
            }
        }

        // Opens the MUSICS page through the launcher; the chosen MusicItem comes back through the
        // callback registered in onCreate.
        findViewById<LinearLayout>(R.id.tvChangeMusic).setOnClickListener { view ->
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
                previewViewModel.previewPlayerMgr.pause()

                val intent = FeatureRegistry.getMusicFeature().getMusicPageIntent(
                    this,
                    MusicPage.MUSICS,
                    previewViewModel.templateId,
                        previewViewModel.template.id
                )
                mMusicLibraryLauncher.launch(intent)

                // 更换音乐按钮点击统计
                AdvanceStatistic.instance.reportElementContents(
                    "edit_page_music_warehouse"
                ) {
                    put("sub_element_id", previewViewModel.templateId)
                    put("page", "template_edit_page")
                    put("action", "Music")
                }
            }
        }

        // Same flow as the change button, but opens the EXTRACT_DIRECT page of the music feature.
        findViewById<LinearLayout>(R.id.tvExtractMusic).setOnClickListener { view ->
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
                previewViewModel.previewPlayerMgr.pause()
                val intent = FeatureRegistry.getMusicFeature().getMusicPageIntent(
                    this,
                    MusicPage.EXTRACT_DIRECT,
                    previewViewModel.templateId,
                        previewViewModel.template.id
                )
                mMusicLibraryLauncher.launch(intent)

                // 从视频提取音乐按钮点击统计
                AdvanceStatistic.instance.reportElementContents(
                    "edit_page_music_extract"
                ) {
                    put("sub_element_id", previewViewModel.templateId)
                    put("page", "template_edit_page")
                    put("action", "Music")
                }
            }
        }

        findViewById<android.widget.LinearLayout>(R.id.tvFadeMusic).setOnClickListener { view ->//淡变
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
                // 音乐淡入淡出按钮点击统计
                AdvanceStatistic.instance.reportElementAction(
                    "edit_page_music_desalt",
                    mapOf(
                        "sub_element_id" to previewViewModel.templateId,
                        "page" to "template_edit_page"
                    )
                )
                // Both preview music and the player are silenced while the fade dialog is open.
                musicViewModel.stopMusic()
                previewViewModel.previewPlayerMgr.pause()
                // The player's current fade durations fill both the editable and the initial
                // fields of the dialog.
                MusicFadeDialog().apply {
                    previewViewModel.previewPlayerMgr.fadeConfig.let {
                        headFadeDuration = it.headFadeDuration
                        tailFadeDuration = it.tailFadeDuration
                        initialHeadFadeDuration = it.headFadeDuration
                        initialTailFadeDuration = it.tailFadeDuration
                    }


                    projectId = previewViewModel.templateId

                    // When the dialog appears, the track draws its fade overlay from the current
                    // config.
                    onShow = {
                        findViewById<MusicTrackView>(R.id.editorMusicTrack).fadeShow(
                            previewViewModel.previewPlayerMgr.fadeConfig.headFadeDuration,
                            previewViewModel.previewPlayerMgr.fadeConfig.tailFadeDuration,
                            true
                        )
                    }
                    // isHead sends slider progress to startFade for the head and to endFade for
                    // the tail.
                    onFadeChange = { progress, isHead ->
                        if (isHead) {
                            findViewById<MusicTrackView>(R.id.editorMusicTrack).startFade(progress)
                        } else {
                            findViewById<MusicTrackView>(R.id.editorMusicTrack).endFade(progress)
                        }
                    }
                    // The overlay is always cleared. The fade config is replaced only when both
                    // change and enable are true. Playback resumes, and the statistic records
                    // enable, whenever change is true, so an unchanged dialog leaves the player
                    // paused.
                    onResult = { head, tail, enable, change ->
                        findViewById<MusicTrackView>(R.id.editorMusicTrack).fadeShow(0f, 0f, false)
                        if (change) {
                            if(enable) {
                                previewViewModel.previewPlayerMgr.fadeConfig = MusicFadeConfig(head, tail)
                            }
                        }
                        if (change) {
                            previewViewModel.previewPlayerMgr.play()
                            AdvanceStatisticModel.get().musicFadeEnabled=enable
                        }
                    }
                }.show(supportFragmentManager, "javaClass")
            }
        }

        // Restores the fallback music: the name comes from lastMusicName, the start time is set to
        // videoDuration, the path goes back to originPath, and the concat info uses musicPath for
        // both paths with a 0.0 offset.
        findViewById<LinearLayout>(R.id.tvRecoverMusic).setOnClickListener { view ->
            val lastClickTime = view.getTag(CoreR.id.last_click_time) as? Long
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == null || currentTime - lastClickTime > 500L) {
                view.setTag(CoreR.id.last_click_time, currentTime)
                previewViewModel.previewPlayerMgr.pause()
                musicViewModel.stopMusic(false)
                findViewById<MusicTrackHistoryView>(R.id.musicTrackList).recover()
                loadingDialog = DensityUtils.showLoadingDialog(this)
                musicViewModel.musicName = musicViewModel.lastMusicName
                musicViewModel.musicStartTime = musicViewModel.videoDuration
                musicViewModel.musicHelper.musicMgr.path = musicViewModel.musicHelper.musicMgr.originPath
                // Requires musicHelper.musicPath to be non-null; the !! throws a
                // NullPointerException otherwise.
                musicViewModel.musicConcatInfo = MusicViewModel.MusicConcatInfo(
                    musicViewModel.musicHelper.musicPath!!,
                    musicViewModel.musicHelper.musicPath!!,
                    0.0
                )

                // Reloads with true here, whereas both selection paths reload with false.
                lifecycleScope.launch {
                    musicViewModel.refreshMusicInfo()
                    previewViewModel.previewPlayerMgr.reload(true)

                    // 恢复默认音乐的统计信息
                    AdvanceStatisticModel.get().setDefaultMusic(
                        MoviePlanManager.instance.moviePlan.let { it.moviePlan.music.id }
                    )
                }
            }
        }
        // Any leftover dialog is dismissed before a new one is shown, so the field tracks only the
        // newest dialog for the musicInfo observer to close.
        lifecycleScope.launch {
            loadingDialog?.dismiss()
            loadingDialog = DensityUtils.showLoadingDialog(this@editorControlsBinding)
            musicViewModel.refreshMusicInfo()
        }
    }

    /**
     * Unbinding does nothing; listeners attached on bind and resume are left in place.
     */
    override val onUnbindAction: PreviewEditorActivity.() -> Unit get() {
        return emptyPreviewBinding
    }

    override val onBindAction: PreviewEditorActivity.() -> Unit get() {
        return trackBindingHandler
    }

    /**
     * Resume, not bind, is where panel animation, observers and button wiring happen.
     */
    override val onResumeAction: PreviewEditorActivity.() -> Unit get() {
        return editorControlsBinding
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Only a MusicItem stored under the music feature's musicScheme key is used; a missing
        // intent or any other extra type is ignored.
        mMusicLibraryLauncher = registerResultLauncher { data ->
            data?.getSerializableExtra(FeatureRegistry.getMusicFeature().musicScheme)?.let { item ->
                if (item is MusicItem) {
                    // 确保在协程作用域中执行suspend函数
                    activity.lifecycleScope.launch {
                        loadingDialog = DensityUtils.showLoadingDialog(activity)
                        musicViewModel.changeMusic(item.path, item.duration.toDouble(), item.name)
                        musicViewModel.refreshMusicInfo()
                        previewViewModel.previewPlayerMgr.reload(false)
                        musicTrackHistoryView?.addMusicItem(item, true)

                        // 更新音乐信息
                        AdvanceStatisticModel.get().applySource(item)
                    }
                }
            }
        }

    }

    /**
     * Only preview music is stopped on pause; the preview player itself is not paused here.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        musicViewModel.stopMusic()
    }
}
