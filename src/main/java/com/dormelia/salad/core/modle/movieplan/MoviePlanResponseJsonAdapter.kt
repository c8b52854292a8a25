/*
 * Converts MoviePlanResponse to and from JSON objects with Moshi, handing each of its five fields
 * to a nested adapter for that field's type. Reading collects whichever known names appear and
 * records which ones were read in a bitmask. It then builds the object through the Kotlin
 * default-argument constructor, so fields missing from the JSON get the class's defaults. Writing
 * always emits all five names in a fixed order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MoviePlanResponse>() {
  /**
   * Order matters: selectName returns an index into this list, and that index picks both the
   * branch in fromJson and the mask bit it clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("failedMsg", "moviePlan",
      "photoLowScoreFlag", "status", "transformations")

  /**
   * Shared by failedMsg and status; the name argument only labels error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "failedMsg")

  private val moviePlanAdapter: JsonAdapter<MoviePlanResponse.MoviePlan> =
      moshi.adapter(MoviePlanResponse.MoviePlan::class.java, emptySet(), "moviePlan")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "photoLowScoreFlag")

  private val transformationsAdapter: JsonAdapter<List<MoviePlanResponse.Transformation>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.Transformation::class.java),
      emptySet(), "transformations")

  /**
   * Caches the reflective constructor; volatile so a lookup made by one thread is visible to the
   * others.
   */
  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(MoviePlanResponse)"

  override fun fromJson(reader: JsonReader): MoviePlanResponse {
    var failedMsg: String? = null
    var moviePlan: MoviePlanResponse.MoviePlan? = null
    var photoLowScoreFlag: Boolean? = false
    var status: String? = null
    var transformations: List<MoviePlanResponse.Transformation>? = null
    // All bits set means every constructor parameter takes its default, and reading field i clears
    // bit i. Example: if only status appears, 0xfffffff7 remains, so the other four fields take
    // their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws here instead of falling back to the default; only an
          // absent name leads to the default.
          failedMsg = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("failedMsg", "failedMsg", reader)
            mask0 = mask0.and(0xfffffffe.toInt())
        }
        1 -> {
          moviePlan = moviePlanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("moviePlan", "moviePlan", reader)
            mask0 = mask0.and(0xfffffffd.toInt())
        }
        2 -> {
          photoLowScoreFlag = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("photoLowScoreFlag", "photoLowScoreFlag", reader)
            mask0 = mask0.and(0xfffffffb.toInt())
        }
        3 -> {
          status = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("status", "status", reader)
            mask0 = mask0.and(0xfffffff7.toInt())
        }
        4 -> {
          transformations = transformationsAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("transformations", "transformations", reader)
            mask0 = mask0.and(0xffffffef.toInt())
        }
      }
    }
    reader.endObject()
    // The first call looks up the constructor that takes the extra Int mask and marker parameters,
    // then caches it; concurrent first calls may each do the lookup.
    val localConstructor: Constructor<MoviePlanResponse> = constructorRef ?:
        MoviePlanResponse::class.java.getDeclaredConstructor(String::class.java,
        MoviePlanResponse.MoviePlan::class.java, Boolean::class.java,
        String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { constructorRef = it }
    // The trailing null fills the marker parameter.
    return localConstructor.newInstance(failedMsg, moviePlan, photoLowScoreFlag, status,
        transformations, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: MoviePlanResponse?) {
    // Nullable values have to go through nullSafe(), which handles null before this method is
    // reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("failedMsg")
    stringAdapter.toJson(writer, value.failedMsg)
    writer.name("moviePlan")
    moviePlanAdapter.toJson(writer, value.moviePlan)
    writer.name("photoLowScoreFlag")
    booleanAdapter.toJson(writer, value.photoLowScoreFlag)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.name("transformations")
    transformationsAdapter.toJson(writer, value.transformations)
    writer.endObject()
  }
}
