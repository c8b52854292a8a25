/*
 * Converts between JSON objects and MoviePlanInfo.ResourceDisplayInfo, whose only key is
 * "paragraphs". A List<Paragraph> adapter obtained from Moshi reads and writes the list, so each
 * element goes through the adapter Moshi resolves for Paragraph. fromJson passes a presence mask
 * to the default-arguments constructor, which is looked up by reflection once and then cached.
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

class MoviePlanInfo_ResourceDisplayInfoJsonAdapter(moshi: Moshi) : JsonAdapter<MoviePlanInfo.ResourceDisplayInfo>() {

    private val options: Options = Options.of(
        "paragraphs"
    )

    private val listOfParagraphAdapter: JsonAdapter<List<MoviePlanInfo.ResourceDisplayInfo.Paragraph>> = moshi.adapter(
        Types.newParameterizedType(
                List::class.java,
                MoviePlanInfo.ResourceDisplayInfo.Paragraph::class.java
            ),
        emptySet(),
        "paragraphs"
    )

    @Volatile
    private var constructorRef: Constructor<MoviePlanInfo.ResourceDisplayInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"MoviePlanInfo.ResourceDisplayInfo"})"

    override fun fromJson(reader: JsonReader): MoviePlanInfo.ResourceDisplayInfo {
        // This stays null when the key is absent; the mask then tells the constructor to use the
        // parameter default, so the null is never used as the value.
        var paragraphs: List<MoviePlanInfo.ResourceDisplayInfo.Paragraph>? = null
        // Only bit 0 is used. An empty object keeps -1 and yields an instance built entirely from
        // defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for the list throws, while an empty array gives an empty list.
                    paragraphs = listOfParagraphAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paragraphs",
                            "paragraphs", reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<MoviePlanInfo.ResourceDisplayInfo> =
                this.constructorRef ?: MoviePlanInfo.ResourceDisplayInfo::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        return localConstructor.newInstance(
            paragraphs,
            mask0,
            null
        )
    }

    /**
     * A null value is rejected here, so callers that must write null have to wrap this adapter
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MoviePlanInfo.ResourceDisplayInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("paragraphs")
        listOfParagraphAdapter.toJson(writer, value.paragraphs)
        writer.endObject()
    }
}
