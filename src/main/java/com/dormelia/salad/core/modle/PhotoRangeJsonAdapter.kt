/*
 * Streams PhotoRange to and from a JSON object with the keys min and max. Both numbers go through
 * one int adapter obtained from Moshi.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Adapter for PhotoRange in the style of the generated ones; an absent key keeps 0.
 */
class PhotoRangeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PhotoRange>() {
    private val options: JsonReader.Options = JsonReader.Options.of("min", "max")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "min")

    override fun toString(): String = "GeneratedJsonAdapter(PhotoRange)"

    override fun fromJson(reader: JsonReader): PhotoRange {
        var min = 0
        var max = 0
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys are matched by index in options, and any other key is skipped with its value:
            // {"max":3,"extra":1} gives PhotoRange(0, 3).
            when (reader.selectName(options)) {
                // A repeated key keeps its last value.
                0 -> min = intAdapter.fromJson(reader) ?: 0
                1 -> max = intAdapter.fromJson(reader) ?: 0
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PhotoRange(min, max)
    }

    override fun toJson(writer: JsonWriter, value: PhotoRange?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("min")
        // Both keys are always written, zeros included.
        intAdapter.toJson(writer, value.min)
        writer.name("max")
        intAdapter.toJson(writer, value.max)
        writer.endObject()
    }
}
