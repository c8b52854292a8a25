/*
 * Converts one photo entry between a JSON object and ProjectStartMakeRequest.Photo using Moshi.
 * The four typed delegate adapters are fetched once from the Moshi instance at construction and
 * shared by both directions. fromJson stores each of ten known keys in a nullable local, found by
 * its index in options, and builds a Photo only after the whole object is read. toJson always
 * writes all ten keys in one fixed order. A key that is absent and a key set to JSON null both
 * throw, but for different reasons, and unknown keys are ignored.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class ProjectStartMakeRequest_PhotoJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProjectStartMakeRequest.Photo>() {
    /**
     * selectName returns a key's position in this list, for example 0 for "cutFrom" and 9 for
     * "originWidth", so reordering these names means renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "cutFrom",
        "dateTime",
        "duration",
        "width",
        "height",
        "id",
        "mediaType",
        "modificationDate",
        "originHeight",
        "originWidth"
    )
    /**
     * Shared by cutFrom and duration, although only the first property name is passed.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "cutFrom")
    /**
     * Shared by dateTime and modificationDate.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "dateTime")
    /**
     * Shared by width, height, originHeight and originWidth.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "width")
    /**
     * Shared by id and mediaType.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * Each local stays null until its key is read, so null after the loop means the key never
     * appeared; if a key repeats, the last value overwrites the earlier ones.
     */
    override fun fromJson(reader: JsonReader): ProjectStartMakeRequest.Photo {
        var cutFrom: Double? = null
        var dateTime: Long? = null
        var duration: Double? = null
        var width: Int? = null
        var height: Int? = null
        var id: String? = null
        var mediaType: String? = null
        var modificationDate: Long? = null
        var originHeight: Int? = null
        var originWidth: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1, which the last branch consumes so the loop can advance.
            when (reader.selectName(options)) {
                // A key present with an explicit null throws here at once, which keeps it apart
                // from a key that is missing altogether.
                0 -> cutFrom = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "cutFrom", "cutFrom", reader
                )
                1 -> dateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "dateTime",
                    "dateTime",
                    reader
                )
                2 -> duration = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "duration", "duration", reader
                )
                3 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "width", "width", reader
                )
                4 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "height", "height", reader
                )
                5 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "id", "id", reader
                )
                6 -> mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "mediaType", "mediaType", reader
                )
                7 -> modificationDate = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("modificationDate", "modificationDate", reader)
                8 -> originHeight = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originHeight", "originHeight", reader)
                9 -> originWidth = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originWidth", "originWidth", reader)
                -1 -> {
                    // Both calls are needed: skipName drops the key and skipValue drops its whole
                    // value, including any nested array or object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Checks run in argument order, so an object lacking only "height" passes the first four
        // checks and fails at height; the order must match the Photo constructor.
        return ProjectStartMakeRequest.Photo(
            cutFrom ?: throw Util.missingProperty("cutFrom", "cutFrom", reader),
            dateTime ?: throw Util.missingProperty("dateTime", "dateTime", reader),
            duration ?: throw Util.missingProperty("duration", "duration", reader),
            width ?: throw Util.missingProperty("width", "width", reader),
            height ?: throw Util.missingProperty("height", "height", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
            modificationDate ?: throw Util.missingProperty(
                "modificationDate",
                "modificationDate",
                reader
            ),
            originHeight ?: throw Util.missingProperty("originHeight", "originHeight", reader),
            originWidth ?: throw Util.missingProperty("originWidth", "originWidth", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ProjectStartMakeRequest.Photo?) {
        // A null Photo is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, with no skipping.
        writer.beginObject()
        writer.name("cutFrom")
        doubleAdapter.toJson(writer, value.cutFrom)
        writer.name("dateTime")
        longAdapter.toJson(writer, value.dateTime)
        writer.name("duration")
        doubleAdapter.toJson(writer, value.duration)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("mediaType")
        stringAdapter.toJson(writer, value.mediaType)
        writer.name("modificationDate")
        longAdapter.toJson(writer, value.modificationDate)
        writer.name("originHeight")
        intAdapter.toJson(writer, value.originHeight)
        writer.name("originWidth")
        intAdapter.toJson(writer, value.originWidth)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ProjectStartMakeRequest.Photo)"
    }
}
