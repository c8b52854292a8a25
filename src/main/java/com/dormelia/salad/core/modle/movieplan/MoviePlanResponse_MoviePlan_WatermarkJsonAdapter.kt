/*
 * Converts JSON objects to and from Watermark values, which hold three strings and two doubles.
 * fromJson reads known keys, skips unknown ones and rejects explicit nulls. It marks each key it
 * sees in a bit mask and builds the result through a cached reflective constructor, so missing
 * keys take their declared defaults. toJson writes all five keys in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_WatermarkJsonAdapter(moshi: Moshi) :
        JsonAdapter<MoviePlanResponse.MoviePlan.Watermark>() {
  /**
   * Indexes 0 to 4 from selectName follow this key order and match the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("etag", "from", "jsonClass", "to",
      "uri")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "etag")

  /**
   * from and to both go through this primitive double adapter, so the JSON number is read as a
   * Double.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "from")

  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.Watermark>? = null

  override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Watermark {
    var localConstructor: Constructor<MoviePlanResponse.MoviePlan.Watermark>? = this.constructorRef
    // Bits 0 to 4 stand for etag, from, jsonClass, to and uri. A body with only uri clears bit 4,
    // giving 0xffffffef.
    var mask0 = -1
    var etag: String? = null
    // The 0.0 placeholders fill the primitive double slots and are ignored while their mask bits
    // stay set.
    var from: Double? = 0.0
    var jsonClass: String? = null
    var to: Double? = 0.0
    var uri: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A JSON null for from is an error rather than a fallback to its default.
          from = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
              "jsonClass", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          to = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
      }
    }
    reader.endObject()
    if (localConstructor == null) {
      // The two primitive doubles and the Int mask must line up with Watermark's default-argument
      // constructor, or the lookup throws.
      localConstructor = MoviePlanResponse.MoviePlan.Watermark::class.java.getDeclaredConstructor(String::class.java,
          Double::class.javaPrimitiveType, String::class.java, Double::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    return localConstructor.newInstance(
        etag,
        from,
        jsonClass,
        to,
        uri,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: MoviePlanResponse.MoviePlan.Watermark?) {
    // Null values must go through nullSafe(), which handles them before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("etag")
    stringAdapter.toJson(writer, value_.etag)
    writer.name("from")
    doubleAdapter.toJson(writer, value_.from)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value_.jsonClass)
    writer.name("to")
    doubleAdapter.toJson(writer, value_.to)
    writer.name("uri")
    stringAdapter.toJson(writer, value_.uri)
    writer.endObject()
  }

  /**
   * The capacity 59 is 21 characters of prefix, 37 of the type name and one closing parenthesis.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Watermark").append(')')
    }
}
