/*
 * Converts Resource.CutPolicy to and from a JSON object of four double properties and one String.
 * Keys are matched by their position in a name table, and each property found clears one bit in a
 * mask. The default-argument constructor is looked up once by reflection and then cached. Every
 * property rejects JSON null, and toJson writes all five keys in table order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_CutPolicyJsonAdapter(moshi: Moshi) : JsonAdapter<Resource.CutPolicy>() {
    /**
     * Order must match the when branches and bit positions in fromJson: from is bit 0,
     * highlightTime bit 1, jsonClass bit 2, rate bit 3, to bit 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("from",
            "highlightTime",
            "jsonClass",
            "rate",
            "to")

    /**
     * Shared by from, highlightTime, rate and to.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "from")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "jsonClass")

    @Volatile
    private var constructorRef: Constructor<Resource.CutPolicy>? = null

    override fun fromJson(reader: JsonReader): Resource.CutPolicy {
        var result: Resource.CutPolicy
        // Absent doubles are passed as 0.0, but their set bits make the constructor use its
        // declared defaults.
        var from: Double? = 0.0
        var highlightTime: Double? = 0.0
        var jsonClass: String? = null
        var rate: Double? = 0.0
        var to: Double? = 0.0
        // A bit stays set for each property that is absent, so the constructor uses its default value.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // For {"rate": 2.0}, only bit 3 is cleared and mask0 becomes 0xFFFFFFF7, so
                    // rate is 2.0 and the other four properties take their defaults.
                    from = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from",
                            "from", reader)
                    mask0 = mask0 and 0xfffffffeL.toInt()
                }
                1 -> {
                    highlightTime = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("highlightTime",
                            "highlightTime",
                            reader)
                    mask0 = mask0 and 0xfffffffdL.toInt()
                }
                2 -> {
                    jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
                            "jsonClass",
                            reader)
                    mask0 = mask0 and 0xfffffffbL.toInt()
                }
                3 -> {
                    rate = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rate",
                            "rate", reader)
                    mask0 = mask0 and 0xfffffff7L.toInt()
                }
                4 -> {
                    to = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to",
                            reader)
                    mask0 = mask0 and 0xffffffefL.toInt()
                }
            }
        }
        reader.endObject()
        // The volatile cache is read once into a local; a race on first use only repeats the
        // lookup.
        val localConstructor = constructorRef
        if (localConstructor == null) {
            // The five property types, then the Int mask and DefaultConstructorMarker; any change
            // to CutPolicy's primary constructor must be matched here.
            val constructor = Resource.CutPolicy::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = constructor
            result = constructor.newInstance(from, highlightTime, jsonClass, rate, to, mask0, null)
        } else {
            result = localConstructor.newInstance(from, highlightTime, jsonClass, rate, to, mask0,
                    null)
        }

        return result
    }

    override fun toJson(writer: JsonWriter, value: Resource.CutPolicy?) {
        // Null input throws instead of writing JSON null; wrap this adapter with nullSafe() for
        // that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("from")
        doubleAdapter.toJson(writer, value.from)
        writer.name("highlightTime")
        doubleAdapter.toJson(writer, value.highlightTime)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("rate")
        doubleAdapter.toJson(writer, value.rate)
        writer.name("to")
        doubleAdapter.toJson(writer, value.to)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("Resource.CutPolicy").append(')') }
}
