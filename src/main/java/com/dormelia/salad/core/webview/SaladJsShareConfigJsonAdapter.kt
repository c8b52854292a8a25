/*
 * Converts SaladJsShareConfig to and from a JSON object keyed title, content and imageUrl, all
 * read and written through one String adapter. fromJson clears one mask bit per key it finds and
 * skips unknown keys, then calls a reflectively found defaults constructor, cached after first
 * use, so that absent keys get their declared defaults. toJson writes all three keys in a fixed
 * order.
 */
package com.dormelia.salad.core.webview

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladJsShareConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SaladJsShareConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "content", "imageUrl")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  @Volatile
  private var constructorRef: Constructor<SaladJsShareConfig>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("SaladJsShareConfig").append(')') }

  override fun fromJson(reader: JsonReader): SaladJsShareConfig {
    var title: String? = null
    var content: String? = null
    var imageUrl: String? = null
    // Bits 0, 1 and 2 track title, content and imageUrl; an object holding only content leaves
    // mask -3, so title and imageUrl take defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          content = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit JSON null clears the bit as well, so imageUrl becomes null rather than the
          // default.
          imageUrl = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both name and value keeps the reader aligned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The synthetic constructor applies the defaults for every field whose mask bit is still set
    val localConstructor: Constructor<SaladJsShareConfig> = this.constructorRef
        ?: SaladJsShareConfig::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The three values, the mask and a null marker must match the parameter order passed to
    // getDeclaredConstructor above.
    return localConstructor.newInstance(title, content, imageUrl, mask0,
        null)
  }

  override fun toJson(writer: JsonWriter, value: SaladJsShareConfig?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.endObject()
  }
}
