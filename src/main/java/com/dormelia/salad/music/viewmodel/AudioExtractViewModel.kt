/*
 * Starts audio extraction for a picked MediaStore video and exposes extraction progress and
 * outcome as LiveData. The mutable holders are internal, so code in the same module can write them
 * while the UI only observes the read-only views.
 */
package com.dormelia.salad.music.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.audio.extract.extractAudio
import com.dormelia.salad.core.modle.MediaStoreMedia
import kotlinx.coroutines.launch
import app.feature.music.model.MusicItem
import ui.common.ViewState

/**
 * 音频提取的ViewModel
 */
class AudioExtractViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 音乐提取发生改变时
     */
    internal val mutableExtractState = MutableLiveData<MusicItem>()
    val extractState: LiveData<MusicItem> = mutableExtractState

    internal val mutableExtractResult = MutableLiveData<ViewState>()
    val extractResult: LiveData<ViewState> = mutableExtractResult

    var musicHistory: MusicHistoryViewModel? = null

    /** Extracts the audio of the picked video into the history. */
    fun startExtractAudio(media: MediaStoreMedia) {
        // viewModelScope cancels the extraction when this ViewModel is cleared. The uri and mime
        // are passed alongside the whole media object.
        viewModelScope.launch { extractAudio(media.uri, media.mime, media) }
    }
}
