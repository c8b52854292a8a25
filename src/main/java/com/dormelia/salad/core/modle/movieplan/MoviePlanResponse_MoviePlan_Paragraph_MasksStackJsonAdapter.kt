/*
 * Converts between JSON objects and MasksStack values with Moshi. fromJson reads up to eight named
 * fields into locals and records in mask0 which of them appeared. It then builds the object
 * through a reflected constructor that fills every other field from its Kotlin default. toJson
 * writes all eight fields back in a fixed order. The string and double adapters are resolved once
 * from the Moshi instance, and the constructor is looked up on the first parse and reused after
 * that.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

//{"etag":String,"jsonClass":String,"point":Number,"uri":String,"uriCore":String,"uriCoreEtag":String,"uriTop":String,"uriTopEtag":String}
class MoviePlanResponse_MoviePlan_Paragraph_MasksStackJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanResponse.MoviePlan.Paragraph.MasksStack>() {

	/**
	 * selectName returns the position of a name in this list, so the order here must match the
	 * when branches in fromJson and the bit that each branch clears in mask0.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("etag", "jsonClass", "point", "uri", "uriCore", "uriCoreEtag", "uriTop", "uriTopEtag")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "etag")
	/**
	 * This is the primitive double adapter, so point is read and written as a plain JSON number.
	 */
	private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "point")

	@Volatile
	private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.Paragraph.MasksStack>? = null

	override fun toString(): String = "GeneratedJsonAdapter(" + "MoviePlanResponse.MoviePlan.Paragraph.MasksStack" + ")"

	override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.Paragraph.MasksStack {
		var etag: String? = null
		var jsonClass: String? = null
		var point: Double = 0.0
		var uri: String? = null
		var uriCore: String? = null
		var uriCoreEtag: String? = null
		var uriTop: String? = null
		var uriTopEtag: String? = null
		// All 32 bits start set, and each field found clears its own bit (branch n clears bit n).
		// Bits still set tell the constructor which parameters take their defaults. Example: JSON
		// with only etag and point ends with mask0 = 0xFFFFFFFA, so the other six fields use
		// defaults.
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext())
			when (reader.selectName(options)){
				0 -> {
					// An explicit JSON null throws a JsonDataException naming the field instead of
					// being stored. A repeated key just overwrites the earlier value, and its bit
					// is already clear.
					etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag", reader)
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				1 -> {
					jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					point = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("point", "point", reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				3 -> {
					uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				4 -> {
					uriCore = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uriCore", "uriCore", reader)
					mask0 = mask0 and 0xffffffef.toInt()
				}
				5 -> {
					uriCoreEtag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uriCoreEtag", "uriCoreEtag", reader)
					mask0 = mask0 and 0xffffffdf.toInt()
				}
				6 -> {
					uriTop = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uriTop", "uriTop", reader)
					mask0 = mask0 and 0xffffffbf.toInt()
				}
				7 -> {
					uriTopEtag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uriTopEtag", "uriTopEtag", reader)
					mask0 = mask0 and 0xffffff7f.toInt()
				}
				-1 -> {
					// Names not in options give -1. Both the name and its whole value are skipped
					// so the loop stays aligned on the next key.
					reader.skipName()
					reader.skipValue()
				}
			}
		reader.endObject()
		// Properties absent from the JSON keep their defaults through the synthetic constructor and mask0
		val localConstructor: Constructor<MoviePlanResponse.MoviePlan.Paragraph.MasksStack> = this.constructorRef
				?: MoviePlanResponse.MoviePlan.Paragraph.MasksStack::class.java.getDeclaredConstructor(
						String::class.java, String::class.java, Double::class.javaPrimitiveType, String::class.java, String::class.java,
						String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
						.also { this.constructorRef = it }
		// The trailing null fills the marker parameter. The locals passed for absent fields (null
		// or 0.0) are ignored because their bits are still set.
		return localConstructor.newInstance(
				etag,
				jsonClass,
				point,
				uri,
				uriCore,
				uriCoreEtag,
				uriTop,
				uriTopEtag,
				mask0,
				null)
	}

	override fun toJson(writer: JsonWriter, value: MoviePlanResponse.MoviePlan.Paragraph.MasksStack?) {
		if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		// Every field is written on each call, in the same order as options, with no check for
		// default values.
		writer.beginObject()
		writer.name("etag")
		stringAdapter.toJson(writer, value.etag)
		writer.name("jsonClass")
		stringAdapter.toJson(writer, value.jsonClass)
		writer.name("point")
		doubleAdapter.toJson(writer, value.point)
		writer.name("uri")
		stringAdapter.toJson(writer, value.uri)
		writer.name("uriCore")
		stringAdapter.toJson(writer, value.uriCore)
		writer.name("uriCoreEtag")
		stringAdapter.toJson(writer, value.uriCoreEtag)
		writer.name("uriTop")
		stringAdapter.toJson(writer, value.uriTop)
		writer.name("uriTopEtag")
		stringAdapter.toJson(writer, value.uriTopEtag)
		writer.endObject()
	}
}
