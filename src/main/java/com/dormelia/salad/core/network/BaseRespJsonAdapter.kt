/*
 * Moshi adapter for BaseResp<T> that reads code, msg and data. It delegates data to an adapter
 * resolved from the single type argument supplied at construction. All three keys are mandatory
 * and must be non-null.
 */
package com.dormelia.salad.core.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class BaseRespJsonAdapter<T>(
  moshi: Moshi,
  types: Array<Type>
) : JsonAdapter<BaseResp<T>>() {
  /**
   * Moshi passes in the resolved type arguments. BaseResp has exactly one, T, so any other count
   * is a setup error.
   */
  init {
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "data")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val dataAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "data")

  override fun fromJson(reader: JsonReader): BaseResp<T> {
    var code: Int? = null
    var msg: String? = null
    var data: T? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A JSON null for any key throws unexpectedNull immediately, and this includes data.
      when (reader.selectName(options)) {
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
            reader)
        2 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object leaves its variable null, and that is reported as
    // missingProperty only after the whole object has been consumed.
    return BaseResp(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        data = data ?: throw Util.missingProperty("data", "data", reader)
    )
  }

  /**
   * Writes the keys in the fixed order code, msg, data, passing data through the same
   * type-argument adapter that is used for reading.
   */
  override fun toJson(writer: JsonWriter, value: BaseResp<T>?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BaseResp)"
}
