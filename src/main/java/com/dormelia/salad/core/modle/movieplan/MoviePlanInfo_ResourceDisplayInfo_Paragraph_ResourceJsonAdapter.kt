/*
 * Converts between JSON objects and MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource, using
 * the keys "from", "index", "time" and "to". fromJson reads the three doubles through one shared
 * Double adapter and the index through an Int adapter. It clears one mask bit per key found and
 * builds the object through the cached default-arguments constructor, so absent keys take
 * parameter defaults. toJson writes all four keys in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanInfo_ResourceDisplayInfo_Paragraph_ResourceJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource>() {

    /**
     * Positions 0 to 3 returned by selectName match mask bits 0 to 3.
     */
    private val options: Options = Options.of(
        "from",
        "index",
        "time",
        "to"
    )

    /**
     * This single adapter serves "from", "time" and "to"; the name passed here is one of the
     * three.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.javaPrimitiveType,
        emptySet(),
        "from"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "index"
    )

    @Volatile
    private var constructorRef:
            Constructor<MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource>? = null

    override fun toString(): String =
            "GeneratedJsonAdapter(${"MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource"})"

    override fun fromJson(reader: JsonReader): MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource {
        var from: Double? = 0.0
        var index: Int? = 0
        var time: Double? = 0.0
        var to: Double? = 0.0
        // Bit 0 is from, bit 1 is index, bit 2 is time and bit 3 is to. For {"time": 1.5, "to":
        // 3.0}, -1 and 0xFFFFFFFB and 0xFFFFFFF7 gives 0xFFFFFFF3, which is -13. Bits 0 and 1 stay
        // set, so from and index take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null throws; a key that appears twice keeps its last value.
                    from = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from",
                            "from", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                            "index", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    time = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time",
                            "time", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    to = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to",
                            reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource> =
                this.constructorRef ?: MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            from,
            index,
            time,
            to,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Values are always written, even when they came from defaults, so reading and then
        // writing can add keys the input lacked.
        writer.beginObject()
        writer.name("from")
        doubleAdapter.toJson(writer, value.from)
        writer.name("index")
        intAdapter.toJson(writer, value.index)
        writer.name("time")
        doubleAdapter.toJson(writer, value.time)
        writer.name("to")
        doubleAdapter.toJson(writer, value.to)
        writer.endObject()
    }
}
