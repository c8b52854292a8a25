package com.dormelia.salad.music.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.common.base.music.model.MusicItem
import ui.common.ViewState

/**
 * 音频提取的ViewModel
 */
class AudioExtractViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 音乐提取发生改变时
     */
    private val mutableExtractState = MutableLiveData<MusicItem>()
    /**
     * Observers only get this read-only view; updates go through the private mutable field.
     */
    val extractState: LiveData<MusicItem> = mutableExtractState

    private val mutableExtractResult = MutableLiveData<ViewState>()
    val extractResult: LiveData<ViewState> = mutableExtractResult

    /**
     * Nullable and settable from outside, so callers must check it before use.
     */
    var musicHistory: MusicHistoryViewModel? = null
}
