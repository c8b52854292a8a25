/*
 * Converts ExtendInfo to and from a JSON object keyed isPreferred and isVip. fromJson reads each
 * known key through one shared boolean adapter, records which keys appeared in a bitmask, and
 * builds the instance through ExtendInfo's reflectively found defaults constructor, which is
 * cached after first use.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ExtendInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ExtendInfo>() {
  /**
   * Option indices pick the branch in fromJson: 0 is isPreferred and 1 is isVip.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isPreferred", "isVip")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "isPreferred")

  @Volatile
  private var constructorCache: Constructor<ExtendInfo>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ExtendInfo").append(')') }

  override fun fromJson(reader: JsonReader): ExtendInfo {
    var isPreferred: Boolean? = false
    var isVip: Boolean? = false
    // Each cleared bit marks a property read from JSON; the others fall back to their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys that are not listed in options are skipped along with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected with an error naming the property, because the
          // properties are non-null Booleans.
          isPreferred = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isPreferred",
              "isPreferred", reader)
          // Clears bit 0, so -1 becomes -2 and the parsed isPreferred is kept instead of the
          // default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          isVip = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isVip", "isVip", reader)
          // After both keys are read, mask0 is -4 and neither default is applied.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<ExtendInfo>? = this.constructorCache
    // The lookup runs only while the cache is empty; @Volatile makes the stored constructor
    // visible to other threads.
    val _constructor = localConstructor ?: ExtendInfo::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
    return _constructor.newInstance(isPreferred, isVip, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ExtendInfo?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isPreferred")
    booleanAdapter.toJson(writer, value.isPreferred)
    writer.name("isVip")
    booleanAdapter.toJson(writer, value.isVip)
    writer.endObject()
  }
}
