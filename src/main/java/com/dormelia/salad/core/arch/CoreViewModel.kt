/*
 * Gives every subclass one mutable ViewState LiveData that views can observe.
 */
package com.dormelia.salad.core.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ui.common.ViewState

abstract class CoreViewModel : ViewModel() {
    val uiState = MutableLiveData<ViewState>()
}
