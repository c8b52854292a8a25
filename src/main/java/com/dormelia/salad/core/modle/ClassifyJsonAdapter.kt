/*
 * Reads and writes Classify as a JSON object keyed id and value. fromJson decodes both fields with
 * one shared String adapter and skips unknown keys, and it throws when either field is JSON null
 * or missing. toJson rejects a null Classify and writes both keys in id, value order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClassifyJsonAdapter(moshi: Moshi) : JsonAdapter<Classify>() {

    /**
     * selectName returns 0 for id and 1 for value, which matches the when branches below, so
     * reordering these names breaks that mapping.
     */
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("id", "value")
    @JvmField
    val stringAdapter: JsonAdapter<String>

    init {
        val stringType = String::class.java
        this.stringAdapter = moshi.adapter(stringType, emptySet<Annotation>(),"id")
    }

    override fun fromJson(reader: JsonReader): Classify? {
        reader.beginObject()
        var id: String? = null
        var `_value`: String? = null
        while (reader.hasNext()) {
            val selected = reader.selectName(options)
            // Skipping both the name and the value leaves the reader at the next key, so extra
            // fields are ignored.
            if (selected == -1) {
                reader.skipName()
                reader.skipValue()
                continue
            }
            when ((selected)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)

                    // An explicit JSON null is rejected here, and a repeated key simply overwrites
                    // the earlier value.
                    if (id == null) {
                        throw Util.unexpectedNull("id",  "id", reader)
                    }
                }
                1 -> {
                    `_value` = stringAdapter.fromJson(reader)

                    if (`_value` == null) {
                        throw Util.unexpectedNull("value_", "value", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Absence is checked only after the whole object has been read; for example, {"id":"7"}
        // fails here for value.
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (`_value` == null) {
            throw Util.missingProperty("value_", "value", reader)
        }
        return Classify(id, `_value`)
    }

    override fun toJson(writer: JsonWriter, value: Classify?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Classify)"
}
