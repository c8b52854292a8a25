/*
 * Turns a SaladToken to and from a JSON object with a single sessionToken key and skips every
 * other key. The parsed value and a presence mask go to the default-argument constructor, which is
 * found by reflection and cached after the first lookup.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * token json解析器
 *
 */
class SaladTokenJsonAdapter(moshi: Moshi) : JsonAdapter<SaladToken>() {

  private val options: JsonReader.Options = JsonReader.Options.of("sessionToken")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "sessionToken")

  @Volatile
  private var cachedConstructor: Constructor<SaladToken>? = null

  override fun fromJson(reader: JsonReader): SaladToken {
    var sessionToken: String? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike the other adapters, this one has no null check, so a JSON null is stored as
          // null. Because the bit is still cleared, the constructor keeps that null instead of the
          // empty-string default. A missing key leaves bit 0 set and gives an empty token.
          sessionToken = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<SaladToken> = cachedConstructor ?:
    SaladToken::class.java.getDeclaredConstructor(String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { cachedConstructor = it }
    return localConstructor.newInstance(sessionToken, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: SaladToken?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sessionToken")
    stringAdapter.toJson(writer, value.sessionToken)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SaladToken)"
}
