/*
 * Loads the product the subscribe screen shows and posts it to the view model's selectedProduct.
 * Offline, it shows a toast and returns; with Google Pay enabled, it builds the default product
 * from the pay service inside the initGooglePay callback; otherwise it loads the product list from
 * the repository and picks the default product from it.
 */
package app.subscribe

import android.content.res.Resources
import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeViewModel
import com.dormelia.salad.core.modle.ProductList
import app.common.AppContextHolder
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.common.ui.ext.isNetConnected
import app.pay.PayManager
import app.pay.flow.PaymentManager
import com.hjq.toast.ToastUtils

internal suspend fun SubscribeViewModel.ProductQueryCoroutine() {
    // isNetConnected is compared with true, so a null result also counts as offline.
    if (AppContextHolder.appContext.isNetConnected != true) {
        val errorNetwork = R.string.error_network
        ToastUtils.checkToastState()
        try {
            ToastUtils.checkToastState()
            ToastUtils.show(ToastUtils.toast.view.context.resources.getText(errorNetwork))
        } catch (e: Resources.NotFoundException) {
            // Fall back to the raw id when the resource cannot be resolved
            ToastUtils.show(errorNetwork.toString())
        }
        return
    }
    val defaultProduct = ProductList.Product.defaultProductId
    if (ProductList.Product.isGooglePayEnabled){
        // The product is posted only when initGooglePay invokes this callback, and the return
        // below keeps the repository path from also running.
        PayManager.instance.initGooglePay(defaultProduct,AppContextHolder.appContext){
            val paymentManager = PaymentManager.getInstance()
            val googlePay = PaymentManager.PayWay.GooglePay
            check(googlePay == PaymentManager.PayWay.GooglePay) { "Only GP channel can query it currently" }
            val payService = paymentManager.payService ?: throw IllegalStateException("You need init Google Pay first,pls check initPay method")
            val property: String = payService.getProperty(defaultProduct)
            val priceManager = PaymentManager.getInstance()
            val priceChannel = PaymentManager.PayWay.GooglePay
            check(priceChannel == PaymentManager.PayWay.GooglePay) { "Only GP channel can query it currently" }
            val priceService = priceManager.payService ?: throw IllegalStateException("You need init Google Pay first,pls check initPay method")
            val priceText: String = priceService.getPriceText(defaultProduct)
            // The title comes from getProperty and the price from getPriceText, both keyed by the
            // default product id.
            val getProduct = ProductList.Product(productId = defaultProduct, price = priceText, title = property)
            selectedProduct.postValue(getProduct)
        }
        return
    }
    repository.loadProductList()
        .onSuccess {
            // findLast picks the last matching entry, so with duplicate ids the later one wins; no
            // match yields an empty Product.
            val findLast = it.list.findLast {
                it.productId == defaultProduct
            } ?: ProductList.Product()
            selectedProduct.postValue(findLast)
        }
        .onFailure {
            selectedProduct.postValue(ProductList.Product())
        }
}
