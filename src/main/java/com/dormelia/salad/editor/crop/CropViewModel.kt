/*
 * Holds the cut and speed state for one clip. Call updateParams first to choose the clip, then
 * loadCropData to fill cutFrom, clipTime, factor and duration from MoviePlanManager. The screen
 * changes these fields, and updateCropData writes them back to the plan. mCropData is lateinit, so
 * getContentUri and updateCropData need a load that returned data.
 */
package com.dormelia.salad.editor.crop

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.codec.MoviePlanManager
import app.common.CountryCodes
import app.salad.crop.VideoCropData
import app.salad.crop.getVideoCropData
import app.salad.crop.updateWhenCrop
import app.salad.replace.ReplaceData
import app.salad.replace.ReplaceResult
import com.dormelia.salad.core.arch.CoreViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CropViewModel : CoreViewModel() {
    lateinit var mCropData: VideoCropData

    var cutFrom = 0f
    var clipTime = 2f
    var factor = 1f
    var position = -1
    val cropRepository = MoviePlanManager.instance
    var duration = 2f
    var isVideo: Boolean = false
    var mediaSelection: ReplaceResult? = null
    var mediaItem: ReplaceData? = null
    var clipIndex = -1
    private val selectedLive = MutableLiveData<Boolean>()
    val selected: LiveData<Boolean> = selectedLive
    private val progressLive = MutableLiveData<Float>()
    val progress: LiveData<Float> = progressLive
    var isInitialized = false
    fun setSelected(select: Boolean) {
        this.selectedLive.postValue(select)
    }

    suspend fun loadCropData() {
        // The path stays empty when the clip is not a video or there is no selection. If both
        // media and video are present, video.uri wins because it is assigned second.
        var path = ""
        if (this.isVideo) {
            this.mediaSelection?.let {
                val media = it.media
                if (media != null && media.isVideo) {
                    path = media.uri.toString()
                }
                val video = it.video
                if (video != null) {
                    path = video.uri
                }
            }
        }
        // A null result leaves every field unchanged and mCropData not set.
        withContext(Dispatchers.IO) {
            cropRepository.getVideoCropData(clipIndex, position, path)
        }?.let {
            this.mCropData = it
            duration = it.duration
            cutFrom = it.cutFrom
            clipTime = it.clipTime
            factor = it.factor
        }
    }

    fun getContentUri(): String {
        var uri = mCropData.contentUri
        // A non-null local path from findLocalPath replaces the stored URI. Otherwise the URI is
        // returned as it is.
        if (!CountryCodes.isBlank(uri)) {
            cropRepository.findLocalPath(uri).let {
                if (it != null) {
                    uri = it
                }
            }
        }
        return uri

    }

    fun updateProgress(curr: Float) {
        // curr is divided by clipTime × 1000: curr 1000 with clipTime 2 gives 0.5.
        val p = (curr / (this.clipTime * 1000))
        progressLive.postValue(p)
    }

    fun factorToProgress(factor2: Float): Float {
        // Maps speed onto a piecewise scale. 0.6 gives (60 − 20) / 8 = 5, so 5.05. 1.5 gives 5 +
        // 10.01 = 15.01. 3.0 gives 25.01, and anything above 4 gives 30. 1.0 falls in the first
        // range: 10 × 1.01 = 10.1.
        return if (factor2 <= 0.2f) {
            0f
        } else if (factor2 >= 0.2f && factor2 <= 1.0f) {
            ((factor2 * 100 - 20) / 8).toInt() * 1.01f
        } else if (factor2 >= 1.0f && factor2 <= 2.0f) {
            ((factor2 * 100 - 100) / 10).toInt() + 10.01f
        } else if (factor2 >= 2.0f && factor2 <= 4.0f) {
            ((factor2 * 100 - 200) / 20).toInt() + 20.01f
        } else {
            30.0f
        }
    }

    /** The clip the video cut works on: paragraph [clipIndex], resource [position]. */
    fun updateParams(clipIndex: Int, position: Int) {
        this.clipIndex = clipIndex
        this.position = position
    }

    /** The cut and speed chosen here, into the crop data and the plan. */
    suspend fun updateCropData() {
        mCropData.cutFrom = cutFrom
        // The source span is clipTime stretched by factor: cutFrom 1, clipTime 2 and factor 1.5
        // give cutTo 4.
        mCropData.cutTo = cutFrom + clipTime * factor
        mCropData.factor = factor
        cropRepository.updateWhenCrop(clipIndex, position, mCropData)
    }
}
