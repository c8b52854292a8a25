/*
 * Converts EffectStack to and from a JSON object with the keys etag, jsonClass, point and uri.
 * Reading clears one mask bit per key it finds and skips any unknown keys, then builds the object
 * through its default-arguments constructor, which is found by reflection once and cached. Writing
 * always emits all four keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Paragraph.EffectStack
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_Paragraph_EffectStackJsonAdapter(moshi: Moshi) :
    JsonAdapter<EffectStack>() {
  private val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass", "point",
      "uri")

  /**
   * Serves all three string keys: etag, jsonClass and uri.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "etag")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "point")

  /**
   * Filled lazily on the first read and reused afterwards.
   */
  @Volatile
  private var constructorRef: Constructor<EffectStack>? = null

  override fun fromJson(reader: JsonReader): EffectStack {
    var etag: String? = null
    var jsonClass: String? = null
    var point: Double = 0.0
    var uri: String? = null
    // Bits 0 to 3 stand for etag, jsonClass, point and uri; a bit that stays set means the key was
    // absent and its default applies.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A present key holding JSON null throws instead of falling back to the default.
          etag = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("etag", "etag", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("jsonClass", "jsonClass", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          point = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("point", "point", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          uri = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("uri", "uri", reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the defaults constructor; the mask marks which values were read
    val localConstructor: Constructor<EffectStack> = this.constructorRef ?:
        EffectStack::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Double::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // For input holding only uri, the mask is 0xFFFFFFF7, so etag, jsonClass and point take their
    // declared defaults.
    return localConstructor.newInstance(
        etag,
        jsonClass,
        point,
        uri,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: EffectStack?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in table order, whatever their values.
    writer.beginObject()
    writer.name("etag")
    stringAdapter.toJson(writer, value.etag)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value.jsonClass)
    writer.name("point")
    doubleAdapter.toJson(writer, value.point)
    writer.name("uri")
    stringAdapter.toJson(writer, value.uri)
    writer.endObject()
  }

  /**
   * 71 is 21 for the prefix, 49 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(71) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Paragraph.EffectStack").
      append(')')
  }
}
