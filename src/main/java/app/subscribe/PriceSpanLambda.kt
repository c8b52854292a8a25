/*
 * Span builder that writes the product's price into the sub_vip_price_now format string and sets
 * size 18 and bold on the span.
 */
package app.subscribe

import com.dormelia.salad.account.R
import com.dormelia.salad.account.SubscribeActivity
import com.dormelia.salad.core.modle.ProductList
import com.dormelia.salad.core.span.Span

internal class PriceSpanLambda(private val activity: SubscribeActivity, private val product: ProductList.Product) : (Span) -> Unit {
	override fun invoke(span: Span) {
		val format = activity.getString(R.string.sub_vip_price_now)
		val text = String.format(format, this.product.price)
		span.append(text)
		span.size = 18
		span.bold = true
	}
}
