/*
 * Moshi adapter for the nested ReqInfo type, built the same way. fromJson reads known keys into
 * locals and tracks which were seen in a bit mask. It then hands the locals and the mask to the
 * synthetic default-argument constructor, so unseen keys get their Kotlin defaults. toJson emits
 * all five keys in declaration order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MusicLinkInfo_ReqInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MusicLinkInfo.ReqInfo>() {
    /**
     * Positions 0 to 4 are the selectName results the when below branches on, so this order and
     * the branch numbers must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cookies",
            "data", "headers", "method", "url")

    /**
     * Shared by cookies, data and headers; nested values come back as generic maps, lists,
     * strings, booleans or doubles.
     */
    private val mapAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java, Any::class.java), emptySet(), "cookies")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "method")

    /**
     * Lazily set reflection handle; two threads may both look it up the first time, but each
     * stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<MusicLinkInfo.ReqInfo>? = null

    override fun fromJson(reader: JsonReader): MusicLinkInfo.ReqInfo? {
        // Bit i stays set until key i is read (cookies 0, data 1, headers 2, method 3, url 4);
        // JSON containing only url ends with 0xffffffef (-17), so the other four properties take
        // defaults.
        var mask0 = -1
        var cookies: Map<String, Any>? = null
        var data: Map<String, Any>? = null
        var headers: Map<String, Any>? = null
        var method: String? = null
        var url: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names outside the five options are dropped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cookies = mapAdapter.fromJson(reader)
                    // An explicit null under a known key throws rather than defaulting.
                    if (cookies == null) {
                        throw Util.unexpectedNull("cookies",
                                "cookies", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    data = mapAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data", "data",
                                reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    headers = mapAdapter.fromJson(reader)
                    if (headers == null) {
                        throw Util.unexpectedNull("headers",
                                "headers", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    method = stringAdapter.fromJson(reader)
                    if (method == null) {
                        throw Util.unexpectedNull("method",
                                "method", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull("url", "url",
                                reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // The lookup needs the five property types followed by the Int mask and the marker type;
        // if the declaration's parameters change, this list must match or getDeclaredConstructor
        // fails.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: MusicLinkInfo.ReqInfo::class.java.getDeclaredConstructor(
                Map::class.java,
                Map::class.java,
                Map::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Argument order mirrors the parameter list above, and null goes to the marker slot.
        return localConstructor.newInstance(
                cookies,
                data,
                headers,
                method,
                url,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLinkInfo.ReqInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every property even when it still holds its default.
        writer.beginObject()
        writer.name("cookies")
        mapAdapter.toJson(writer, value.cookies)
        writer.name("data")
        mapAdapter.toJson(writer, value.data)
        writer.name("headers")
        mapAdapter.toJson(writer, value.headers)
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.endObject()
    }

    /**
     * Label returned when the adapter is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(MusicLinkInfo.ReqInfo)"
}
