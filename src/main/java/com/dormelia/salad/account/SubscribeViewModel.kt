/*
 * Holds the subscribe page's selected product and its launch extras, and starts product loading in
 * the view model's coroutine scope.
 */
package com.dormelia.salad.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.subscribe.ProductQueryCoroutine
import app.subscribe.remote.ProductApiHolder
import com.dormelia.salad.core.arch.CoreViewModel
import com.dormelia.salad.core.modle.ProductList
import kotlinx.coroutines.launch

class SubscribeViewModel : CoreViewModel() {

    val repository = ProductApiHolder()
    /**
     * Observed by SubscribeActivity to redraw the price, and read by both the store-purchase and
     * pay-dialog paths.
     */
    val selectedProduct = MutableLiveData<ProductList.Product>()
    var templateId: String = ""
    var fromSource: String = ""

    fun requestProductList() {
        viewModelScope.launch { ProductQueryCoroutine() }
    }
}
