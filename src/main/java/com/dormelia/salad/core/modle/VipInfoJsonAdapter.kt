/*
 * Reads and writes VipInfo as JSON with the keys expires and isVip, using a String adapter and a
 * primitive Int adapter. A missing key falls back to the same defaults the data class declares, an
 * empty string and 0. A JSON null for either key throws instead.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * A [JsonAdapter] for [VipInfo].
 */
class VipInfoJsonAdapter(moshi: Moshi) : JsonAdapter<VipInfo>() {
  val options: JsonReader.Options = JsonReader.Options.of("expires", "isVip")


  val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "expires")

  val intAdapter: JsonAdapter<Int> = moshi.adapter(Integer.TYPE, emptySet(), "isVip")

  override fun fromJson(reader: JsonReader): VipInfo {
    var expires: String? = null
    // Starts at 0 so an absent isVip gives the same code as VipInfo's default, which isActiveVip
    // and isExpireVip both treat as false.
    var isVip: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> expires = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("expires", "expires", reader)

        1 -> isVip = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("isVip", "isVip", reader)

      }
    }
    reader.endObject()
    return VipInfo(
        expires = expires ?: "",
        isVip = isVip
    )
  }

  override fun toJson(writer: JsonWriter, value: VipInfo?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("expires")
    stringAdapter.toJson(writer, value.expires)
    writer.name("isVip")
    // Goes through isVip() because the isVip property is private.
    intAdapter.toJson(writer, value.isVip())
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(VipInfo)"
  }
}
