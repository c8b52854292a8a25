/*
 * Loads pages of music for one style from MusicNetwork, converts them to MusicItem, and publishes
 * the list together with a ViewState. style must be set before loadMusics runs. Network work runs
 * on IO, every LiveData write switches to Main, and paging advances only after a successful page.
 */
package com.dormelia.salad.music.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.feature.music.model.MusicItem
import app.salad.lib.common.result.ApiResult
import ui.common.ViewState
import e.a.a.i.network.MusicNetwork
import com.dormelia.salad.core.exceptions.SaladException
import com.dormelia.salad.core.modle.MusicStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicPageViewModel : ViewModel() {

    private val repository = MusicNetwork()

    private val mutableMusics = MutableLiveData<List<MusicItem>>()
    val musics: LiveData<List<MusicItem>> = mutableMusics

    private val mutableState = MutableLiveData<ViewState>()
    val state: LiveData<ViewState> = mutableState

    val paging = Paging()

    /**
     * Sent as pageSize in every request.
     */
    var page: Int = 0

    /**
     * 音乐风格
     */
    lateinit var style: MusicStyle

    /**
     * 加载音乐列表
     */
    fun loadMusics() {
        viewModelScope.launch(context = Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mutableState.value = ViewState.ExtractStateLoading
            }

            // Declared var so the catch block can swap a Success for a Failure, which sends it to
            // the error branch below.
            var result = repository.fetchMusics(pageIndex = paging.pageIndex, pageSize = page, styleId = style.id)
            try {
                if (result is ApiResult.Success) {
                    val saladMusics = result.data
                    val musics = saladMusics.musics.map {
                        MusicItem(it.id, it.name, "mp3", "salad", it.url, icon = it.icon).apply {
                            duration = it.duration.toLong()
                        }
                    }
                    // pageIndex advances only here, so after a failure the next call asks for the
                    // same page. For example, the first success requests page 1 and leaves
                    // pageIndex at 2.
                    withContext(Dispatchers.Main) {
                        mutableMusics.value = musics
                        mutableState.value = ViewState.Loaded(saladMusics)

                        paging.pageIndex += 1
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Errors while handling a successful result are reported as a failure
                result = ApiResult.Failure(SaladException("onSuccess", if (e is ClassCastException) -65537 else -1, e))
            }

            // Covers both a Failure returned by the repository and one built in the catch block.
            if (result is ApiResult.Failure) {
                val exception = result.exception
                withContext(Dispatchers.Main) {
                    mutableState.value = ViewState.LoadError(exception)
                }
            }

        }
    }

    /**
     * Index of the next page to request
     */
    class Paging {
        /**
         * The first request asks for page 1.
         */
        var pageIndex = 1
    }
}
