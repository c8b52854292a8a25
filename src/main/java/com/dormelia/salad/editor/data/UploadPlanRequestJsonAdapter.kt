/*
 * Converts UploadPlanRequest to and from a JSON object with the keys edited and moviePlan. The
 * boolean goes through a primitive adapter. The nested plan goes through whatever adapter the
 * supplied Moshi resolves for MoviePlan, so that adapter defines the plan's JSON shape. fromJson
 * collects both values into nullable locals, skips unknown keys and then builds the request.
 * toJson writes edited first, then moviePlan.
 */
package com.dormelia.salad.editor.data

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UploadPlanRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UploadPlanRequest>() {
  /**
   * Index 0 is edited and index 1 is moviePlan, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("edited", "moviePlan")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "edited")
  /**
   * This adapter is looked up once at construction and reused for every read and write of the
   * nested plan.
   */
  private val moviePlanAdapter: JsonAdapter<MoviePlanResponse.MoviePlan> =
      moshi.adapter(MoviePlanResponse.MoviePlan::class.java, emptySet(), "moviePlan")

  override fun fromJson(reader: JsonReader): UploadPlanRequest {
    var edited: Boolean? = null
    var moviePlan: MoviePlanResponse.MoviePlan? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> edited = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("edited",
            "edited", reader)
        // A JSON null for moviePlan is rejected here, just as "edited": null is rejected above.
        1 -> moviePlan = moviePlanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moviePlan",
            "moviePlan", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With {"edited": true} alone, moviePlan is still null here, so missingProperty is thrown for
    // it.
    return UploadPlanRequest(
        edited = edited ?: throw Util.missingProperty("edited", "edited", reader),
        moviePlan = moviePlan ?: throw Util.missingProperty("moviePlan", "moviePlan", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: UploadPlanRequest?) {
    // A null request throws, so callers needing JSON null must wrap this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("edited")
    booleanAdapter.toJson(writer, value.edited)
    writer.name("moviePlan")
    moviePlanAdapter.toJson(writer, value.moviePlan)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UploadPlanRequest").append(')')
    }
}
