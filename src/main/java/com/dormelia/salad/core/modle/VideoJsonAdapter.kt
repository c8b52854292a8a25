/*
 * Reads and writes Video objects as JSON with Moshi, using one String adapter for all four keys.
 * fromJson collects each known key into a local, skips unknown keys together with their values,
 * and builds the Video only after the object closes. Every property is required and non-null, so a
 * JSON null fails at once, while a missing key fails only after endObject.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoJsonAdapter(moshi: Moshi) : JsonAdapter<Video>() {
    val options: JsonReader.Options = JsonReader.Options.of("cover", "name", "playUrl",
            "tag")

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cover")

    override fun fromJson(reader: JsonReader): Video {
        var cover: String? = null
        var name: String? = null
        var playUrl: String? = null
        var tag: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the last value wins, since each case just overwrites its local.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Example: {"cover": null} throws here naming cover, while leaving cover out
                // entirely reaches the missingProperty check below instead.
                0 -> cover = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cover", "cover", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                    reader)
                2 -> playUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("playUrl", "playUrl", reader)
                3 -> tag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tag", "tag",
                    reader)
            }
        }
        reader.endObject()
        // Properties are checked in declaration order, so when several keys are missing the error
        // names the first of cover, name, playUrl and tag that is absent.
        return Video(
                cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                playUrl = playUrl ?: throw Util.missingProperty("playUrl", "playUrl", reader),
                tag = tag ?: throw Util.missingProperty("tag", "tag", reader)
                )
    }

    /**
     * Writes all four names in a fixed order; a null Video throws instead of being written as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, value: Video?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("playUrl")
        stringAdapter.toJson(writer, value.playUrl)
        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Video)"
    }
}
