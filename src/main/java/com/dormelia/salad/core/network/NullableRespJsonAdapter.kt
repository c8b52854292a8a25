/*
 * Converts JSON objects with the keys "code", "msg" and "data" into NullableResp values and back.
 * Reading matches each key by its index in the options list and hands the value to one of three
 * adapters taken from the given Moshi instance. Unknown keys are skipped. "code" and "msg" must be
 * present and non-null, while "data" may be null or left out. Writing always emits all three keys
 * in that order.
 */
package com.dormelia.salad.core.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

/**
 * Moshi adapter for [NullableResp], reading and writing the "code", "msg" and "data" fields.
 */
internal class NullableRespJsonAdapter<T>(
    moshi: Moshi,
    types: Array<out Type>,
) : JsonAdapter<NullableResp<T>>() {

    /**
     * The one accepted type is the type of the data field; any other count makes the constructor
     * throw IllegalArgumentException.
     */
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    /**
     * selectName returns 0, 1 or 2 for these names in this order, or -1 for any other name, which
     * is what the when in fromJson switches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "data")

    private val codeAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "code")

    private val msgAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "msg")

    private val dataAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(), "data")

    override fun fromJson(reader: JsonReader): NullableResp<T>? {
        reader.beginObject()
        var code: Int? = null
        var msg: String? = null
        var data: T? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, since each branch simply reassigns its
            // variable.
            when (reader.selectName(options)) {
                0 ->
                    code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "code",
                        "code",
                        reader
                    )
                1 ->
                    msg = msgAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("msg", "msg", reader)
                // No null check here, so {"code":0,"msg":"ok","data":null} gives data null, the
                // same result as a missing "data" key.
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
        // A key that never appeared leaves its variable null, and the resulting missingProperty
        // error is thrown only after the whole object is read.
        return NullableResp<T>(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            data = data)
    }

    override fun toJson(writer: JsonWriter, value: NullableResp<T>?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        codeAdapter.toJson(writer, value.code)
        writer.name("msg")
        msgAdapter.toJson(writer, value.msg)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NullableResp)"
}
