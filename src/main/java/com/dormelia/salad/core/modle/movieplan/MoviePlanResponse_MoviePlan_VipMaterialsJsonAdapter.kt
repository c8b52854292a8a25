/*
 * Converts JSON objects to and from VipMaterials values. captions and subtitles share one adapter
 * that yields lists of untyped values, musics uses a list-of-String adapter, and jsonClass is a
 * plain string. As with reading, a mask records which of the four keys appeared and goes with the
 * values to a constructor found by reflection and cached after the first call. toJson always emits
 * all four keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_VipMaterialsJsonAdapter(moshi: Moshi) :
        JsonAdapter<MoviePlanResponse.MoviePlan.VipMaterials>() {
  /**
   * selectName maps these keys to 0 through 3 in this order, which the when branches below rely
   * on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("captions", "jsonClass",
      "musics", "subtitles")

  /**
   * Elements come out as Moshi's standard untyped values (maps, lists, strings, doubles,
   * booleans); the same adapter serves both captions and subtitles.
   */
  private val listOfObjectAdapter: JsonAdapter<List<Any>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Any::class.java), emptySet(), "captions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonClass")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "musics")

  @Volatile
  private var constructorRef: Constructor<MoviePlanResponse.MoviePlan.VipMaterials>? = null

  override fun fromJson(reader: JsonReader): MoviePlanResponse.MoviePlan.VipMaterials {
    var localConstructor: Constructor<MoviePlanResponse.MoviePlan.VipMaterials>? = this.constructorRef
    // Bits 0 to 3 belong to captions, jsonClass, musics and subtitles. If only musics is present,
    // the mask ends as 0xfffffffb and the other three take their defaults.
    var mask0 = -1
    var captions: List<Any>? = null
    var jsonClass: String? = null
    var musics: List<String>? = null
    var subtitles: List<Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A null list is rejected, while an empty array [] is accepted and still clears the bit.
          captions = listOfObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("captions",
              "captions", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
              "jsonClass", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          musics = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("musics",
              "musics", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subtitles = listOfObjectAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitles",
              "subtitles", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    if (localConstructor == null) {
      // Erasure turns all three list parameters into the raw List class, followed by the Int mask
      // and the marker type.
      localConstructor = MoviePlanResponse.MoviePlan.VipMaterials::class.java.getDeclaredConstructor(List::class.java,
          String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef = localConstructor
    }
    // The order must match the declared parameters; the final null fills the marker slot.
    return localConstructor.newInstance(
        captions,
        jsonClass,
        musics,
        subtitles,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: MoviePlanResponse.MoviePlan.VipMaterials?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("captions")
    // Lists are written element by element through the same adapters used for reading.
    listOfObjectAdapter.toJson(writer, value_.captions)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value_.jsonClass)
    writer.name("musics")
    listOfStringAdapter.toJson(writer, value_.musics)
    writer.name("subtitles")
    listOfObjectAdapter.toJson(writer, value_.subtitles)
    writer.endObject()
  }

  /**
   * The capacity 62 is 21 characters of prefix, 40 of the type name and one closing parenthesis.
   */
  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.VipMaterials").append(')')
    }
}
