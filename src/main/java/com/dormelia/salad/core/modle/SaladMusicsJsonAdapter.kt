/*
 * Reads and writes a SaladMusics object holding a total count and a list of Music entries.
 * fromJson walks the object's keys. It decodes total with the Int adapter and musics with a list
 * adapter that uses whatever adapter the Moshi instance supplies for each Music element. It then
 * builds the result through the Kotlin default-argument constructor, which is looked up by
 * reflection and cached. A bitmask records which keys were present, so missing ones fall back to
 * their declared defaults, and toJson writes both fields back in a fixed order.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * 音乐列表Json解析器
 *
 */
class SaladMusicsJsonAdapter(moshi: Moshi) : JsonAdapter<SaladMusics>() {

  private val options: JsonReader.Options = JsonReader.Options.of("total", "musics")

  private val totalAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.java, emptySet(), "total")

  private val musicsAdapter: JsonAdapter<List<SaladMusics.Music>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SaladMusics.Music::class.java), emptySet(), "musics")

  @Volatile
  private var cachedConstructor: Constructor<SaladMusics>? = null

  override fun fromJson(reader: JsonReader): SaladMusics {
    var total: Int? = 0
    var musics: List<SaladMusics.Music>? = null
    // Every bit starts set, which means "use the default", and reading a key clears its bit. If
    // only musics is present, the mask ends as 0xfffffffd, so total takes its default and the
    // placeholder 0 is ignored.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          total = totalAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          musics = musicsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("musics", "musics", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<SaladMusics> = cachedConstructor ?:
     SaladMusics::class.java.getDeclaredConstructor(Int::class.java, List::class.java,
         Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { cachedConstructor = it }
    return localConstructor.newInstance(total, musics, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: SaladMusics?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    totalAdapter.toJson(writer, value.total)
    writer.name("musics")
    musicsAdapter.toJson(writer, value.musics)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SaladMusics)"
}
