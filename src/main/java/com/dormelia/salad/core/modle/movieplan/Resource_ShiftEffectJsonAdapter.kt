/*
 * Converts a Resource.ShiftEffect to and from a JSON object with keys etag, jsonClass, point and
 * uri. One String adapter serves the three text fields and a Double adapter serves point. fromJson
 * tracks the keys it has seen in a bitmask and builds the object through the cached synthetic
 * default-arguments constructor, so missing keys get the class defaults. toJson always emits all
 * four keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_ShiftEffectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Resource.ShiftEffect>() {
  private val options: JsonReaderOptions = JsonReaderOptions.of("etag", "jsonClass", "point", "uri")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "etag")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "point")

  @Volatile
  private var constructorRef: Constructor<Resource.ShiftEffect>? = null

  override fun fromJson(reader: JsonReader): Resource.ShiftEffect {
    var etag: String? = null
    var jsonClass: String? = null
    var point: Double? = 0.0
    var uri: String? = null
    // Each key clears its own bit: etag 1, jsonClass 2, point 4, uri 8. JSON holding only uri
    // leaves the mask at 0xFFFFFFF7, so etag, jsonClass and point use their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys reach the -1 branch and are skipped along with their values, so extra fields
      // do not make parsing fail.
      when (reader.selectName(options)) {
        0 -> {
          // etag
          etag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("etag", "etag",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // jsonClass
          jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
              "jsonClass", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // point
          point = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("point", "point",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // uri
          uri = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uri", "uri", reader)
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
    val localConstructor: Constructor<Resource.ShiftEffect>? = constructorRef
    val tmp_constructorRef = if (localConstructor == null) {
        // The parameter types must match the constructor exactly: the four declared fields, then
        // the Int mask, then the marker, which is passed as null.
        val created = Resource.ShiftEffect::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, java.lang.Double.TYPE, String::class.java, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = created
        created
    }
    else{
      localConstructor
          }

    return tmp_constructorRef.newInstance(
        etag,
        jsonClass,
        point,
        uri,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Resource.ShiftEffect?) {
    // A null value is rejected here, so callers that need null output must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("etag")
    stringAdapter.toJson(writer, value.etag)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value.jsonClass)
    writer.name("point")
    doubleAdapter.toJson(writer, value.point)
    writer.name("uri")
    stringAdapter.toJson(writer, value.uri)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Resource.ShiftEffect)"
}
