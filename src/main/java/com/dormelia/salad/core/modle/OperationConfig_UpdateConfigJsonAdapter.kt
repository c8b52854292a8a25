/*
 * Reads and writes the two-key JSON object of OperationConfig.UpdateConfig with Moshi's streaming
 * reader and writer. fromJson matches keys by their position in options and skips unknown ones.
 * toJson always writes both keys.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for OperationConfig.UpdateConfig, in the form of the other generated adapters:
 * absent keys keep the constructor defaults.
 */
class OperationConfig_UpdateConfigJsonAdapter(moshi: Moshi) : JsonAdapter<OperationConfig.UpdateConfig>() {
    /**
     * Index 0 is isUpdate and 1 is url; selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isUpdate", "url")

    override fun toString(): String = "GeneratedJsonAdapter(OperationConfig.UpdateConfig)"

    override fun fromJson(reader: JsonReader): OperationConfig.UpdateConfig {
        var isUpdate: Boolean? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value. A JSON null here throws instead of
                // falling back to the default.
                0 -> isUpdate = reader.nextBoolean()
                1 -> url = reader.nextString()
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"url":"u"} leaves isUpdate null, so it is taken from this default
        // instance.
        val default = OperationConfig.UpdateConfig()
        return OperationConfig.UpdateConfig(isUpdate ?: default.isUpdate, url ?: default.url)
    }

    override fun toJson(writer: JsonWriter, value: OperationConfig.UpdateConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("isUpdate")
        writer.value(value.isUpdate)
        writer.name("url")
        writer.value(value.url)
        writer.endObject()
    }
}
