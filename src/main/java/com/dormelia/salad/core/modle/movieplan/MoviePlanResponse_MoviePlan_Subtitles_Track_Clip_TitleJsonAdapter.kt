/*
 * Converts JSON objects to and from Title values. fromJson reads the seven known keys through
 * shared String, Boolean and Int adapters. It records in a bit mask which keys were present, then
 * passes the values and the mask to a Title constructor found by reflection, so absent properties
 * take their declared defaults. That constructor is looked up once and cached in a volatile field
 * shared by all later calls. toJson writes every property in a fixed order and refuses a null
 * value.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_Subtitles_Track_Clip_TitleJsonAdapter(moshi: Moshi) :
        JsonAdapter<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title>() {
  /**
   * The key order here fixes the index that selectName returns, from "content" at 0 to "titleType"
   * at 6, and the when branches below depend on those numbers.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "editable",
      "jsonClass", "language", "maxChars", "sketchTextId", "titleType")

  /**
   * One String adapter serves content, jsonClass, language, sketchTextId and titleType; the
   * trailing name only labels errors.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "editable")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "maxChars")

  /**
   * The field is volatile so another thread sees a fully published reference; if two threads race,
   * both simply repeat the same lookup.
   */
  @Volatile
  private var constructorRef:
          Constructor<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title>? = null

  override fun fromJson(reader: JsonReader):
          MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title {
    var localConstructor: Constructor<MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title>? =
        this.constructorRef
    // All bits start set at -1, and each key that is read clears its own bit. For example, reading
    // only content (0xfffffffe) and maxChars (0xffffffef) leaves 0xffffffee.
    var mask0 = -1
    var content: String? = null
    // editable and maxChars start at false and 0 rather than null because the constructor takes
    // primitives; these placeholders are ignored while their mask bit stays set.
    var editable: Boolean? = false
    var jsonClass: String? = null
    var language: String? = null
    var maxChars: Int? = 0
    var sketchTextId: String? = null
    var titleType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws an exception naming the key, so only a missing key falls
          // back to a default.
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          editable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("editable",
              "editable", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
              "jsonClass", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
              "language", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          maxChars = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxChars",
              "maxChars", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          sketchTextId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sketchTextId",
              "sketchTextId", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          titleType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleType",
              "titleType", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
      }
    }
    reader.endObject()
    if (localConstructor == null) {
      // The parameter list must match Kotlin's default-argument constructor: the seven properties,
      // an Int mask and the marker type. If Title's parameters change and this list does not, the
      // lookup throws.
      localConstructor =
          MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title::class.java.getDeclaredConstructor(
          String::class.java, Boolean::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // The trailing null fills the marker slot, which exists only to tell this constructor apart
    // from the public one.
    return localConstructor.newInstance(
        content,
        editable,
        jsonClass,
        language,
        maxChars,
        sketchTextId,
        titleType,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter,
      value_: MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title?) {
    if (value_ == null) {
      // Callers that may hold null must wrap this adapter with nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written, including ones that took defaults on read, so the output always has
    // all seven keys.
    writer.beginObject()
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("editable")
    booleanAdapter.toJson(writer, value_.editable)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value_.jsonClass)
    writer.name("language")
    stringAdapter.toJson(writer, value_.language)
    writer.name("maxChars")
    intAdapter.toJson(writer, value_.maxChars)
    writer.name("sketchTextId")
    stringAdapter.toJson(writer, value_.sketchTextId)
    writer.name("titleType")
    stringAdapter.toJson(writer, value_.titleType)
    writer.endObject()
  }

  /**
   * The capacity 76 is the exact length: 21 characters of prefix, 54 of the type name and one
   * closing parenthesis.
   */
  override fun toString(): String = buildString(76) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Subtitles.Track.Clip.Title").append(')')
    }
}
