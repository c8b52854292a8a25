/*
 * The product list model for the VIP paywall. The Product companion holds the most recently loaded
 * list and derives from it the product to offer, its name, and a page variant chosen by device
 * language. Lookups of a single product fall back to the default id or an empty name when no list
 * is loaded.
 */
package com.dormelia.salad.core.modle

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable
import java.util.Locale

/**
 * The VIP products the pay server offers (GET /api/vip/getProductList). The fields of Product
 * are the ones ProductList_ProductJsonAdapter reads.
 */
@Keep
@JsonClass(generateAdapter = true)
data class ProductList(
    val list: List<Product> = listOf()
) : Serializable {

    @Keep
    @JsonClass(generateAdapter = true)
    data class Product(
        val month: Int = 0,
        val originalPrice: String = "",
        val price: String = "",
        val pay: Double = 0.0,
        val productId: String = "",
        val title: String = ""
    ) : Serializable {

        /**
         * current is volatile, so a list stored on one thread is seen by readers on another.
         */
        companion object {
            /**
             * The product list last loaded from the pay server; null until a load succeeds.
             */
            @Volatile
            var current: ProductList? = null

            /** The product offered when the list names none. */
            const val defaultProductId = "salad_vip_year"

            /** Google Play billing (and its price) on the foreign variant, as the start paywall chooses it. */
            val isGooglePayEnabled: Boolean get() = isForeign()

            /** The foreign variant's direct in-app purchase; the Chinese variant pays through WeChat Pay and Alipay. */
            val isVipEnabled: Boolean get() = isForeign()

            /** A product list has been loaded and offers at least one product. */
            fun isValid(): Boolean = current?.list?.isNotEmpty() == true

            /**
             * Gives the same answer as isValid.
             */
            fun isAvailable(): Boolean = isValid()

            /** No product is a subscription: the pay server grants VIP time for every purchase, Play's too. */
            fun isSubs(): Boolean = false

            fun subsPrId(): String = getCurrentProductId()

            /**
             * Only the language is compared, so every Chinese locale, whatever its region, counts
             * as not foreign.
             */
            fun isForeign(): Boolean = Locale.getDefault().language != Locale.CHINESE.language

            fun isTrial(): Boolean = false

            /**
             * The last product decides: ids ["m", "y"] give "y". An empty id, an empty list or no
             * list falls back to the default.
             */
            fun getCurrentProductId(): String =
                current?.list?.lastOrNull()?.productId?.takeIf { it.isNotEmpty() } ?: defaultProductId

            /**
             * Unlike the single-id lookups, a loaded but empty list gives an empty list, not the
             * default.
             */
            fun productIds(): List<String> = current?.list?.map { it.productId } ?: listOf(defaultProductId)

            fun productName(): String = current?.list?.lastOrNull()?.title.orEmpty()

            fun pageType(): String = if (isForeign()) "foreign" else "china"

            /**
             * Gives "_foreign" or "_china".
             */
            fun pageSuffix(): String = "_" + pageType()
        }
    }
}
