/*
 * Reads and writes a ProductList as a JSON object whose only key is "list". The array of products
 * goes to a Moshi list adapter that is built once per adapter instance. Unknown keys are skipped
 * when reading.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Moshi adapter for ProductList, in the form of the other generated adapters: an absent "list"
 * keeps the empty default.
 */
class ProductListJsonAdapter(moshi: Moshi) : JsonAdapter<ProductList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list")

    private val listAdapter: JsonAdapter<List<ProductList.Product>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ProductList.Product::class.java), emptySet(), "list")

    override fun toString(): String = "GeneratedJsonAdapter(ProductList)"

    override fun fromJson(reader: JsonReader): ProductList {
        var list: List<ProductList.Product>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of the name in options, or -1 for any other key; for -1
            // both the name and its value are skipped.
            when (reader.selectName(options)) {
                0 -> list = listAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "list" key leaves list null, so the no-argument constructor supplies the empty
        // default.
        return if (list == null) ProductList() else ProductList(list)
    }

    override fun toJson(writer: JsonWriter, value: ProductList?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list")
        listAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
