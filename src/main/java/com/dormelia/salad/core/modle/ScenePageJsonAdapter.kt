/*
 * Converts ScenePage to and from a JSON object with two required integer fields, "page" and
 * "size". fromJson matches each name against a fixed option list, reads known values through one
 * shared Int adapter and skips the rest. It builds ScenePage only after both values have been
 * seen. toJson writes the same two names in a fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ScenePageJsonAdapter(moshi: Moshi) : JsonAdapter<ScenePage>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("page", "size")

    @JvmField
    val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

    override fun fromJson(reader: JsonReader): ScenePage {
        var page: Int? = null
        var size: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options, and that name and its value are
            // skipped. A key that repeats overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null is rejected here, not stored. Without this, a null would later be
                // reported as a missing property.
                0 -> page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                1 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
            }
        }
        reader.endObject()
        return ScenePage(
            page ?: throw Util.missingProperty("page", "page", reader),
            size ?: throw Util.missingProperty("size", "size", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ScenePage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value.page)
        writer.name("size")
        intAdapter.toJson(writer, value.size)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ScenePage)"
    }
}
