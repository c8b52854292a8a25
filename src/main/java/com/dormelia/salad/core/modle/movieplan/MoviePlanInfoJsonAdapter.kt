/*
 * Converts MoviePlanInfo to and from JSON with Moshi. fromJson walks the object and hands each
 * known key's value to a nested adapter. It clears one bit in a mask for each key it reads. It
 * then builds the result through the synthetic defaults constructor, so absent keys take the data
 * class defaults. toJson writes all five keys in a fixed order, and the reflective constructor
 * lookup is cached in a field that every call shares.
 */
package com.dormelia.salad.core.modle.movieplan

import com.dormelia.salad.core.modle.movieplan.MoviePlanInfo.OutputFrameSize
import com.dormelia.salad.core.modle.movieplan.MoviePlanInfo.ResourceDisplayInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MoviePlanInfo>() {
    
    /**
     * The order of these names sets the indexes that selectName returns, and the when branches 0
     * to 4 in fromJson depend on it, so reordering one requires renumbering the other.
     */
    val options: JsonReader.Options = JsonReader.Options.of("musicAssetsUrl",
        "outputFrameSize", "resourceDisplayInfo", "shaderAssetsUrl", "v")
    
    /**
     * One string adapter serves musicAssetsUrl, shaderAssetsUrl and v.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "musicAssetsUrl")
    
    val outputFrameSizeAdapter: JsonAdapter<OutputFrameSize> =
        moshi.adapter(OutputFrameSize::class.java, emptySet(), "outputFrameSize")
    
    val resourceDisplayInfoAdapter: JsonAdapter<ResourceDisplayInfo> =
        moshi.adapter(ResourceDisplayInfo::class.java, emptySet(), "resourceDisplayInfo")
    
    @Volatile
    var constructorRef: Constructor<MoviePlanInfo>? = null
    
    override fun fromJson(reader: JsonReader): MoviePlanInfo {
        reader.beginObject()
        
        var musicAssetsUrl: String? = null
        var outputFrameSize: OutputFrameSize? = null
        var resourceDisplayInfo: ResourceDisplayInfo? = null
        var shaderAssetsUrl: String? = null
        var v: String? = null
        // Starts with all bits set, and a set bit tells the defaults constructor to use that
        // parameter's default. For example, if only outputFrameSize and v appear, bits 0x2 and
        // 0x10 are cleared, leaving -1 and not 0x12, so the other three properties get their
        // defaults.
        var mask = -1
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws rather than falling back to the default,
                    // because the property is non-null. A repeated key overwrites the earlier
                    // value, so the last one wins.
                    musicAssetsUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("musicAssetsUrl", "musicAssetsUrl", reader)
                    mask = mask and 0x1.inv()
                }
                
                1 -> {
                    outputFrameSize = outputFrameSizeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("outputFrameSize", "outputFrameSize", reader)
                    mask = mask and 0x2.inv()
                }
                
                2 -> {
                    resourceDisplayInfo = resourceDisplayInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("resourceDisplayInfo", "resourceDisplayInfo", reader)
                    mask = mask and 0x4.inv()
                }
                
                3 -> {
                    shaderAssetsUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("shaderAssetsUrl", "shaderAssetsUrl", reader)
                    mask = mask and 0x8.inv()
                }
                
                4 -> {
                    v = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("v", "v", reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Fails if the reader is not at the end of the object.
        reader.endObject()
        
        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor = constructorRef ?: MoviePlanInfo::class.java.getDeclaredConstructor(
            String::class.java, OutputFrameSize::class.java, ResourceDisplayInfo::class.java,
            String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Properties that were not read are passed as null, and their set mask bits make the
        // constructor substitute defaults. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            musicAssetsUrl,
            outputFrameSize,
            resourceDisplayInfo,
            shaderAssetsUrl,
            v,
            mask,
            null
        )
    }
    
    /**
     * A null value throws here, so nullable values must go through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MoviePlanInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        // Every property is written, defaults included, so the output always has all five keys.
        writer.beginObject()
        writer.name("musicAssetsUrl")
        stringAdapter.toJson(writer, value.musicAssetsUrl)
        writer.name("outputFrameSize")
        outputFrameSizeAdapter.toJson(writer, value.outputFrameSize)
        writer.name("resourceDisplayInfo")
        resourceDisplayInfoAdapter.toJson(writer, value.resourceDisplayInfo)
        writer.name("shaderAssetsUrl")
        stringAdapter.toJson(writer, value.shaderAssetsUrl)
        writer.name("v")
        stringAdapter.toJson(writer, value.v)
        writer.endObject()
    }
    
    override fun toString(): String = "GeneratedJsonAdapter(MoviePlanInfo)"
}
