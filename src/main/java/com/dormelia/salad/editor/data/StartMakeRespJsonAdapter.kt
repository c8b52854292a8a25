/*
 * Reads and writes StartMakeResp as a JSON object with one required string key, status. fromJson
 * loops over every key, keeps the last status value and skips any other name along with its value.
 * It throws if status is null or never appears. toJson writes the single key back and refuses a
 * null object.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StartMakeRespJsonAdapter(moshi: Moshi) : JsonAdapter<StartMakeResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  override fun fromJson(reader: JsonReader): StartMakeResp {
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "status" and -1 for any other name.
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} reaches this point with status still null and fails with missingProperty.
    return StartMakeResp(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: StartMakeResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StartMakeResp").append(')')
    }
}
