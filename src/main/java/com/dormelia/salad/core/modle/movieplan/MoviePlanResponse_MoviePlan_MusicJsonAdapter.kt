/*
 * Converts a JSON object describing a music entry, with eight keys, to and from a Music. fromJson
 * walks the object once, stores each recognised value in a local and clears one mask bit per key
 * seen; unknown keys are skipped. It then invokes the class's default-argument constructor, found
 * by reflection on the first call and cached, so keys never seen take the class defaults. toJson
 * emits all eight keys in a fixed order using the shared String, Boolean and Double adapters.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Music
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_MusicJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Music>() {
    /**
     * A key's position in this list is both the index selectName returns and its mask bit, from
     * assetBundle at bit 0 through uri at bit 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("assetBundle", "assetBundleEtag",
        "etag", "id", "isVip", "jsonClass", "period", "uri")

    /**
     * Shared by the six String properties: assetBundle, assetBundleEtag, etag, id, jsonClass and
     * uri.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "assetBundle")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "isVip")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter<Double>(Double::class.javaPrimitiveType!!, emptySet(), "period")

    @Volatile
    private var constructorRef: Constructor<Music>? = null

    override fun toString(): String {
        return buildString(55) {
            append("GeneratedJsonAdapter(")
            append("MoviePlanResponse.MoviePlan.Music")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Music {
        var assetBundle: String? = null
        var assetBundleEtag: String? = null
        var etag: String? = null
        var id: String? = null
        // isVip and period start at false and 0.0 because their constructor parameters are
        // primitives, which reflection cannot receive as null. When the key is absent, its bit
        // stays set and the placeholder is discarded.
        var isVip: Boolean? = false
        var jsonClass: String? = null
        var period: Double? = 0.0
        var uri: String? = null
        // A set bit tells the synthetic constructor to use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    assetBundle = stringAdapter.fromJson(reader) ?: throw unexpectedNull("assetBundle",
                        "assetBundle", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    assetBundleEtag = stringAdapter.fromJson(reader) ?:
                    throw unexpectedNull("assetBundleEtag", "assetBundleEtag", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    etag = stringAdapter.fromJson(reader) ?: throw unexpectedNull("etag", "etag",
                        reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    isVip = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("isVip", "isVip",
                        reader)
                    // Clears bit 4. For example, an object holding only isVip and period ends with
                    // -1 & ~0x10 & ~0x40 = 0xFFFFFFAF, so the six String properties fall back to
                    // their defaults.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    jsonClass = stringAdapter.fromJson(reader) ?: throw unexpectedNull("jsonClass",
                        "jsonClass", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    // A JSON null here throws instead of using the default, unlike a missing key.
                    period = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("period",
                        "period", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    uri = stringAdapter.fromJson(reader) ?: throw unexpectedNull("uri", "uri", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested arrays or objects, so
                    // the loop stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<Music>? = constructorRef
        return if (localConstructor == null) {
            // The parameter types mirror the eight properties in the order of the argument lists,
            // then the Int mask, then the marker. A mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException on the first decode.
            val constructor = Music::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                String::class.java, Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructor
            // The marker slot gets null; it is there only so this constructor signature can be
            // selected.
            constructor.newInstance(assetBundle, assetBundleEtag, etag, id, isVip, jsonClass, period, uri, mask0, null)
        } else {
            localConstructor.newInstance(assetBundle, assetBundleEtag, etag, id, isVip, jsonClass,
                period, uri, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Music?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Values are written as they are, even when they equal the defaults, so decoding this
        // output clears every mask bit.
        writer.beginObject()
        writer.name("assetBundle")
        stringAdapter.toJson(writer, value.assetBundle)
        writer.name("assetBundleEtag")
        stringAdapter.toJson(writer, value.assetBundleEtag)
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("isVip")
        booleanAdapter.toJson(writer, value.isVip)
        writer.name("jsonClass")
        stringAdapter.toJson(writer, value.jsonClass)
        writer.name("period")
        doubleAdapter.toJson(writer, value.period)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }
}
