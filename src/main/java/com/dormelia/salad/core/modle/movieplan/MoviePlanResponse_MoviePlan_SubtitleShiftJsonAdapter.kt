/*
 * Reads and writes SubtitleShift as a JSON object of three string fields, etag, jsonClass and uri,
 * using one string adapter from Moshi for all of them. fromJson clears one bit of mask0 per field
 * found and hands the values to a reflected constructor. That constructor is cached after the
 * first call and fills absent fields with their defaults. toJson always writes all three fields.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

//{"etag":String,"jsonClass":String,"uri":String}
class MoviePlanResponse_MoviePlan_SubtitleShiftJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan.SubtitleShift>() {

	private val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass", "uri")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")

	@Volatile
	private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.SubtitleShift>? = null

	override fun toString(): String = "GeneratedJsonAdapter(" + "MoviePlanResponse.MoviePlan.SubtitleShift" + ")"

	override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.SubtitleShift {
		var etag: String? = null
		var jsonClass: String? = null
		var uri: String? = null
		// Only the lowest three bits are used. An empty object {} leaves mask0 at -1, so every
		// field takes its default.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext())
			when (reader.selectName(options)){
				0 -> {
					etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				-1 -> {
					// skipValue skips unknown keys whole, including nested objects or arrays.
					reader.skipName()
					reader.skipValue()
				}
			}
		reader.endObject()
		// Properties absent from the JSON keep their defaults through the synthetic constructor and mask0
		val localConstructor: Constructor<MoviePlanResponse.MoviePlan.SubtitleShift> = this.constructorRef
				?: MoviePlanResponse.MoviePlan.SubtitleShift::class.java.getDeclaredConstructor(
						String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
						Util.DEFAULT_CONSTRUCTOR_MARKER)
						.also { this.constructorRef = it }
		return localConstructor.newInstance(
				etag,
				jsonClass,
				uri,
				mask0,
				null)
	}

	/**
	 * A null value throws NullPointerException instead of being written as JSON null.
	 */
	override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.SubtitleShift?) {
		if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("etag")
		stringAdapter.toJson(writer, value.etag)
		writer.name("jsonClass")
		stringAdapter.toJson(writer, value.jsonClass)
		writer.name("uri")
		stringAdapter.toJson(writer, value.uri)
		writer.endObject()
	}
}
