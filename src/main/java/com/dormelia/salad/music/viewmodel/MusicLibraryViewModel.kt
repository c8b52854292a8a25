/*
 * Holds the online library's music styles and the style the user has selected. loadStyles hands
 * this ViewModel to LibraryLoadAction on an IO thread, where that action can reach the internal
 * repository and mutableStyles.
 */
package com.dormelia.salad.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.extract.LibraryLoadAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import e.a.a.i.network.MusicNetwork
import com.dormelia.salad.core.modle.MusicStyle

class MusicLibraryViewModel : ViewModel() {

    internal val repository = MusicNetwork()

    internal val mutableStyles = MutableLiveData<List<MusicStyle>>()
    val styles: LiveData<List<MusicStyle>> = mutableStyles

    /**
     * 选中的Style
     */
    val selectedStyle = MutableLiveData<MusicStyle>()

    /** Loads the styles of the online library, with the recommend tab first. */
    fun loadStyles() {
        // Each call launches a new job, so repeated calls are not merged.
        viewModelScope.launch(Dispatchers.IO) { LibraryLoadAction(this@MusicLibraryViewModel).load() }
    }

}
