/*
 * Turns a JSON object with etag, jsonClass, resolutionUris and uri into a Material and back with
 * Moshi. Strings share one adapter; resolutionUris goes through a list adapter that Moshi resolves
 * for ResolutionUri elements. Reading keeps each seen value in a local, clears its bit in a mask
 * and, once the object ends, calls Material's default-argument constructor so absent keys use
 * Material's defaults. Writing emits all four keys in order, and the reflective constructor is
 * cached in a field after the first read.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Material
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_MaterialJsonAdapter(moshi: Moshi) : JsonAdapter<Material>() {
    /**
     * The indexes 0 etag, 1 jsonClass, 2 resolutionUris, 3 uri drive both the branches and the
     * mask bits 1, 2, 4 and 8.
     */
    val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass", "resolutionUris", "uri")

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")

    /**
     * The parameterized List<ResolutionUri> type lets Moshi pick the element adapter, so the whole
     * array is read or written in one call.
     */
    val listOfResolutionUriAdapter: JsonAdapter<List<Material.ResolutionUri>> = moshi.adapter(Types.newParameterizedType(List::class.java, Material.ResolutionUri::class.java), emptySet(), "resolutionUris")

    /**
     * Cached after the first lookup; a thread race only repeats the lookup.
     */
    @Volatile
    var constructorRef: Constructor<Material>? = null

    /**
     * Constant label naming Material; 58 is the builder's starting capacity.
     */
    override fun toString(): String {
        return StringBuilder(58).apply {
            append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Material")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): Material? {
        reader.beginObject()
        var etag: String? = null
        var jsonClass: String? = null
        var resolutionUris: List<Material.ResolutionUri>? = null
        var uri: String? = null
        // each property read clears its bit; bits still set tell the constructor to use its default
        var mask: Int = -1
        // Example: an object lacking only resolutionUris clears the 1, 2 and 8 bits, leaving mask
        // at -12, so the list comes from Material's default.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names outside options are skipped along with their values, including whole
                    // nested arrays or objects.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    etag = stringAdapter.fromJson(reader)
                    // A present key holding JSON null throws a data exception; only an absent key
                    // leads to a default.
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
                    // A null list is rejected below, but an empty array is accepted as an empty
                    // list.
                    resolutionUris = listOfResolutionUriAdapter.fromJson(reader)
                    if (resolutionUris == null) {
                        throw Util.unexpectedNull("resolutionUris", "resolutionUris", reader)
                    }
                    mask = mask and 4.inv()
                }
                3 -> {
                    uri = stringAdapter.fromJson(reader)
                    if (uri == null) {
                        throw Util.unexpectedNull("uri", "uri", reader)
                    }
                    mask = mask and 8.inv()
                }
            }
        }

        reader.endObject()
        // List::class.java stands for the list parameter, since generic types are erased at
        // runtime; any mismatch with Material's constructor makes the lookup throw.
        val localConstructor: Constructor<Material> = constructorRef ?: Material::class.java.getDeclaredConstructor(String::class.java, String::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }

        // Absent values go in as null with their bits still set, and the final null fills the
        // marker slot; the result is never null.
        return localConstructor.newInstance(etag, jsonClass, resolutionUris, uri, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: Material?) {

        // Writing a null Material is refused; nullSafe() is needed for nullable values.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        // All four keys are written on every call, the list through its own adapter.
        writer.beginObject()
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("resolutionUris")
        listOfResolutionUriAdapter.toJson(writer, value.resolutionUris)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }
}
