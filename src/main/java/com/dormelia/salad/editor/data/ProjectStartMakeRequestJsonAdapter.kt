/*
 * Reads and writes ProjectStartMakeRequest as a JSON object with frameType and photos keys. The
 * options fix the key order, so selectName returns 0 for frameType and 1 for photos. Converting
 * the photo list is handed to whatever adapter Moshi supplies for List<Photo>. On read, both
 * fields are required and non-null, and unknown keys are skipped; toJson writes frameType then
 * photos.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

class ProjectStartMakeRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProjectStartMakeRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("frameType", "photos")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "frameType")
    /**
     * Built from a parameterized List<Photo> type so Moshi can resolve the element adapter; a bare
     * List class would lose the element type.
     */
    private val photosAdapter: JsonAdapter<List<ProjectStartMakeRequest.Photo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            ProjectStartMakeRequest.Photo::class.java), emptySet(), "photos")

    override fun fromJson(reader: JsonReader): ProjectStartMakeRequest {
        var frameType: String? = null
        var photos: List<ProjectStartMakeRequest.Photo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> frameType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frameType",
                    "frameType", reader)
                1 -> photos = photosAdapter.fromJson(reader) ?: throw Util.unexpectedNull("photos", "photos",
                    reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked only after the whole object is read, so key order in the input does not matter;
        // a missing key throws, for example {"photos":[]} fails on frameType.
        return ProjectStartMakeRequest(
            frameType = frameType ?: throw Util.missingProperty("frameType", "frameType",
                reader),
            photos = photos ?: throw Util.missingProperty("photos", "photos", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ProjectStartMakeRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("frameType")
        stringAdapter.toJson(writer, value.frameType)
        writer.name("photos")
        photosAdapter.toJson(writer, value.photos)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProjectStartMakeRequest)"
}
