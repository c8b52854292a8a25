/*
 * Converts between JSON objects and MoviePlanInfo.OutputFrameSize with Moshi, using the integer
 * keys "height" and "width". fromJson records in a bitmask which keys appeared. It passes the
 * values and the mask to the Kotlin default-arguments constructor, so absent keys take the class's
 * parameter defaults. toJson always writes both keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanInfo_OutputFrameSizeJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanInfo.OutputFrameSize>() {

    /**
     * selectName returns these positions, 0 for "height" and 1 for "width", and each position
     * picks the mask bit that is cleared below.
     */
    private val options: Options = Options.of(
        "height",
        "width"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "height"
    )

    @Volatile
    private var constructorRef: Constructor<MoviePlanInfo.OutputFrameSize>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"MoviePlanInfo.OutputFrameSize"})"

    override fun fromJson(reader: JsonReader): MoviePlanInfo.OutputFrameSize {
        var height: Int? = 0
        var width: Int? = 0
        // A set bit tells the constructor to use a parameter's default: bit 0 is height and bit 1
        // is width. For {"width": 5}, -1 and 0xFFFFFFFD gives -3, so bit 0 stays set and the 0
        // placeholder for height is ignored.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default, and a
                    // repeated key overwrites the earlier value.
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                            "height", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The cache is volatile, so later calls on any thread skip the reflective lookup;
        // concurrent first calls may each look it up and store the same constructor.
        val localConstructor: Constructor<MoviePlanInfo.OutputFrameSize> =
                this.constructorRef ?: MoviePlanInfo.OutputFrameSize::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            height,
            width,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: MoviePlanInfo.OutputFrameSize?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.endObject()
    }
}
