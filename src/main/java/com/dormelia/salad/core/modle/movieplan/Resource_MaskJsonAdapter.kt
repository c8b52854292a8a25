/*
 * Converts Resource.Mask to and from a JSON object with integer height and width, a nested hole
 * object and a string jsonClass. Reading sends each recognised key to a delegate adapter and skips
 * anything else. It tracks present keys in a bit mask, which the reflectively found defaults
 * constructor uses to fill absent parameters from their declared defaults. Writing always emits
 * all four keys in a fixed order, and the Int delegate serves both height and width.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_MaskJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Resource.Mask>() {
    /**
     * selectName indexes into this list, so height 0, hole 1, jsonClass 2 and width 3 must match
     * the branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "hole", "jsonClass",
        "width")

    private val heightAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "height")

    /**
     * Decoding of the nested hole object goes to whatever adapter Moshi supplies for
     * Resource.Mask.Hole.
     */
    private val holeAdapter: JsonAdapter<Resource.Mask.Hole> =
        moshi.adapter(Resource.Mask.Hole::class.java, emptySet(), "hole")

    private val jsonClassAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "jsonClass")

    /**
     * Caches the reflected constructor, which is looked up on the first read.
     */
    @Volatile
    private var constructorRef: Constructor<Resource.Mask>? = null

    override fun fromJson(reader: JsonReader): Resource.Mask {
        var height: Int = 0
        var hole: Resource.Mask.Hole? = null
        var jsonClass: String? = null
        var width: Int = 0
        // Only bits 0 to 3 correspond to parameters. For example, JSON with only height and hole
        // clears bits 0 and 1, giving 0xfffffffc (-4), so jsonClass and width take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for this primitive throws. A missing key instead leaves 0 as a
                    // placeholder, which the mask marks as defaulted.
                    height = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("height", "height", reader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    hole = holeAdapter.fromJson(reader)
                    // A null is rejected for hole too, even though it is an object type.
                    if (hole == null) {
                        throw Util.unexpectedNull("hole", "hole", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    jsonClass = jsonClassAdapter.fromJson(reader)
                    if (jsonClass == null) {
                        throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    width = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("width", "width", reader)

                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        var localConstructor: Constructor<Resource.Mask>? = this.constructorRef
        if (localConstructor == null) {
            localConstructor =
                    Resource.Mask::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            Resource.Mask.Hole::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // An absent hole or jsonClass is passed as null, and its still-set mask bit makes the
        // constructor use the default instead.
        return localConstructor.newInstance(
            height,
            hole,
            jsonClass,
            width,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value:  Resource.Mask?) {
        // A null value throws IllegalArgumentException; wrap the adapter with nullSafe() for
        // nullable output.
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("height")
        heightAdapter.toJson(writer, value.height)
        writer.name("hole")
        holeAdapter.toJson(writer, value.hole)
        writer.name("jsonClass")
        jsonClassAdapter.toJson(writer, value.jsonClass)
        writer.name("width")
        heightAdapter.toJson(writer, value.width)
        writer.endObject()
    }

    /**
     * The number is only an initial capacity hint for the builder.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Resource.Mask)")
    }
}
