/*
 * Converts MoviePlanResponse.Transformation.To to and from a JSON object with integer height and
 * width keys, sharing a single Int adapter from Moshi for both. fromJson notes in a bit mask which
 * keys were present and builds the value through a reflectively found default-arguments
 * constructor, cached after first use, so absent keys take the class's defaults. toJson writes
 * both keys every time.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_Transformation_ToJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlanResponse.Transformation.To>() {
  private val options: JsonReader.Options = JsonReader.Options.of("height", "width")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "height")

  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse.Transformation.To>? = null

  /**
   * The capacity of 57 equals the text's length: a 21-character prefix, a 35-character class name
   * and one parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.Transformation.To").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlanResponse.Transformation.To {
    // Zero is only a placeholder that the primitive int parameters can accept; when a key never
    // appears, its mask bit stays set and the default replaces it.
    var height: Int? = 0
    var width: Int? = 0
    // Height clears bit 0 and width clears bit 1; an object with both keys leaves 0xfffffffc, so
    // neither default is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          // A repeated width key overwrites the earlier value, and a null value throws instead of
          // leaving the placeholder.
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<MoviePlanResponse.Transformation.To> =
        constructorRef ?: MoviePlanResponse.Transformation.To::class.java.getDeclaredConstructor(
        Integer.TYPE, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it }
    return localConstructor.newInstance(
        height,
        width,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: MoviePlanResponse.Transformation.To?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.endObject()
  }
}
