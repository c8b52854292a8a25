/*
 * Converts Resource.EffectPolicy.Frame to and from a JSON object with numeric height, width, x and
 * y and a string jsonClass. Reading decodes each recognised key with a delegate, skips unknown
 * keys, and clears one mask bit per key it sees. The mask tells the reflectively found defaults
 * constructor which parameters to fill from their declared defaults. Writing always emits all five
 * keys, and one Double delegate serves all four numeric fields.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_EffectPolicy_FrameJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Resource.EffectPolicy.Frame>() {
    /**
     * The index order here fixes the branch numbers below: height 0, jsonClass 1, width 2, x 3, y
     * 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "jsonClass", "width",
        "x", "y")

    /**
     * This primitive double adapter is reused for width, x and y.
     */
    private val heightAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "height")

    private val jsonClassAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "jsonClass")

    /**
     * Filled on the first read and reused afterwards; it is volatile so other threads see the
     * stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<Resource.EffectPolicy.Frame>? = null

    override fun fromJson(reader: JsonReader): Resource.EffectPolicy.Frame {
        var height: Double = 0.0
        var jsonClass: String? = null
        var width: Double = 0.0
        var x: Double = 0.0
        var y: Double = 0.0
        // With all bits set, every parameter uses its default until its key is read. For example,
        // JSON with only x and y clears bits 3 and 4, giving 0xffffffe7 (-25), so height,
        // jsonClass and width come from defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and the value must be consumed so the reader is positioned at
                    // the next key.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws with the property and JSON names instead of
                    // falling back to the default.
                    height = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("height", "height", reader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    jsonClass = jsonClassAdapter.fromJson(reader)
                    if (jsonClass == null) {
                        throw Util.unexpectedNull("jsonClass", "jsonClass", reader)
                    }
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    width = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("width", "width", reader)

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    x = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("x", "x", reader)

                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    y = heightAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("y", "y", reader)

                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        var localConstructor: Constructor<Resource.EffectPolicy.Frame>? = this.constructorRef
        if (localConstructor == null) {
            localConstructor =
                    Resource.EffectPolicy.Frame::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                            String::class.java, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                            Double::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // The 0.0 placeholders for missing numbers are passed in, but their still-set mask bits
        // make the constructor use defaults instead.
        return localConstructor.newInstance(
            height,
            jsonClass,
            width,
            x,
            y,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Resource.EffectPolicy.Frame?) {
        // Null input fails at once; call nullSafe() on the adapter to serialise nullable values.
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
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

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("Resource.EffectPolicy.Frame)")
    }
}
