/*
 * Converts between JSON objects and MoviePlanInfo.ResourceDisplayInfo.Paragraph, using an integer
 * "index" and a "resources" list. The list goes through a List<Resource> adapter from Moshi, so
 * each element uses the adapter Moshi resolves for Resource. fromJson clears one mask bit per key
 * it finds and builds the object through the cached default-arguments constructor, so missing keys
 * take parameter defaults.
 */
package com.dormelia.salad.core.modle.movieplan

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePlanInfo_ResourceDisplayInfo_ParagraphJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanInfo.ResourceDisplayInfo.Paragraph>() {

    /**
     * Position 0 is "index" and 1 is "resources", matching mask bits 0 and 1.
     */
    private val options: Options = Options.of(
        "index",
        "resources"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "index"
    )

    private val listOfResourceAdapter: JsonAdapter<List<MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource>> = moshi.adapter(
        Types.newParameterizedType(
                List::class.java,
                MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource::class.java
            ),
        emptySet(),
        "resources"
    )

    @Volatile
    private var constructorRef:
            Constructor<MoviePlanInfo.ResourceDisplayInfo.Paragraph>? = null

    override fun toString(): String =
            "GeneratedJsonAdapter(${"MoviePlanInfo.ResourceDisplayInfo.Paragraph"})"

    override fun fromJson(reader: JsonReader): MoviePlanInfo.ResourceDisplayInfo.Paragraph {
        // The placeholder 0 reaches the constructor only while bit 0 is still set, and in that
        // case the default replaces it.
        var index: Int? = 0
        var resources: List<MoviePlanInfo.ResourceDisplayInfo.Paragraph.Resource>? = null
        // For {"resources": []}, -1 and 0xFFFFFFFD gives -3: index takes its default and resources
        // is the parsed empty list.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index",
                            "index", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    // A JSON null throws, and a malformed element fails inside the list adapter.
                    resources = listOfResourceAdapter.fromJson(reader) ?: throw
                			Util.unexpectedNull("resources", "resources", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<MoviePlanInfo.ResourceDisplayInfo.Paragraph> =
                this.constructorRef ?: MoviePlanInfo.ResourceDisplayInfo.Paragraph::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            index,
            resources,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: MoviePlanInfo.ResourceDisplayInfo.Paragraph?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, whether or not they were present when the value was read.
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value.index)
        writer.name("resources")
        listOfResourceAdapter.toJson(writer, value.resources)
        writer.endObject()
    }
}
