/*
 * Converts Subtitles to and from a JSON object holding a jsonClass string and a tracks array. The
 * tracks array goes to a list adapter that Moshi builds for Track elements, so each element is
 * parsed by whatever adapter Moshi has for Track. Presence of each field is tracked in mask0. The
 * final object comes from a cached reflected constructor that defaults any missing field.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_SubtitlesJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan.Subtitles>() {

	private val options: JsonReader.Options = JsonReader.Options.of("jsonClass", "tracks")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "jsonClass")
	/**
	 * The parameterized List<Track> type lets Moshi pick the Track adapter. An empty JSON array
	 * gives an empty list, while a JSON null for tracks throws in fromJson.
	 */
	private val tracksAdapter: JsonAdapter<List<MoviePlanResponse.MoviePlan.Subtitles.Track>> = moshi.adapter(Types.newParameterizedType(List::class.java, MoviePlanResponse.MoviePlan.Subtitles.Track::class.java), emptySet(), "tracks")

	@Volatile
	private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.Subtitles>? = null

	override fun toString(): String = "GeneratedJsonAdapter(" + "MoviePlanResponse.MoviePlan.Subtitles" + ")"

	override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Subtitles {
		var jsonClass: String? = null
		var tracks: List<MoviePlanResponse.MoviePlan.Subtitles.Track>? = null
		// Example: {"tracks":[]} clears bit 1 only, giving 0xFFFFFFFD. jsonClass then takes its
		// default and tracks is the empty list.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext())
			when (reader.selectName(options)){
				0 -> {
					jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					tracks = tracksAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tracks", "tracks", reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		reader.endObject()
		// Properties absent from the JSON keep their defaults through the synthetic constructor and mask0
		val localConstructor: Constructor<MoviePlanResponse.MoviePlan.Subtitles> = this.constructorRef
				?: MoviePlanResponse.MoviePlan.Subtitles::class.java.getDeclaredConstructor(
						String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
						.also { this.constructorRef = it }
		return localConstructor.newInstance(
				jsonClass,
				tracks,
				mask0,
				null)
	}

	override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.Subtitles?) {
		if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("jsonClass")
		stringAdapter.toJson(writer, value.jsonClass)
		writer.name("tracks")
		// The same list adapter writes each track, in list order.
		tracksAdapter.toJson(writer, value.tracks)
		writer.endObject()
	}
}
