/*
 * Shows one template: loading starts at once, the template id from the intent is handed to the
 * home view model, and the loaded template fills the title, tip, tags and cover video. A load
 * error, or an intent without an id, ends the loading and shows the common error toast. Playback
 * position flows from PlayerEventListener into updateProgress, and user drags on the seek bar flow
 * back into the player.
 */
package com.dormelia.salad.home.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import app.home.detail.handlers.ClearDetailTagsAction
import app.home.detail.handlers.LoadingVisibilityHandler
import app.home.detail.handlers.PlayStatsAction
import app.home.detail.handlers.PlayerEventListener
import app.home.detail.handlers.SeekProgressHandler
import com.dormelia.salad.core.modle.Template
import com.hjq.toast.ToastUtils
import ui.common.ViewState
import com.dormelia.salad.home.R
import com.dormelia.salad.home.base.HomeBaseActivity
import com.kk.taurus.playerbase.entity.DataSource
import com.chenenyu.router.annotation.Route
import com.kk.taurus.playerbase.widget.BaseVideoView

/**
 * Template detail page opened from the home list with a "templateId" extra: plays the template's
 * video with its title and tags; the make button starts a project from the template.
 */
@Route("salad://templateDetailPage")
class HomeDetailActivity : HomeBaseActivity(R.layout.home_detail_activity) {

    /** Video width and height last reported by the player. */
    var seekPosition = 0
    var pendingPosition = 0

    /**
     * The player view is looked up on first use, which comes after the layout is set.
     */
    private val player by lazy { findViewById<BaseVideoView>(R.id.playerDetail)!! }

    override fun getProjectId(): String = projectId

    override fun initData() {
        // The handler is invoked with true here and with false once a template or a load error
        // arrives.
        val loading = LoadingVisibilityHandler(this)
        loading(true)
        player.setOnPlayerEventListener(PlayerEventListener(this))
        findViewById<SeekBar>(R.id.videoProgress)!!.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags seek. Progress set by updateProgress has fromUser false, so
                    // it does not seek again.
                    if (fromUser) {
                        player.seekTo(progress)
                        SeekProgressHandler(this@HomeDetailActivity)(progress, progress)
                    }
                }

                // the bar counts milliseconds of the video, also before updateProgress first ran
                override fun onStartTrackingTouch(seekBar: SeekBar) { seekBar.max = maxOf(player.duration, 1) }
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        // The close button finishes the page.
        findViewById<View>(R.id.ivDetailClose)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.btnDetailMake)!!.setOnClickListener { onDestinationPrepared() }

        // Each delivered template clears the loading, becomes the selected template and is shown.
        homeViewModel._templateLiveData.observe(this) {
            loading(false)
            homeViewModel.selectedTemplate = it
            showTemplate(it)
        }
        homeViewModel.uiState.observe(this) {
            // a template that does not load: stop loading and say so, as the home screen does
            if (it is ViewState.LoadError) {
                // Loading is cleared and the error toast is shown only for LoadError; other ui
                // states are ignored here.
                loading(false)
                ToastUtils.show(R.string.user_comm_error_notice)
            }
        }
        // a link without a template id ends as an unknown template does
        intent.getStringExtra("templateId")?.let { homeViewModel.loadTemplate(it) }
            ?: run { homeViewModel.uiState.value = ViewState.LoadError() }
    }

    private fun showTemplate(template: Template) {
        findViewById<AppCompatTextView>(R.id.tvDetailTitle)!!.text = template.title
        findViewById<AppCompatTextView>(R.id.tvDetailTip)!!.text = template.tip
        // Old tags are cleared before adding, so a second delivery of a template does not repeat
        // them.
        ClearDetailTagsAction(this)()
        val tags = findViewById<LinearLayout>(R.id.detailTagsWrap)!!
        template.tags.forEach { tag ->
            tags.addView(AppCompatTextView(this).apply { text = tag })
        }
        // A template with an empty cover video shows its text and tags but plays nothing.
        if (template.coverVideo.isNotEmpty()) {
            player.setDataSource(DataSource(template.coverVideo))
            player.start()
        }
        PlayStatsAction(this)()
    }

    /** Shows the playback position [position] (ms) on the progress bar and the time text. */
    fun updateProgress(position: Int) {
        findViewById<SeekBar>(R.id.videoProgress)!!.apply {
            // The max is at least 1, so a duration of 0 before the video is known still gives a
            // valid bar.
            max = maxOf(player.duration, 1)
            progress = position
        }
        // Integer division drops milliseconds; for example, 125400 ms gives 125 seconds and the
        // text "02:05".
        val seconds = position / 1000
        findViewById<AppCompatTextView>(R.id.videoTime)!!.text =
            String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resume is called only when the player already holds a playback state, so nothing starts
        // before a template is loaded.
        if (player.isInPlaybackState) player.resume()
    }

    override fun onDestroy() {
        // Playback is stopped before the base class tears the activity down.
        player.stopPlayback()
        super.onDestroy()
    }
}
