/*
 * Converts MusicStyle to and from JSON objects for Moshi. fromJson matches the keys "icon", "id"
 * and "value" by index and records in a bitmask which ones were present. It then calls
 * MusicStyle's default-argument constructor reflectively, so absent keys get their empty-string
 * defaults. toJson writes all three keys in the same order, and the constructor is looked up once
 * and cached in a volatile field.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MusicStyleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MusicStyle>() {
    /**
     * Positions 0 to 2 here are the branch numbers used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("icon", "id", "value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "icon")

    @Volatile
    private var constructorRef: Constructor<MusicStyle>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${MusicStyle::class.java.simpleName})"

    override fun fromJson(reader: JsonReader): MusicStyle {
        // Each cleared bit marks a parameter read from JSON; set bits take their default value
        var mask0 = -1
        var icon: String? = null
        var id: String? = null
        var value_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 marks a key that is not in options.
            when (reader.selectName(options)) {
                0 -> {
                    icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon",
                            "icon", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit JSON null for any of the three keys throws rather than using the
                    // default.
                    value_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value_",
                        "value", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types are the three strings, the Int mask and the marker; the lookup runs
        // only while the cache is empty.
        val localConstructor = constructorRef
                ?: MusicStyle::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
        return localConstructor.newInstance(
            icon,
            id,
            value_,
            mask0,
            null
        )
    }

    /**
     * A null value throws; wrap the adapter with nullSafe to write null.
     */
    override fun toJson(writer: JsonWriter, value_: MusicStyle?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("icon")
        stringAdapter.toJson(writer, value_.icon)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
