/*
 * Converts Options to and from a JSON object with the keys fps, jsonClass, period and resolution.
 * Reading matches each key against a prepared name table, decodes the value with a per-type
 * adapter and records in a bitmask which keys were seen. The object is then built through its
 * default-arguments constructor, found once by reflection and cached. Writing emits all four keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Material.ResolutionUri.Resolution
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Options
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_OptionsJsonAdapter(moshi: Moshi) : JsonAdapter<Options>() {
  /**
   * Each name's position is the index selectName returns and the mask bit its branch clears, so
   * reordering names means changing both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fps",
      "jsonClass", "period", "resolution")

  /**
   * Shared by fps and period.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "fps")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonClass")

  private val resolutionAdapter: JsonAdapter<Resolution> =
      moshi.adapter(Resolution::class.java, emptySet(), "resolution")

  /**
   * Set on the first fromJson call and reused after that; threads racing on that first call only
   * repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Options>? = null

  override fun fromJson(reader: JsonReader): Options {
    var fps: Double = 0.0
    var jsonClass: String? = null
    var period: Double = 0.0
    var resolution: Resolution? = null
    // Every bit starts set; a key that is read clears its bit (fps 0, jsonClass 1, period 2,
    // resolution 3), and a bit left set makes the constructor use that parameter's declared
    // default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped with their whole value.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A key that is present with a JSON null fails here; an absent key is not an error.
          fps = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("fps", "fps", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("jsonClass", "jsonClass", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          period = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("period", "period", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          resolution = resolutionAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("resolution", "resolution", reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the defaults constructor; the mask marks which values were read
    val localConstructor: Constructor<Options> = this.constructorRef ?:
        Options::class.java.getDeclaredConstructor(
            Double::class.javaPrimitiveType,
            String::class.java,
            Double::class.javaPrimitiveType,
            Resolution::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // With only fps and resolution in the input, the mask is 0xFFFFFFF6, so the null jsonClass and
    // the 0.0 period passed here are replaced by defaults; the last null fills the marker
    // parameter.
    return localConstructor.newInstance(
        fps,
        jsonClass,
        period,
        resolution,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Options?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every property, including ones equal to their defaults.
    writer.beginObject()
    writer.name("fps")
    doubleAdapter.toJson(writer, value.fps)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value.jsonClass)
    writer.name("period")
    doubleAdapter.toJson(writer, value.period)
    writer.name("resolution")
    resolutionAdapter.toJson(writer, value.resolution)
    writer.endObject()
  }

  /**
   * 57 is the exact length: 21 for the prefix, 35 for the type name, 1 for the parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Options").append(')')
  }
}
