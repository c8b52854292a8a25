/*
 * Lets the user pick one video in an embedded editor picker fragment, extracts its audio, and
 * returns the result to the caller. The picker callback stores the chosen media and enables the Go
 * button. A click checks the duration and hands the media to AudioExtractViewModel. That view
 * model's extractResult drives a loading dialog and error toasts, and its extractState finishes
 * the activity with RESULT_OK and the result under EXTRA_RESULT.
 */
package com.dormelia.salad.music

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.feature.FeatureRegistry
import app.analytics.params.ActionParams
import ui.common.ViewState
import advance.statistic.AdvanceStatistic
import app.feature.editor.MediaPickerConfig
import com.common.ui.ext.dp
import com.dormelia.salad.core.dialog.SaladLoadingDialog
import com.dormelia.salad.core.arch.CoreActivity
import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.music.databinding.MusicActivityDirectExtractBinding
import com.dormelia.salad.music.viewmodel.AudioExtractViewModel
import com.dormelia.salad.music.viewmodel.ExtractException
import com.dormelia.salad.music.viewmodel.MusicHistoryViewModel
import com.hjq.toast.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class DirectExtractActivity : CoreActivity() {

    private val binding: MusicActivityDirectExtractBinding by lazy(LazyThreadSafetyMode.NONE) {
        MusicActivityDirectExtractBinding.inflate(layoutInflater)
    }

    private val viewModel: AudioExtractViewModel by viewModels()

    private val historyViewModel: MusicHistoryViewModel by viewModels()

    /**
     * Only the first selected item is kept, and an empty list clears the selection and disables
     * Go.
     */
    private val onMediaSelected: (List<MediaStoreMedia>) -> Unit = { medias ->
        selectedMedia = medias.getOrNull(0)
        binding.btnGo.isEnabled = selectedMedia != null
    }

    /**
     * Property initializers run in declaration order, so onMediaSelected must be declared above
     * this config or the config would capture null.
     */
    private val pickerConfig = MediaPickerConfig(
        false,
        MediaPickerConfig.MediaMode.VIDEO,
        null,
        MediaPickerConfig.CheckStyle.EDGE,
        Rect(0, 0, 0, 120.dp),
        onMediaSelected,
        null,
        null
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Go stays disabled until the picker reports a selection.
        binding.btnGo.isEnabled = false
        val media =
            FeatureRegistry.getEditorFeature()
                .createEditorFragment(pickerConfig)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, media)
            .commit()
        viewModel.musicHistory = historyViewModel
        // Any emission here counts as success, so the result is handed back and the activity
        // closes.
        viewModel.extractState.observeData {
            setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    putExtra(EXTRA_RESULT, it)
                })
            finish()
        }
        viewModel.extractResult.observeData {
            when (it) {
                is ViewState.LoadError -> {
                    loadingDialog?.dismiss()
                    val ex = it.exception
                    if (ex is ExtractException) {
                        lifecycleScope.launch {
                            // The toast appears 300 ms after the dialog is dismissed. Because it
                            // runs in lifecycleScope, it is dropped if the activity is destroyed
                            // first.
                            delay(300)
                            // Error codes other than 0 and 1 show no message.
                            when (ex.errorCode) {
                                0 -> showToast(R.string.music_extract_no_audio)
                                1 -> showToast(R.string.music_extract_failed)
                            }
                        }
                    }
                }
                is ViewState.ExtractStateLoading -> {
                    // Each loading state opens a new dialog and registers it as the current
                    // loading dialog.
                    setLoadingDialog(SaladLoadingDialog.open(this, null))
                }
                is ViewState.Loaded -> {
                    loadingDialog?.dismiss()
                }
            }
        }
        binding.btnGo.setOnClickListener {
            selectedMedia?.let { media ->
                if (media.duration > longDurationSeconds) {
                    showToast(R.string.music_extract_long_duration)
                } else {
                    viewModel.startExtractAudio(media)
                }
            }

            // The statistic is reported on every click, even when nothing is selected or the video
            // is rejected.
            AdvanceStatistic.instance.reportElementContents("edit_page_music_extract_use", ActionParams("Album"))
        }
    }

    private var selectedMedia: MediaStoreMedia? = null

    private val longDurationSeconds =
        TimeUnit.MINUTES.toSeconds(10)

    companion object {
        const val EXTRA_RESULT = "extra_result"
    }
}

/**
 * Shows the string resource as a toast; falls back to the raw id when the resource is missing.
 */
private fun showToast(resId: Int) {
    ToastUtils.checkToastState()
    try {
        ToastUtils.checkToastState()
        // The text is resolved through the context of the toast's current view, since this
        // function has no Context of its own.
        ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(resId))
    } catch (e: Resources.NotFoundException) {
        ToastUtils.show(resId.toString())
    }
}
