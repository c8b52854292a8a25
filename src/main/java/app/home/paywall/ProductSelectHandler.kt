/*
 * Passes each product it receives straight to the paywall's updatePrice.
 */
package app.home.paywall

import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.home.dialog.PayWallDialog

class ProductSelectHandler(private val payWallDialog: PayWallDialog) : (ProductList.Product) -> Unit {
    override fun invoke(it: ProductList.Product) {
        payWallDialog.updatePrice(it)
    }
}
