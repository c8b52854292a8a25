/*
 * Converts MusicLinkInfo to and from JSON with Moshi. fromJson reads each known key through a
 * shared sub-adapter and clears that key's bit in a mask. It then calls the class's synthetic
 * default-argument constructor, so every absent key takes its Kotlin default. toJson writes all
 * six keys in a fixed order, and the reflected constructor is cached across calls.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MusicLinkInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MusicLinkInfo>() {
    /**
     * Index order here must match the when branches in fromJson, with channel at 0 through reqInfo
     * at 5, so reordering these names would route values to the wrong properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("channel",
            "errorMsg", "id", "name", "path", "reqInfo")

    /**
     * One adapter serves all four string properties; the name argument only labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "channel")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "path")

    /**
     * Values are typed Any, so nested JSON comes back as Moshi's generic maps, lists, strings,
     * booleans and doubles; a value of 5 reads as 5.0.
     */
    private val mapAdapter: JsonAdapter<Map<String, Any>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java, Any::class.java), emptySet(), "reqInfo")

    /**
     * Filled on the first fromJson call and reused afterwards; volatile makes the cached reference
     * visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<MusicLinkInfo>? = null

    override fun fromJson(reader: JsonReader): MusicLinkInfo? {
        // All bits start set, meaning "use the default", and each key read clears its bit (channel
        // is bit 0 through reqInfo at bit 5); JSON with only id and path leaves 0xffffffeb (-21),
        // so channel, errorMsg, name and reqInfo default.
        var mask0 = -1
        var channel: String? = null
        var errorMsg: String? = null
        var id: String? = null
        var name: String? = null
        var path: List<String>? = null
        var reqInfo: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, so extra fields in the input are ignored rather
                    // than failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    channel = stringAdapter.fromJson(reader)
                    // A key present with an explicit JSON null throws a JsonDataException naming
                    // the property, unlike a missing key, which falls back to the default.
                    if (channel == null) {
                        throw Util.unexpectedNull("channel",
                                "channel", reader)
                    }
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    errorMsg = stringAdapter.fromJson(reader)
                    if (errorMsg == null) {
                        throw Util.unexpectedNull("errorMsg",
                                "errorMsg", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id",
                                reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name",
                                "name", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    path = listOfStringAdapter.fromJson(reader)
                    if (path == null) {
                        throw Util.unexpectedNull("path",
                                "path", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    reqInfo = mapAdapter.fromJson(reader)
                    if (reqInfo == null) {
                        throw Util.unexpectedNull("reqInfo",
                                "reqInfo", reader)
                    }
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?: MusicLinkInfo::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Absent properties are passed as null here; their still-set mask bits make the
        // constructor substitute defaults, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(
                channel,
                errorMsg,
                id,
                name,
                path,
                reqInfo,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value: MusicLinkInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written, including defaults, so output always carries all six keys.
        writer.beginObject()
        writer.name("channel")
        stringAdapter.toJson(writer, value.channel)
        writer.name("errorMsg")
        stringAdapter.toJson(writer, value.errorMsg)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("path")
        listOfStringAdapter.toJson(writer, value.path)
        writer.name("reqInfo")
        mapAdapter.toJson(writer, value.reqInfo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MusicLinkInfo)"
}
