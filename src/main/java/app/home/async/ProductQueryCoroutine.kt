/*
 * Checks connectivity, then posts one product to the view model's productLiveData. When Google Pay
 * is enabled, it initialises Google Pay and builds the product from the current id and the two
 * prices read from the Google Pay client. Otherwise it fetches the product list from the
 * repository. When offline, it only shows a toast.
 */
package app.home.async

import android.content.res.Resources
import app.common.AppContextHolder
import com.common.ui.ext.isNetConnected
import app.pay.PayManager
import app.salad.lib.common.result.onFailure
import app.salad.lib.common.result.onSuccess
import com.hjq.toast.ToastUtils
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.home.HomeViewModel
import com.dormelia.salad.home.R
import paysdk.PayHelp

// Queries the current product from the server, or its prices from Google Pay, and posts it to HomeViewModel
class ProductQueryCoroutine(private val viewModel: HomeViewModel) {
    suspend fun query() {
        // Comparing with true treats a null connectivity result as offline.
        if (AppContextHolder.appContext.isNetConnected != true) {
            val errorNetwork = R.string.error_network
            ToastUtils.checkToastState()
            try {
                ToastUtils.checkToastState()
                ToastUtils.show(ToastUtils.toast.view!!.context.resources.getText(errorNetwork))
            } catch (e: Resources.NotFoundException) {
                // Falls back to showing the resource id's number as the toast text.
                ToastUtils.show(errorNetwork.toString())
            }
            // Returns without posting, so observers keep whatever product they last received.
            return
        }

        val currentProductId = ProductList.Product.getCurrentProductId()

        if (ProductList.Product.isGooglePayEnabled) {
            // Posting for this branch happens only inside this callback, after initialisation.
            PayManager.initGooglePay(currentProductId, AppContextHolder.appContext) {
                // Prices can only be queried on the Google Pay channel once it has been initialised
                val payHelp = PayHelp.getInstance()
                val payWay = PayHelp.PAYWAY.GooglePay
                if (payWay != PayHelp.PAYWAY.GooglePay) {
                    throw IllegalStateException("Only GP channel can query it currently")
                }
                // Throws if the Google Pay client is null.
                val googlePay = payHelp.googlePay
                    ?: throw IllegalStateException("You need init Google Pay first,pls check initPay method")
                val price: String = googlePay.getPrice(currentProductId)

                val oldPayHelp = PayHelp.getInstance()
                val oldPayWay = PayHelp.PAYWAY.GooglePay
                if (oldPayWay != PayHelp.PAYWAY.GooglePay) {
                    throw IllegalStateException("Only GP channel can query it currently")
                }
                val oldGooglePay = oldPayHelp.googlePay
                    ?: throw IllegalStateException("You need init Google Pay first,pls check initPay method")
                val oldPrice: String = oldGooglePay.getOldPrice(currentProductId)

                // The old price becomes originalPrice, and the current price becomes price.
                viewModel.productLiveData.postValue(ProductList.Product(productId = currentProductId, originalPrice = oldPrice, price = price))
            }
            // Returning here keeps the repository query from also running.
            return
        }

        val result = viewModel.templateRepository.getProductList()

        // With duplicate ids the last matching entry wins, and with no match a default Product()
        // is posted.
        result.onSuccess { productList ->
            val product = productList.list.findLast { it.productId == currentProductId } ?: ProductList.Product()
            viewModel.productLiveData.postValue(product)
        }.onFailure {
            // A failed request still posts a default product rather than nothing.
            viewModel.productLiveData.postValue(ProductList.Product())
        }
    }
}
