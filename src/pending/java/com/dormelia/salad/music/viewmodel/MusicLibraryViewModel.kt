package com.dormelia.salad.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import e.a.a.i.network.MusicNetwork
import com.dormelia.salad.core.modle.MusicStyle

class MusicLibraryViewModel : ViewModel() {

    /**
     * This model keeps its own MusicNetwork instance.
     */
    private val repository = MusicNetwork()

    private val mutableStyles = MutableLiveData<List<MusicStyle>>()
    /**
     * Observers only read styles; updates go through mutableStyles.
     */
    val styles: LiveData<List<MusicStyle>> = mutableStyles

    /**
     * 选中的Style
     */
    val selectedStyle = MutableLiveData<MusicStyle>()

}
