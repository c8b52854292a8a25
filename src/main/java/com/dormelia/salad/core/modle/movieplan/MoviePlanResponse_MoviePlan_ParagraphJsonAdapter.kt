/*
 * Converts Paragraph to and from a JSON object with eight keys, three of them lists of nested
 * objects whose element adapters come from the Moshi instance. fromJson walks the object once,
 * decodes each known key with its adapter and clears one bit per key in a mask. It then calls
 * Paragraph's default-arguments constructor, looked up once by reflection and cached, so that keys
 * absent from the input take their declared defaults. toJson writes all eight keys in the same
 * order as the name table.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Paragraph
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Paragraph.EffectStack
import com.dormelia.salad.core.modle.movieplan.MoviePlanResponse.MoviePlan.Paragraph.MasksStack
import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanResponse_MoviePlan_ParagraphJsonAdapter(moshi: Moshi) :
    JsonAdapter<Paragraph>() {
  /**
   * The order here fixes both the branch index from selectName and the mask bit, running from bit
   * 0 for effectsStacks to bit 7 for usePackageKeyFrame.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("effectsStacks", "from", "isShift",
      "jsonClass", "masksStacks", "resources", "to", "usePackageKeyFrame")

  /**
   * Built from a parameterized List type so that each element is decoded by the EffectStack
   * adapter.
   */
  private val effectsStacksAdapter: JsonAdapter<List<EffectStack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EffectStack::class.java),
          emptySet(), "effectsStacks")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "from")

  /**
   * isShift and usePackageKeyFrame are both decoded as numbers through this adapter, not as JSON
   * booleans.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "isShift")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonClass")

  private val masksStacksAdapter: JsonAdapter<List<MasksStack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MasksStack::class.java),
          emptySet(), "masksStacks")

  private val resourcesAdapter: JsonAdapter<List<Resource>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Resource::class.java), emptySet(),
          "resources")

  /**
   * Cached after the first fromJson call, so later calls skip the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Paragraph>? = null

  override fun fromJson(reader: JsonReader): Paragraph {
    var effectsStacks: List<EffectStack>? = null
    var from: Double = 0.0
    var isShift: Int = 0
    var jsonClass: String? = null
    var masksStacks: List<MasksStack>? = null
    var resources: List<Resource>? = null
    var to: Double = 0.0
    var usePackageKeyFrame: Int = 0
    // Eight bits are in use, so the mask fits in one Int; each branch below clears exactly one bit
    // with its constant.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for any known key throws, including for the lists; an empty array is
          // accepted.
          effectsStacks = effectsStacksAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("effectsStacks", "effectsStacks", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          // The same double adapter serves from and to.
          from = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("from", "from", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          isShift = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isShift", "isShift", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          jsonClass = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("jsonClass", "jsonClass", reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          masksStacks = masksStacksAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("masksStacks", "masksStacks", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          resources = resourcesAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("resources", "resources", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        // If a key appears twice, the later value wins, and its bit has already been cleared.
        6 -> {
          to = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("to", "to", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          usePackageKeyFrame = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("usePackageKeyFrame", "usePackageKeyFrame", reader)
          mask = mask and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the defaults constructor; the mask marks which values were read
    val localConstructor: Constructor<Paragraph> = this.constructorRef ?:
        Paragraph::class.java.getDeclaredConstructor(
            List::class.java,
            Double::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            List::class.java,
            List::class.java,
            Double::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // If the input has only from and to, the mask ends as 0xFFFFFFBD, leaving bits 0, 2, 3, 4, 5
    // and 7 set, so those six parameters take their defaults instead of the null or zero values
    // passed here. The argument order must match the parameter types listed in
    // getDeclaredConstructor, ending with the mask and the null marker.
    return localConstructor.newInstance(
        effectsStacks,
        from,
        isShift,
        jsonClass,
        masksStacks,
        resources,
        to,
        usePackageKeyFrame,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Paragraph?) {
    // Only non-null values can be written.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Each list is written through its element adapter, so nested EffectStack and MasksStack
    // objects follow their own adapters' rules.
    writer.beginObject()
    writer.name("effectsStacks")
    effectsStacksAdapter.toJson(writer, value.effectsStacks)
    writer.name("from")
    doubleAdapter.toJson(writer, value.from)
    writer.name("isShift")
    intAdapter.toJson(writer, value.isShift)
    writer.name("jsonClass")
    stringAdapter.toJson(writer, value.jsonClass)
    writer.name("masksStacks")
    masksStacksAdapter.toJson(writer, value.masksStacks)
    writer.name("resources")
    resourcesAdapter.toJson(writer, value.resources)
    writer.name("to")
    doubleAdapter.toJson(writer, value.to)
    writer.name("usePackageKeyFrame")
    intAdapter.toJson(writer, value.usePackageKeyFrame)
    writer.endObject()
  }

  /**
   * 59 equals 21 for the prefix, 37 for the type name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(59) {
      append("GeneratedJsonAdapter(").append("MoviePlanResponse.MoviePlan.Paragraph").append(')')
  }
}
