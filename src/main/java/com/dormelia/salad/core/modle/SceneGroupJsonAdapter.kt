/*
 * Maps a SceneGroup to and from a JSON object with id and name, both decoded by one string
 * adapter. Unknown keys are skipped. A mask of the keys seen is handed, along with the values, to
 * SceneGroup's default-argument constructor, which is looked up by reflection on first use and
 * then reused.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * 场景分组 Json解析
 *
 */
class SceneGroupJsonAdapter(moshi: Moshi) : JsonAdapter<SceneGroup>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "id")

  @Volatile
  private var cachedConstructor: Constructor<SceneGroup>? = null

  override fun fromJson(reader: JsonReader): SceneGroup {
    var id: String? = null
    var name: String? = null
    // Bit 0 tracks id and bit 1 tracks name. An input of {"name":"x"} leaves bit 0 set, so id
    // becomes the empty-string default while name is x.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<SceneGroup> = cachedConstructor ?:
     SceneGroup::class.java.getDeclaredConstructor(String::class.java, String::class.java,
         Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { cachedConstructor = it }
    return localConstructor.newInstance(id, name, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: SceneGroup?) {
    // Callers that need null support must wrap this adapter with nullSafe, because this check
    // throws before any output is written.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SceneGroup)"
}
