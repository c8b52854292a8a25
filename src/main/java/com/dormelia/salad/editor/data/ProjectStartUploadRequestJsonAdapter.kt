/*
 * Converts ProjectStartUploadRequest to and from a JSON object whose single key "photoIdList"
 * holds an array of strings. One list adapter from Moshi is shared by reading and writing. Unknown
 * keys are skipped, while a missing or null list throws.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class ProjectStartUploadRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProjectStartUploadRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("photoIdList")
    /**
     * A parameterized List<String> type is built because List::class.java alone would not carry
     * the String element type.
     */
    private val photoIdListAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java, String::class.java
        ),
        emptySet(), "photoIdList"
    )

    override fun fromJson(reader: JsonReader): ProjectStartUploadRequest {
        var photoIdList: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted, but an explicit null throws.
                0 -> photoIdList = photoIdListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "photoIdList", "photoIdList", reader
                )
                -1 -> {
                    // Other keys are dropped together with their values, so extra fields in the
                    // input are harmless.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, the local is still null and building the request fails.
        return ProjectStartUploadRequest(
            photoIdList ?: throw Util.missingProperty("photoIdList", "photoIdList", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProjectStartUploadRequest?) {
        // A null request throws instead of being written as null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("photoIdList")
        photoIdListAdapter.toJson(writer, value.photoIdList)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProjectStartUploadRequest)"
    }
}
