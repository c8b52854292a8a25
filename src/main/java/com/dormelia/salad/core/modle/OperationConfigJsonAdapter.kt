/*
 * Reads and writes OperationConfig as a JSON object with the keys popupConfig, updateConfig and
 * ts. fromJson keeps each known key in a local and records in a bit mask which keys appeared. It
 * then passes both to the default-argument constructor, so absent keys take the class defaults.
 * toJson always writes all three keys.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OperationConfigJsonAdapter(moshi: Moshi) : JsonAdapter<OperationConfig>() {
  /**
   * The position in this list is the index that selectName returns, so it must match the when
   * branches: 0 is popupConfig, 1 is updateConfig and 2 is ts.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("popupConfig",
      "updateConfig", "ts")

  private val popupConfigAdapter: JsonAdapter<List<OperationConfig.PopupConfig>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OperationConfig.PopupConfig::class.java), setOf(),
      "popupConfig")

  private val updateConfigAdapter: JsonAdapter<OperationConfig.UpdateConfig> =
      moshi.adapter(OperationConfig.UpdateConfig::class.java, setOf(), "updateConfig")

  private val tsAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(), "ts")

  /**
   * The reflective constructor is looked up on the first parse and cached. Two threads may both do
   * the lookup, and either result is then used the same way.
   */
  @Volatile
  private var constructorRef: Constructor<OperationConfig>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("OperationConfig").append(')') }

  override fun fromJson(reader: JsonReader): OperationConfig? {
    var popupConfig: List<OperationConfig.PopupConfig>? = null
    var updateConfig: OperationConfig.UpdateConfig? = null
    var ts: String? = null
    // All bits start set, which means "use the default", and each key that is read clears its bit.
    // With only ts present, mask0 ends as 0xfffffffb, so bits 0 and 1 stay set and popupConfig and
    // updateConfig fall back to their defaults.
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
          // A JSON null for a known key throws instead of using the default. A repeated key
          // overwrites the earlier value.
          popupConfig = popupConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("popupConfig",
              "popupConfig", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          updateConfig = updateConfigAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateConfig",
              "updateConfig", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          ts = tsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<OperationConfig>? = constructorRef
    return if (localConstructor == null) {
      // The parameter list must match the constructor Kotlin provides for default arguments: the
      // three fields, then the int mask, then a marker that is passed as null.
      val constructor =
          OperationConfig::class.java.getDeclaredConstructor(List::class.java,
              OperationConfig.UpdateConfig::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = constructor
      constructor.newInstance(popupConfig, updateConfig, ts, mask0, null)
    } else {
      localConstructor.newInstance(popupConfig, updateConfig, ts, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: OperationConfig?) {
    // Null is rejected here, so nullable uses need the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("popupConfig")
    popupConfigAdapter.toJson(writer, value_.popupConfig)
    writer.name("updateConfig")
    updateConfigAdapter.toJson(writer, value_.updateConfig)
    writer.name("ts")
    tsAdapter.toJson(writer, value_.ts)
    writer.endObject()
  }
}
