/*
 * Converts a single Music entry between JSON and its object form, with four string fields and an
 * integer duration. One shared string adapter decodes id, name, url and icon, and an Int adapter
 * decodes duration. Each key that is read clears its own bit in a mask. After the object closes,
 * the mask and the collected values go to Music's default-argument constructor, found by
 * reflection once and cached, so absent keys take their defaults. toJson writes all five fields in
 * the same order.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.SaladMusics.Music
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class SaladMusics_MusicJsonAdapter(moshi: Moshi) : JsonAdapter<Music>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "url", "icon", "duration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "duration")

  @Volatile
  private var cachedConstructor: Constructor<Music>? = null

  override fun fromJson(reader: JsonReader): Music {
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var icon: String? = null
    var duration: Int? = 0
    // Bits 0 to 4 map to id, name, url, icon and duration, in the order of options. If the input
    // has only id and duration, the mask ends as 0xffffffee, which leaves bits 1 to 3 set, so
    // name, url and icon use their defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for any of these fields throws Moshi's data exception naming the
          // field and the reader path; it does not fall back to the default.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon", "icon", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor= cachedConstructor ?:
    Music::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { cachedConstructor = it }
    return localConstructor.newInstance(id, name, url, icon, duration, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: Music?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("icon")
    stringAdapter.toJson(writer, value.icon)
    writer.name("duration")
    intAdapter.toJson(writer, value.duration)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SaladMusics.Music)"
}
