/*
 * Reads and writes UploadStatus as JSON. fromJson walks the object's members by their index in
 * options and parses each with a shared String or Int adapter. It rejects explicit nulls and
 * clears one mask bit for each member found. The mask then tells Kotlin's default-argument
 * constructor which parameters to take from the JSON and which to fill with defaults. toJson
 * writes all four members every time.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UploadStatusJsonAdapter(moshi: Moshi) : JsonAdapter<UploadStatus>() {
    /**
     * Indexes 0 to 3 here match the when branches below, so this order must stay in step with
     * them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "width", "height",
            "transferType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "status")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
            "width")

    @Volatile
    private var constructorRef: Constructor<UploadStatus>? = null

    override fun fromJson(reader: JsonReader): UploadStatus {
        var status: String? = null
        // Zero is only a placeholder: while the width or height bit stays set, the constructor
        // replaces it with 856 or 480.
        var width: Int? = 0
        var height: Int? = 0
        var transferType: String? = null
        // Bits 0 to 3 stand for status, width, height and transferType.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                    // For {"width":1280} alone, mask0 ends as -3, so width keeps 1280 while
                    // status, height and transferType take their defaults.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                            "height", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    transferType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("transferType", "transferType", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array, which keeps the reader
                    // aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // The parameter types follow the constructor's order, followed by the int mask and the
            // marker that select the synthetic defaults constructor.
            localConstructor = UploadStatus::class.java.getDeclaredConstructor(String::class.java,
                Integer.TYPE, Integer.TYPE, String::class.java, Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(status, width, height, transferType, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: UploadStatus?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("transferType")
        stringAdapter.toJson(writer, value.transferType)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UploadStatus)"
    }
}
