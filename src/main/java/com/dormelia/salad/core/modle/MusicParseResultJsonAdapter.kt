/*
 * Converts MusicParseResult to and from JSON objects for Moshi. fromJson matches each key by its
 * index in options. It records in a bitmask which of the first five constructor parameters were
 * present, then builds the instance through a reflective constructor that supplies defaults for
 * the missing ones. "name" and "source" are assigned afterward as mutable properties, with "name"
 * stored in title. toJson writes all seven keys in a fixed order, and the constructor lookup is
 * cached in a volatile field shared across calls.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MusicParseResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicParseResult>() {
    /**
     * The order here fixes the branch numbers in fromJson: "id" is 0 and "source" is 6, so
     * reordering these names breaks parsing.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "musicType", "musicUrl",
            "expire", "errorMsg", "name", "source")

    /**
     * A single String adapter is shared by all six string keys in both directions.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "expire")

    /**
     * Holds the cached reflective constructor; volatile so a lookup made on one thread is visible
     * to others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MusicParseResult>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${MusicParseResult::class.java.simpleName})"

    override fun fromJson(reader: JsonReader): MusicParseResult {
        // Each cleared bit marks a constructor parameter read from JSON; set bits take their default value
        var mask0 = -1
        var id: String? = null
        var musicType: String? = null
        var musicUrl: String? = null
        // The 0 here is passed to the constructor only as a placeholder; the constructor ignores
        // it unless bit 3 was cleared.
        var expire: Int = 0
        var errorMsg: String? = null
        var name: String? = null
        var source: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not listed in options.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    musicType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("musicType", "musicType", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    musicUrl = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("musicUrl", "musicUrl", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    expire = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expire",
                            "expire", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    errorMsg = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("errorMsg", "errorMsg", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                // name and source clear no bit because they are not constructor parameters; a null
                // here means the key was absent.
                5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                        reader)
                6 -> source = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("source", "source", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The lookup matches the five constructor parameters plus an Int mask and the marker,
        // which is Kotlin's constructor shape for default arguments.
        val localConstructor = constructorRef
                ?: MusicParseResult::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
        // The trailing null fills the marker slot.
        val instance = localConstructor.newInstance(
            id,
            musicType,
            musicUrl,
            expire,
            errorMsg,
            mask0,
            null
        )
        // Properties outside the constructor keep their defaults when absent from JSON
        instance.title = name ?: instance.title
        instance.source = source ?: instance.source
        return instance
    }

    /**
     * A null value throws; callers that need to write null must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: MusicParseResult?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("musicType")
        stringAdapter.toJson(writer, value_.musicType)
        writer.name("musicUrl")
        stringAdapter.toJson(writer, value_.musicUrl)
        writer.name("expire")
        intAdapter.toJson(writer, value_.expire)
        writer.name("errorMsg")
        stringAdapter.toJson(writer, value_.errorMsg)
        writer.name("name")
        // title goes out under the key "name", matching how fromJson reads it back.
        stringAdapter.toJson(writer, value_.title)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.endObject()
    }
}
