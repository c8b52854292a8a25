/*
 * Converts Resource.EffectPolicy to and from a JSON object with the keys endFrame, jsonClass,
 * reversal, startFrame and upend. Reading matches each key against a prebuilt option list and
 * decodes its value with a delegate adapter taken from the Moshi instance. It records which keys
 * appeared in a bit mask, then passes the values and the mask to the Kotlin defaults constructor,
 * which is found by reflection once and cached. Writing emits all five keys in a fixed order using
 * the same delegates. The two Frame fields share one delegate, as do the two Int fields.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Resource_EffectPolicyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Resource.EffectPolicy>() {
    /**
     * Key order matters because selectName returns the index into this list, and the when branches
     * below rely on it: endFrame is 0 and upend is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("endFrame", "jsonClass",
        "reversal", "startFrame", "upend")

    private val endFrameAdapter: JsonAdapter<Resource.EffectPolicy.Frame> =
        moshi.adapter(Resource.EffectPolicy.Frame::class.java, emptySet(), "endFrame")

    private val jsonClassAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "jsonClass")

    /**
     * Resolved for the primitive int type and reused for upend.
     */
    private val reversalAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "reversal")

    /**
     * Holds the reflected constructor after the first read. It is volatile so that a value stored
     * by one thread is seen by others, and concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<Resource.EffectPolicy>? = null

    override fun fromJson(reader: JsonReader): Resource.EffectPolicy {
        var endFrame: Resource.EffectPolicy.Frame? = null
        var jsonClass: String? = null
        var reversal: Int = 0
        var startFrame: Resource.EffectPolicy.Frame? = null
        var upend: Int = 0
        // Bit i stays set while the i-th constructor parameter is still absent from the JSON, and
        // -1 starts with every parameter marked absent. For example, if only endFrame and reversal
        // appear, bits 0 and 2 are cleared, leaving 0xfffffffa (-6).
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and its bit is simply cleared again.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws here, naming both the property and the JSON
                    // key, rather than leaving endFrame to its default.
                    endFrame = endFrameAdapter.fromJson(reader)
                    if (endFrame == null) {
                        throw Util.unexpectedNull("endFrame", "endFrame", reader)
                    }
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
                    // The 0 set above is only a placeholder. If the key is missing, the still-set
                    // mask bit tells the constructor to ignore it and use the declared default.
                    reversal = reversalAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("reversal", "reversal", reader)

                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    startFrame = endFrameAdapter.fromJson(reader)
                    if (startFrame == null) {
                        throw Util.unexpectedNull("startFrame", "startFrame", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    upend = reversalAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("upend", "upend", reader)

                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        @Suppress("UNCHECKED_CAST")
        var localConstructor: Constructor<Resource.EffectPolicy>? = this.constructorRef
        if (localConstructor == null) {
            // The parameter list is the five properties in declaration order, then the int mask,
            // then the marker type that selects the synthetic defaults constructor over the
            // primary one.
            localConstructor =
                    Resource.EffectPolicy::class.java.getDeclaredConstructor(Resource.EffectPolicy.Frame::class.java,
                            String::class.java, Int::class.javaPrimitiveType, Resource.EffectPolicy.Frame::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Missing object fields arrive as null here and the marker argument is null; the mask bits
        // decide which parameters are replaced by defaults.
        return localConstructor.newInstance(
            endFrame,
            jsonClass,
            reversal,
            startFrame,
            upend,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value:  Resource.EffectPolicy?) {
        // A null value is rejected with IllegalArgumentException, so nullable values need the
        // adapter wrapped with nullSafe().
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        // Every property is written, even one equal to its default, so the output always has all
        // five keys.
        writer.beginObject()
        writer.name("endFrame")
        endFrameAdapter.toJson(writer, value.endFrame)
        writer.name("jsonClass")
        jsonClassAdapter.toJson(writer, value.jsonClass)
        writer.name("reversal")
        reversalAdapter.toJson(writer, value.reversal)
        writer.name("startFrame")
        endFrameAdapter.toJson(writer, value.startFrame)
        writer.name("upend")
        reversalAdapter.toJson(writer, value.upend)
        writer.endObject()
    }

    /**
     * The number is only an initial capacity hint for the builder.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("Resource.EffectPolicy)")
    }
}
