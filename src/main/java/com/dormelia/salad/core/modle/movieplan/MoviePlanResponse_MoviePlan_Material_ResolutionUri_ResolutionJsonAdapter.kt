/*
 * Converts a JSON object with keys height, jsonClass and width to and from a
 * ResolutionUri.Resolution. fromJson collects each key it finds into a local and clears that key's
 * bit in a mask. It then passes the locals and the mask to the class's default-argument
 * constructor, which is obtained by reflection and cached for later calls. Keys that never appear
 * keep their bits set and take the class defaults. toJson writes the three keys in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Material.ResolutionUri.Resolution
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_Material_ResolutionUri_ResolutionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Resolution>() {
    /**
     * The index order (height 0, jsonClass 1, width 2) must match the when branches and the mask
     * bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "jsonClass", "width")

    /**
     * A single Int adapter serves both height and width. A JSON null for either one makes fromJson
     * throw.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
        emptySet(), "height")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "jsonClass")

    @Volatile
    private var constructorRef: Constructor<Resolution>? = null

    override fun toString(): String {
        return buildString(83) {
            append("GeneratedJsonAdapter(")
            append("MoviePlanResponse.MoviePlan.Material.ResolutionUri.Resolution")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Resolution {
        // Starts at 0, not null, because the constructor takes a primitive int and reflection
        // cannot pass null for it. When height is absent, its mask bit stays set and the 0 is
        // replaced by the default.
        var height: Int? = 0
        var jsonClass: String? = null
        var width: Int? = 0
        // A set bit tells the synthetic constructor to use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    height = intAdapter.fromJson(reader) ?: throw unexpectedNull("height", "height",
                        reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    jsonClass = stringAdapter.fromJson(reader) ?: throw unexpectedNull("jsonClass",
                        "jsonClass", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    width = intAdapter.fromJson(reader) ?: throw unexpectedNull("width", "width",
                        reader)
                    // Example: with only width present, the mask becomes -1 & ~4 = 0xFFFFFFFB.
                    // Height and jsonClass then use their defaults, while width takes the value
                    // that was read.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<Resolution>? = constructorRef
        return if (localConstructor == null) {
            // The three Int primitive entries are height, width and the mask, in that order. The
            // trailing marker parameter receives null.
            val constructor = Resolution::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = constructor
            constructor.newInstance(height, jsonClass, width, mask0, null)
        } else {
            localConstructor.newInstance(height, jsonClass, width, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Resolution?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.endObject()
    }
}
