/*
 * Converts between a JSON object with the keys etag, from, jsonClass, to and uri and an Effect,
 * using Moshi. Reading walks the object key by key, keeps each value in a local and clears that
 * key's bit in an int mask. It then calls Effect's default-argument constructor, found by
 * reflection, with the mask, so any key left out falls back to the constructor's own default.
 * Writing always emits all five keys in a fixed order. The reflective constructor is looked up
 * once and kept in a field shared by later calls and threads.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Effect
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_EffectJsonAdapter(moshi: Moshi) : JsonAdapter<Effect>() {
    /**
     * The key order fixes the indexes selectName returns below (0 etag, 1 from, 2 jsonClass, 3 to,
     * 4 uri), so changing it means renumbering those branches and their mask bits together.
     */
    val options: JsonReader.Options = JsonReader.Options.of("etag", "from", "jsonClass", "to", "uri")

    /**
     * One string adapter serves etag, jsonClass and uri in both directions.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")

    /**
     * Shared by from and to.
     */
    val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "from")

    @Volatile
    var constructorRef: Constructor<Effect>? = null

    /**
     * Returns a fixed label naming the model type, useful in logs and error messages; 56 is only
     * the builder's starting capacity.
     */
    override fun toString(): String {
        return StringBuilder(56).apply {
            append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Effect")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): Effect? {
        // Boxed number from either numeric key, held before it is unboxed into from or to.
        var result: Double?
        reader.beginObject()
        var etag: String? = null
        var from: Double? = null
        var jsonClass: String? = null
        var to: Double? = null
        var uri: String? = null
        // each property read clears its bit; bits still set tell the constructor to use its default
        var mask: Int = -1
        // Example: an object holding only etag and uri clears the 1 and 16 bits, leaving mask at
        // -18, so from, jsonClass and to take their defaults; a key seen twice keeps its last
        // value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options give -1, and both the name and its whole value are
                    // skipped, so extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    etag = stringAdapter.fromJson(reader)
                    // A key present with a JSON null is an error naming the key and reader path,
                    // unlike a missing key, which only leaves its bit set.
                    if (etag == null) {
                        throw Util.unexpectedNull("etag", "etag", reader)
                    }

                    mask = mask and 1.inv()
                }
                1 -> {
                    result = doubleAdapter.fromJson(reader)
                    if (result == null) {
                        throw Util.unexpectedNull("from", "from", reader)
                    }
                    from = result.toDouble()
                    mask = mask and 2.inv()
                }
                2 -> {
                    jsonClass = stringAdapter.fromJson(reader)
                    if (jsonClass == null) {
                        throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    result = doubleAdapter.fromJson(reader)
                    if (result == null) {
                        throw Util.unexpectedNull("to", "to", reader)
                    }
                    to = result.toDouble()
                    mask = mask and 8.inv()
                }
                4 -> {
                    uri = stringAdapter.fromJson(reader)
                    if (uri == null) {
                        throw Util.unexpectedNull("uri", "uri", reader)
                    }
                    mask = mask and 16.inv()
                }
            }
        }

        reader.endObject()
        // The parameter types must match Effect's constructor list and order exactly, followed by
        // the mask int and the marker, or getDeclaredConstructor throws.
        val localConstructor: Constructor<Effect> = constructorRef ?: Effect::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType, String::class.java, Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }

        // A missing number cannot go as null into a primitive double slot, so 0.0 fills it; its
        // bit is still set, so the constructor uses its default instead.
        val lFrom: Double = from ?: 0.0

        val lTo: Double = to ?: 0.0
        // The trailing null fills the marker slot; missing strings go in as null with their bits
        // set. This path returns an instance or throws, never null.
        return localConstructor.newInstance(etag, lFrom, jsonClass, lTo, uri, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Effect?) {

        // A null Effect is refused here; writing nulls needs the nullSafe() wrapper.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        // All keys are written on every call, in this order, whatever order they were read in.
        writer.beginObject()
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("from")
        doubleAdapter.toJson(writer, value.from)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("to")
        doubleAdapter.toJson(writer, value.to)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }
}
