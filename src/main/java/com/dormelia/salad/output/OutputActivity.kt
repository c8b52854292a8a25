/*
 * Sets up the output screen from the intent extras: the view model gets the video path, uri,
 * project id and upload status, and the page view is reported with the template id, video type and
 * export cost. The exported video plays with the activity's lifecycle. The upload status is
 * refreshed in a coroutine and mirrored into isUploaded. The share row holds one item per target,
 * and a click shares the video through ShareSDK.
 */
package com.dormelia.salad.output

import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import advance.statistic.AdvanceStatistic
import app.output.PlayerStopListener
import app.output.updateUploadStatus
import app.output.upload.ShareTarget
import app.output.upload.ShareTypeComparator
import app.share.FacebookShareListener
import app.share.TiktokShareListener
import app.share.VideoShareInfo
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.modle.UploadStatus
import com.kk.taurus.playerbase.entity.DataSource
import kotlinx.android.synthetic.main.activity_output.*
import kotlinx.coroutines.launch

/**
 * The output screen, opened by OutputLauncher when an export is saved: plays the exported video,
 * reports the project's status to the backend and offers the share targets.
 */
class OutputActivity : CoreActivity(R.layout.activity_output) {

    val viewModel by viewModels<OutputViewModel>()

    /**
     * Stays empty when the intent has no template id.
     */
    private var templateId = ""

    override fun getPageName(): String = "template_output_page"

    override fun initData() {
        // The extras are copied into the view model before anything reads them below.
        viewModel.outputPath = intent.getStringExtra("video_path")
        viewModel.outputUri = intent.getParcelableExtra<Uri>("video_uri")
        viewModel.projectId = intent.getStringExtra("project_id") ?: ""
        templateId = intent.getStringExtra("template_id") ?: ""
        (intent.getSerializableExtra("project_status") as? UploadStatus)?.let { viewModel.uploadStatus = it }
        // The report uses defaults for missing extras: type TYPE_PORTRAIT and a cost of 0.
        AdvanceStatistic.reportViewShow(getPageName(), mapOf(
            "content_id" to templateId,
            "sub_element_id" to viewModel.projectId,
            "type" to intent.getIntExtra("video_type", UploadStatus.TYPE_PORTRAIT).toString(),
            "cost" to intent.getLongExtra("export_cost", 0L).toString(),
        ))

        // The error listener is set before playback starts.
        playerOutput.setOnErrorEventListener(PlayerStopListener(this))
        initPlay()

        // Every upload state is mirrored into isUploaded, and the refresh runs in lifecycleScope,
        // so it stops with the activity.
        viewModel.uploadState.observe(this) { viewModel.isUploaded = it }
        lifecycleScope.launch { viewModel.updateUploadStatus() }

        val targets = listOf(
            ShareTarget(R.drawable.output_share_tiktok, "TikTok", ShareTarget.SHARE_TIKTOK),
            ShareTarget(R.drawable.output_share_facebook, "Facebook", ShareTarget.SHARE_FB),
        ).sortedWith(ShareTypeComparator())
        // Targets are added in the order ShareTypeComparator gives, not in the order they are
        // listed.
        val container = findViewById<LinearLayout>(R.id.outputShareTargets)!!
        for (target in targets) {
            container.addView(TextView(this).apply {
                text = target.name
                // The target's icon is drawn above its name.
                setCompoundDrawablesWithIntrinsicBounds(0, target.resId, 0, 0)
                setOnClickListener { share(target) }
            })
        }
    }

    fun initPlay() {
        playerOutput.setDataSource(DataSource(viewModel.outputPath))
        playerOutput.start()
    }

    /** Shares the exported video to [target] through its ShareSDK platform. */
    private fun share(target: ShareTarget) {
        // The share info is built from the view model at click time, so it carries the current
        // title and share url.
        val info = VideoShareInfo(viewModel.title, viewModel.shareUrl, viewModel.outputPath, viewModel.outputUri,
            viewModel.projectId, templateId)
        // The target's name doubles as the ShareSDK platform name for the lookup.
        val platform = ShareSDK.getPlatform(target.name)
        // Facebook's listener gets a loading dialog that is opened right away, while TikTok's
        // listener gets none.
        platform.platformActionListener = when (target.type) {
            ShareTarget.SHARE_FB -> FacebookShareListener(info, SaladLoadingDialog.open(this, null), info, info)
            else -> TiktokShareListener(info, info, info)
        }
        // Shares as video, with the title, the text and the exported file's path.
        val params = Platform.ShareParams()
        params.shareType = Platform.SHARE_VIDEO
        params.title = info.title
        params.text = info.content
        params.setFilePath(info.videoPath)
        platform.share(params)
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses and resumes with the activity and is stopped before the base class is
        // destroyed.
        playerOutput.pause()
    }

    override fun onResume() {
        super.onResume()
        playerOutput.resume()
    }

    override fun onDestroy() {
        playerOutput.stopPlayback()
        super.onDestroy()
    }
}
