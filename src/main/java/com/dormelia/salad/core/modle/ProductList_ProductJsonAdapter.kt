/*
 * Converts JSON objects to and from ProductList.Product using Moshi. Reading matches six known
 * keys through a prebuilt options table, hands each value to a per-type adapter, records which
 * keys were seen in a bitmask, and builds the object through a reflected constructor that fills
 * unseen parameters with their declared defaults. Writing emits all six fields in a fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProductList_ProductJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProductList.Product>() {
    /**
     * The position of each name here is the case number selectName returns in fromJson, so
     * reordering names means renumbering the when branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("month", "originalPrice", "price",
        "pay", "productId", "title")

    private val monthAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "month")

    /**
     * This one String adapter serves all four String fields: originalPrice, price, productId and
     * title.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "originalPrice")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "pay")

    /**
     * Caches the reflected constructor after the first fromJson; volatile so other threads see the
     * stored reference, and concurrent first calls at worst look it up more than once.
     */
    @Volatile
    private var constructorRef: Constructor<ProductList.Product>? = null

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("ProductList.Product").append(')')
        }

    @Suppress("LocalVariableName")
    override fun fromJson(reader: JsonReader): ProductList.Product {
        // 0 and 0.0 only fill the primitive slots of the constructor call; when the key is absent
        // the bit stays set and the constructor uses the default instead.
        var month: Int? = 0
        var originalPrice: String? = null
        var price: String? = null
        var pay: Double? = 0.0
        var productId: String? = null
        var title: String? = null
        // Each cleared bit marks a parameter read from JSON; set bits fall back to the constructor default.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for any of the six keys throws a JsonDataException naming the
                    // key and path rather than storing null.
                    month = monthAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("month", "month", reader)
                    // Bit 0 is month and bits 1 to 5 follow the options order, e.g. reading only
                    // month and price gives -1 and ~1 and ~4, i.e. 0xfffffffa, so the other four
                    // fields take defaults.
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    originalPrice = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("originalPrice",
                            "originalPrice", reader)
                    _mask0 = _mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    price = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("price", "price", reader)
                    _mask0 = _mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    pay = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("pay", "pay", reader)
                    _mask0 = _mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    productId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("productId", "productId", reader)
                    _mask0 = _mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    title = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("title", "title", reader)
                    _mask0 = _mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructorRef = constructorRef
        // Targets Kotlin's default-arguments constructor, which takes the six values, the int mask
        // and a marker argument that is passed here as null.
        val constructor: Constructor<ProductList.Product> =
            localConstructorRef ?: ProductList.Product::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, String::class.java, Double::class.javaPrimitiveType, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }
        return constructor.newInstance(month, originalPrice, price, pay, productId, title,
            _mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ProductList.Product?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, defaults included, so the output always has these six keys in
        // this order.
        writer.beginObject()
        writer.name("month")
        monthAdapter.toJson(writer, value.month)
        writer.name("originalPrice")
        stringAdapter.toJson(writer, value.originalPrice)
        writer.name("price")
        stringAdapter.toJson(writer, value.price)
        writer.name("pay")
        doubleAdapter.toJson(writer, value.pay)
        writer.name("productId")
        stringAdapter.toJson(writer, value.productId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
