/*
 * Converts a JSON object with keys etag, jsonClass, resolution and uri to and from a
 * ResolutionUri. fromJson reads the keys in any order into nullable locals and records which ones
 * appeared in a bit mask. It then builds the object through the class's default-argument
 * constructor, found by reflection, so keys that never appear fall back to the class's own
 * defaults. The nested resolution value goes to whatever adapter the Moshi instance supplies for
 * ResolutionUri.Resolution. toJson writes all four keys in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Material.ResolutionUri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_Material_ResolutionUriJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResolutionUri>() {
    /**
     * The order of keys here fixes the indices selectName returns, so the when branches 0 to 3 and
     * the mask bits must stay in this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass",
        "resolution", "uri")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "etag")

    private val resolutionAdapter: JsonAdapter<ResolutionUri.Resolution> =
        moshi.adapter<ResolutionUri.Resolution>(ResolutionUri.Resolution::class.java, emptySet(),
            "resolution")

    /**
     * Holds the reflected constructor after the first fromJson. Two threads may both look it up,
     * and each stores an equivalent constructor, so the race only costs an extra lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ResolutionUri>? = null

    override fun toString(): String {
        return buildString(72) {
            append("GeneratedJsonAdapter(")
            append("MoviePlanResponse.MoviePlan.Material.ResolutionUri")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): ResolutionUri {
        var etag: String? = null
        var jsonClass: String? = null
        var resolution: ResolutionUri.Resolution? = null
        var uri: String? = null
        // A set bit tells the synthetic constructor to use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected with an exception rather than stored. A repeated key
                    // simply overwrites the earlier value.
                    etag = stringAdapter.fromJson(reader) ?: throw unexpectedNull("etag", "etag",
                        reader)
                    // Clears bit 0 for etag. For example, {"etag":"a","uri":"b"} leaves -1 & ~1 &
                    // ~8 = 0xFFFFFFF6, so jsonClass and resolution keep their bits set and get
                    // their defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    jsonClass = stringAdapter.fromJson(reader) ?: throw unexpectedNull("jsonClass",
                        "jsonClass", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    resolution = resolutionAdapter.fromJson(reader) ?: throw unexpectedNull("resolution",
                        "resolution", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    uri = stringAdapter.fromJson(reader) ?: throw unexpectedNull("uri", "uri", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested arrays or objects, so
                    // the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<ResolutionUri>? = constructorRef
        return if (localConstructor == null) {
            // The signature is the four properties, then the Int mask, then the marker type.
            // Adding, removing or reordering a property must change this list, both newInstance
            // argument lists and the mask bits together.
            val constructor = ResolutionUri::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, ResolutionUri.Resolution::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = constructor
            constructor.newInstance(etag, jsonClass, resolution, uri, mask0, null)
        } else {
            localConstructor.newInstance(etag, jsonClass, resolution, uri, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: ResolutionUri?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including ones equal to their defaults, so the output always
        // has all four keys.
        writer.beginObject()
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("resolution")
        resolutionAdapter.toJson(writer, value.resolution)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }
}
