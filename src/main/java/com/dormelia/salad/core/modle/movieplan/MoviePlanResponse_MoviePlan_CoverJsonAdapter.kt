/*
 * Converts a MoviePlanResponse.MoviePlan.Cover to and from a five-field JSON object with Moshi,
 * using one shared String adapter and one Double adapter. fromJson records in a bit mask which
 * keys were present, then builds the Cover through its cached default-argument constructor, so
 * absent keys take their declared defaults. toJson writes all five fields in the same order as the
 * name table.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_CoverJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan.Cover>() {
    /**
     * Index order fixes both the when branch and the mask bit: etag is bit 0 and uri is bit 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("etag", "from", "jsonClass", "to", "uri")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "from")

    /**
     * Filled on the first fromJson call and reused afterwards; the volatile write publishes the
     * reference to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.Cover>? = null

    /**
     * Rejects a JSON null for any known key, skips unknown keys together with their values, and
     * ignores key order. Example: {"uri":"a","from":1.5} clears bits 4 and 1, giving mask0 =
     * 0xffffffed. etag, jsonClass and to therefore use their defaults, while from becomes 1.5.
     */
    override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Cover {
        reader.beginObject()
        var etag: String? = null
        // Starts at 0.0 rather than null so a value can always be unboxed into the primitive
        // double slot. When "from" is absent, its set mask bit makes the constructor use the
        // default instead.
        var from: Double? = 0.0
        var jsonClass: String? = null
        var to: Double? = 0.0
        var uri: String? = null
        // Each cleared bit marks a property read from JSON; set bits take the constructor's defaults
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    etag = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader))
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    from = (this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader))
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    jsonClass = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader))
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    to = (this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader))
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    uri = (this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader))
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both Doubles are looked up as primitive double to match the constructor's parameters.
        // The trailing Int and marker select Kotlin's default-argument constructor, and the
        // reference is cached for later calls.
        val localConstructor: Constructor<MoviePlanResponse.MoviePlan.Cover> = this.constructorRef
                ?: MoviePlanResponse.MoviePlan.Cover::class.java.getDeclaredConstructor(
                        String::class.java,
                        Double::class.javaPrimitiveType,
                        String::class.java,
                        Double::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
                etag,
                from,
                jsonClass,
                to,
                uri,
                mask0,
                null)
    }

    /**
     * Writes every field, with from and to passed through the Double adapter. A null Cover throws
     * NullPointerException instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.Cover?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject()
        writer.name("etag")
        this.stringAdapter.toJson(writer, value.etag)
        writer.name("from")
        this.doubleAdapter.toJson(writer, (value.from))
        writer.name("jsonClass")
        this.stringAdapter.toJson(writer, value.jsonClass)
        writer.name("to")
        this.doubleAdapter.toJson(writer, (value.to))
        writer.name("uri")
        this.stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }


    override fun toString(): String {
        val sb = StringBuilder(55)
        sb.append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Cover").append(')')
        return sb.toString()
    }

}
