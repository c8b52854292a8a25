/*
 * Maps a JSON object with four string keys, etag, jsonClass, uri and v, to an Info and back via
 * Moshi. Reading records each key it sees in a local and clears its bit in a mask, then builds
 * Info through its default-argument constructor so absent keys get Info's defaults. Writing always
 * outputs all four keys. A single string adapter handles every field, and the reflective
 * constructor is cached after the first read.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Info
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_InfoJsonAdapter(moshi: Moshi) : JsonAdapter<Info>() {
    /**
     * Index order 0 etag, 1 jsonClass, 2 uri, 3 v matches the branches and the 1, 2, 4 and 8 mask
     * bits below.
     */
    val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass", "uri", "v")

    /**
     * Every Info field is a string, so this one adapter reads and writes all four.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")

    /**
     * Stored after the first lookup so later reads skip reflection; volatile so other threads see
     * it.
     */
    @Volatile
    var constructorRef: Constructor<Info>? = null

    /**
     * Constant label naming Info; 54 is just the builder's initial size.
     */
    override fun toString(): String {
        return StringBuilder(54).apply {
            append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Info")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): Info? {
        reader.beginObject()
        var etag: String? = null
        var jsonClass: String? = null
        var uri: String? = null
        var v: String? = null
        // each property read clears its bit; bits still set tell the constructor to use its default
        var mask: Int = -1
        // Example: an object holding only v clears the 8 bit, leaving mask at -9, so etag,
        // jsonClass and uri come from Info's defaults.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    etag = stringAdapter.fromJson(reader)
                    // A JSON null for a present key throws; a missing key is allowed and falls
                    // back to its default.
                    if (etag == null) {
                        throw Util.unexpectedNull("etag", "etag", reader)
                    }
                    mask = mask and 1.inv()
                }
                1 -> {
                    jsonClass = stringAdapter.fromJson(reader)
                    if (jsonClass == null) {
                        throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
                    }
                    mask = mask and 2.inv()
                }
                2 -> {
                    uri = this.stringAdapter.fromJson(reader)
                    if (uri == null) {
                        throw Util.unexpectedNull("uri", "uri", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    v = this.stringAdapter.fromJson(reader)
                    if (v == null) {
                        throw Util.unexpectedNull("v", "v", reader)
                    }
                    mask = mask and 8.inv()
                }
            }
        }
        reader.endObject()
        // Integer.TYPE is the primitive int slot for the mask; the types must match Info's
        // constructor exactly or the lookup throws.
        val localConstructor: Constructor<Info> = this.constructorRef ?: Info::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        // The mask is boxed for the reflective call and null fills the marker slot; missing
        // strings are passed as null with their bits still set.
        return localConstructor.newInstance(etag, jsonClass, uri, v, Integer.valueOf(mask), null)
    }

    override fun toJson(writer: JsonWriter, value: Info?) {

        // Null input is refused rather than written as JSON null.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        // All four keys are written on every call, in this order.
        writer.beginObject()
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.name("v")
        stringAdapter.toJson(writer, value.v)
        writer.endObject()
    }
}
