/*
 * Converts SaladJsAppConfig to and from a JSON object keyed canShare and title. While reading,
 * fromJson records in a bitmask which known keys appeared and skips any others. It then builds the
 * object through a reflectively found constructor, cached after first use, that takes the mask and
 * applies the declared defaults for missing keys. toJson writes both keys in a fixed order.
 */
package com.dormelia.salad.core.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladJsAppConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SaladJsAppConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("canShare", "title")

  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "canShare")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<SaladJsAppConfig>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SaladJsAppConfig").append(')') }

  override fun fromJson(reader: JsonReader): SaladJsAppConfig {
    var canShare: Boolean? = null
    var title: String? = null
    // Every bit starts set; bit 0 is cleared for canShare and bit 1 for title, so an object
    // holding only title ends with mask -3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here still clears the bit, so canShare stays null instead of taking the
          // default false.
          canShare = booleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both name and value are skipped to keep the reader positioned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The synthetic constructor applies the defaults for every field whose mask bit is still set
    val localConstructor: Constructor<SaladJsAppConfig> = this.constructorRef
        ?: SaladJsAppConfig::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The trailing null fills the marker parameter of the defaults constructor.
    return localConstructor.newInstance(canShare, title, mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: SaladJsAppConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("canShare")
    booleanAdapter.toJson(writer, value.canShare)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }
}
