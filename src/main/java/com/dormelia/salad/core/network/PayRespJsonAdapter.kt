/*
 * Converts payment JSON objects into PayResp values and back, renaming the server keys "status"
 * and "message" to the code and msg properties. Reading walks the object once and selects each key
 * by its index in the options list. Each value goes to an adapter taken from the given Moshi
 * instance, and unknown keys are skipped. "status" and "message" must be present and non-null,
 * while "data" may be null or absent. Writing emits the server key names, so the output can be
 * read back by this adapter.
 */
package com.dormelia.salad.core.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

/**
 * Moshi adapter for [PayResp], mapping "status" and "message" to its code and msg.
 */
internal class PayRespJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>,
) : JsonAdapter<PayResp<T>>() {

    /**
     * The one accepted type is the data type; any other count fails with IllegalArgumentException.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * Indexes 0, 1 and 2 map to code, msg and data in fromJson; a key matching none of them gives
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
                                                                    "message",
                                                                    "data")

    private val codeAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")

    private val msgAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val dataAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): PayResp<T>? {
        reader.beginObject()
        var code: Int? = null
        var msg: String? = null
        var data: T? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // unexpectedNull receives the property name and then the JSON key, so an error
                // such as "status": null reports both code and status.
                0 ->
                    code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "code",
                        "status",
                        reader
                    )
                1 ->
                    msg = msgAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("msg", "message", reader)
                // Null is accepted, so a failed payment such as
                // {"status":500,"message":"x","data":null} still parses, leaving isSuccess false.
                2 ->
                    data = dataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported only after endObject, naming the property and its server key.
        return PayResp<T>(code = code ?: throw Util.missingProperty("code", "status", reader),
                          msg = msg ?: throw Util.missingProperty("msg", "message", reader),
                          data = data)
    }

    override fun toJson(writer: JsonWriter, value: PayResp<T>?) {
        // Null input is rejected, because nullSafe is the way to handle null values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        codeAdapter.toJson(writer, value.code)
        writer.name("message")
        msgAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PayResp)"
}
