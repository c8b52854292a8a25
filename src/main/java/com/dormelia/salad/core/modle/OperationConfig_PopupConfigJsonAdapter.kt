/*
 * Reads and writes OperationConfig.PopupConfig as a JSON object with six keys. fromJson loops over
 * the object, stores each known key in a local and clears that key's bit in mask0. It then calls
 * the default-argument constructor, so keys that did not appear keep the class defaults. toJson
 * writes every field in declaration order, and the constructor lookup is cached after the first
 * parse.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperationConfig_PopupConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<OperationConfig.PopupConfig>() {
  /**
   * The position in this list is the index that selectName returns, so the order must stay in step
   * with when branches 0 to 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("availableTimeRange", "id",
      "pagePath", "type", "updateTime", "url")

  private val availableTimeRangeAdapter: JsonAdapter<List<Long>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), setOf(), "availableTimeRange")

  /**
   * One string adapter serves id, pagePath, type and url.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "id")

  private val updateTimeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      setOf(), "updateTime")

  @Volatile
  private var constructorRef: Constructor<OperationConfig.PopupConfig>? = null

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("OperationConfig.PopupConfig").append(')') }

  override fun fromJson(reader: JsonReader): OperationConfig.PopupConfig? {
    var availableTimeRange: List<Long>? = null
    var id: String? = null
    var pagePath: String? = null
    var type: String? = null
    // This starts at 0L rather than null, so the constructor's primitive long parameter always
    // receives a boxed value. When the key is absent, bit 4 stays set and the class default is
    // used instead.
    var updateTime: Long? = 0L
    var url: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          availableTimeRange = availableTimeRangeAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("availableTimeRange",
              "availableTimeRange", reader)
          // Each branch clears its own bit: 0xfffffffe clears bit 0, 0xfffffffd clears bit 1, and
          // so on up to 0xffffffdf for bit 5. With only id and url present, mask0 ends as
          // 0xffffffdd, which leaves bits 0, 2, 3 and 4 set so those fields take their defaults.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          pagePath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pagePath",
              "pagePath", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // As with the other keys, an explicit JSON null throws here instead of falling back to
          // 0.
          updateTime = updateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateTime",
              "updateTime", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
              "url", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<OperationConfig.PopupConfig>? = constructorRef
    return if (localConstructor == null) {
      // The argument types follow PopupConfig's parameter order, with updateTime as a primitive
      // long. The int mask and the marker come last, and the marker is passed as null.
      val constructor =
          OperationConfig.PopupConfig::class.java.getDeclaredConstructor(List::class.java, String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      constructor.newInstance(availableTimeRange, id, pagePath, type, updateTime, url, mask0,
          null)
    } else {
      localConstructor.newInstance(availableTimeRange, id, pagePath, type, updateTime, url, mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: OperationConfig.PopupConfig?) {
    // A null value throws; callers that must write nulls wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("availableTimeRange")
    availableTimeRangeAdapter.toJson(writer, value_.availableTimeRange)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("pagePath")
    stringAdapter.toJson(writer, value_.pagePath)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("updateTime")
    updateTimeAdapter.toJson(writer, value_.updateTime)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
