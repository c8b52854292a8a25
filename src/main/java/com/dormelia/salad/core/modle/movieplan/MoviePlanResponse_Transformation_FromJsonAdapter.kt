/*
 * Converts MoviePlanResponse.Transformation.From to and from a JSON object holding the integers
 * height and width, both read and written through one Int adapter from Moshi. Reading records in a
 * two-bit mask which keys appeared and builds the object through a cached default-arguments
 * constructor, so a missing key gets the class's default. Writing always emits both keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_Transformation_FromJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlanResponse.Transformation.From>() {
  private val options: JsonReader.Options = JsonReader.Options.of("height", "width")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "height")

  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse.Transformation.From>? = null

  /**
   * The capacity of 59 matches the text exactly: a 21-character prefix, a 37-character class name
   * and the closing parenthesis.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.Transformation.From").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlanResponse.Transformation.From {
    // These start at 0 rather than null because the constructor takes primitive ints and cannot
    // receive null; for an absent key this 0 is ignored in favour of the default.
    var height: Int? = 0
    var width: Int? = 0
    // Bit 0 is cleared for height and bit 1 for width. With only width present, the mask is
    // 0xfffffffd, so height falls back to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for height fails with an exception naming the property rather than
          // becoming 0.
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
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
    // The three int parameters are height, width and the mask, followed by the marker type.
    val localConstructor: Constructor<MoviePlanResponse.Transformation.From> =
        constructorRef ?: MoviePlanResponse.Transformation.From::class.java.getDeclaredConstructor(
        Integer.TYPE, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it }
    return localConstructor.newInstance(
        height,
        width,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: MoviePlanResponse.Transformation.From?) {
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
