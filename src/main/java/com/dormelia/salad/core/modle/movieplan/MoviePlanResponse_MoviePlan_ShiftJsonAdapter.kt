/*
 * Maps JSON objects to Shift values and back with Moshi, covering five fields: etag, the doubles
 * from and to, jsonClass and uri. fromJson collects the fields into locals and tracks which were
 * present in mask0. It builds the result through a cached reflected constructor that supplies
 * defaults for the rest. toJson writes all five fields in order.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_ShiftJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan.Shift>() {

	/**
	 * Index order here drives the when branches: from is index 1 and clears bit 1, and to is index
	 * 3 and clears bit 3.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("etag", "from", "jsonClass", "to", "uri")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")
	private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "from")

	@Volatile
	private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.Shift>? = null

	override fun toString(): String = "GeneratedJsonAdapter(" + "MoviePlanResponse.MoviePlan.Shift" + ")"

	override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Shift {
		var etag: String? = null
		var from: Double = 0.0
		var jsonClass: String? = null
		var to: Double = 0.0
		var uri: String? = null
		// Example: JSON {"from":1.5,"to":3.0} clears bits 1 and 3, leaving 0xFFFFFFF5. etag,
		// jsonClass and uri then come from their defaults, while from and to are 1.5 and 3.0.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext())
			when (reader.selectName(options)){
				0 -> {
					etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					// The mask bit is cleared only after the value has been read. A read that
					// throws leaves the exception to escape without building a Shift.
					from = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("from", "from", reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				3 -> {
					to = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("to", "to", reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				4 -> {
					uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
					mask0 = mask0 and 0xffffffef.toInt()
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		reader.endObject()
		// Properties absent from the JSON keep their defaults through the synthetic constructor and mask0
		val localConstructor: Constructor<MoviePlanResponse.MoviePlan.Shift> = this.constructorRef
				?: MoviePlanResponse.MoviePlan.Shift::class.java.getDeclaredConstructor(
						String::class.java, Double::class.javaPrimitiveType, String::class.java, Double::class.javaPrimitiveType,
						String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
						.also { this.constructorRef = it }
		return localConstructor.newInstance(
				etag,
				from,
				jsonClass,
				to,
				uri,
				mask0,
				null)
	}

	/**
	 * from and to go through the primitive double adapter, so each appears as a JSON number.
	 */
	override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.Shift?) {
		if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		writer.beginObject()
		writer.name("etag")
		stringAdapter.toJson(writer, value.etag)
		writer.name("from")
		doubleAdapter.toJson(writer, value.from)
		writer.name("jsonClass")
		stringAdapter.toJson(writer, value.jsonClass)
		writer.name("to")
		doubleAdapter.toJson(writer, value.to)
		writer.name("uri")
		stringAdapter.toJson(writer, value.uri)
		writer.endObject()
	}
}
