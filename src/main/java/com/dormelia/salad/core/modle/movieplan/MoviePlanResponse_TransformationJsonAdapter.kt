/*
 * Converts a MoviePlanResponse.Transformation to and from a JSON object with the keys from,
 * moviePlan, to and transferType. Each value is handed to an adapter that the Moshi instance
 * supplies for its type. Reading collects the values it finds and records in a bit mask which of
 * the four were present. It then builds the object through the Kotlin default-arguments
 * constructor, which is looked up by reflection once and then cached. Writing emits all four keys
 * in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_TransformationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlanResponse.Transformation>() {
  /**
   * The order of these keys fixes the indexes that selectName returns in fromJson, so reordering
   * the strings means renumbering the branches and their mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("from", "moviePlan", "to",
      "transferType")

  private val fromAdapter: JsonAdapter<MoviePlanResponse.Transformation.From> =
      moshi.adapter(MoviePlanResponse.Transformation.From::class.java, emptySet(), "from")

  private val moviePlanAdapter: JsonAdapter<MoviePlanResponse.MoviePlan> =
      moshi.adapter(MoviePlanResponse.MoviePlan::class.java, emptySet(), "moviePlan")

  private val toAdapter: JsonAdapter<MoviePlanResponse.Transformation.To> =
      moshi.adapter(MoviePlanResponse.Transformation.To::class.java, emptySet(), "to")

  private val transferTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "transferType")

  /**
   * Holds the reflective constructor after the first lookup; it is volatile so a lookup made on
   * one thread is seen by others, and a race only costs a repeated lookup.
   */
  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse.Transformation>? = null

  /**
   * The capacity of 54 is exactly the length of the finished text: 21 characters for the prefix,
   * 32 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.Transformation").append(')') }

  override fun fromJson(reader: JsonReader): MoviePlanResponse.Transformation {
    var from: MoviePlanResponse.Transformation.From? = null
    var moviePlan: MoviePlanResponse.MoviePlan? = null
    var to: MoviePlanResponse.Transformation.To? = null
    var transferType: String? = null
    // All bits set means every property starts out absent; each branch clears its own bit, from
    // bit 0 for from up to bit 3 for transferType. With only from and to present, the mask ends as
    // -1 with bits 0 and 2 cleared, which is 0xfffffffa.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is rejected rather than stored; a repeated key simply overwrites the
          // earlier value and clears the same bit again.
          from = fromAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }

        1 -> {
          moviePlan = moviePlanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("moviePlan", "moviePlan", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }

        2 -> {
          to = toAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }

        3 -> {
          transferType = transferTypeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("transferType", "transferType", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameters are the four properties, then the Int mask, then the marker type that keeps
    // this signature apart from the public constructor.
    val localConstructor: Constructor<MoviePlanResponse.Transformation> = this.constructorRef ?:
        MoviePlanResponse.Transformation::class.java.getDeclaredConstructor(
            MoviePlanResponse.Transformation.From::class.java,
            MoviePlanResponse.MoviePlan::class.java, MoviePlanResponse.Transformation.To::class.java,
            String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // Absent properties are passed as null, and their set bits in the mask make the constructor
    // use the declared default instead.
    return localConstructor.newInstance(
        from,
        moviePlan,
        to,
        transferType,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: MoviePlanResponse.Transformation?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, even when its value equals a default, in the same order as the options
    // list.
    writer.beginObject()
    writer.name("from")
    fromAdapter.toJson(writer, value.from)
    writer.name("moviePlan")
    moviePlanAdapter.toJson(writer, value.moviePlan)
    writer.name("to")
    toAdapter.toJson(writer, value.to)
    writer.name("transferType")
    transferTypeAdapter.toJson(writer, value.transferType)
    writer.endObject()
  }
}
