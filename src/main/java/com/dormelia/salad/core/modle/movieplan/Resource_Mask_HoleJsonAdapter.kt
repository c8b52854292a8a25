/*
 * Reads and writes a Resource.Mask.Hole as a JSON object with keys height, jsonClass, width, x and
 * y. It uses a Moshi Double adapter for the four numbers and a String adapter for jsonClass.
 * fromJson records which keys it saw in a bitmask and passes that mask to the Kotlin synthetic
 * default-arguments constructor, so keys that are absent take the class's own defaults. toJson
 * always writes all five keys.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_Mask_HoleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Resource.Mask.Hole>() {
  /**
   * selectName returns the position of the key in this list, so the when branches 0 to 4 below
   * depend on this exact order.
   */
  private val options: JsonReaderOptions = JsonReaderOptions.of("height", "jsonClass", "width", "x",
      "y")

  /**
   * Used for height, width, x and y, since all four are Double.
   */
  private val heightAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "height")

  private val jsonClassAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jsonClass")

  @Volatile
  private var constructorRef: Constructor<Resource.Mask.Hole>? = null

  override fun fromJson(reader: JsonReader): Resource.Mask.Hole {
    var height: Double? = 0.0
    var jsonClass: String? = null
    var width: Double? = 0.0
    var x: Double? = 0.0
    var y: Double? = 0.0
    // The mask starts with every bit set, and each key that is read clears its own bit (height 1,
    // jsonClass 2, width 4, x 8, y 16). If only height and x arrive, the mask ends as 0xFFFFFFF6,
    // so the constructor applies defaults for jsonClass, width and y and ignores the 0.0 and null
    // placeholders passed for them.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws instead of falling back to the default, and a repeated key overwrites
        // the earlier value.
        0 -> {
          // height
          height = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // jsonClass
          jsonClass = jsonClassAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jsonClass",
              "jsonClass", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // width
          width = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // x
          x = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // y
          y = heightAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<Resource.Mask.Hole>? = constructorRef
    // The constructor is looked up by reflection on first use and then cached. Concurrent first
    // calls may each look it up, and the later write just replaces an equal value.
    val tmp_constructorRef = if (localConstructor == null) {
        val created = Resource.Mask.Hole::class.java.getDeclaredConstructor(java.lang.Double.TYPE,
                String::class.java, java.lang.Double.TYPE, java.lang.Double.TYPE, java.lang.Double.TYPE, Integer.TYPE,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = created
        created
    }
    else{
      localConstructor
    }
    return tmp_constructorRef.newInstance(
        height,
        jsonClass,
        width,
        x,
        y,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Resource.Mask.Hole?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("height")
    heightAdapter.toJson(writer, value.height)
    writer.name("jsonClass")
    jsonClassAdapter.toJson(writer, value.jsonClass)
    writer.name("width")
    heightAdapter.toJson(writer, value.width)
    writer.name("x")
    heightAdapter.toJson(writer, value.x)
    writer.name("y")
    heightAdapter.toJson(writer, value.y)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Resource.Mask.Hole)"
}
