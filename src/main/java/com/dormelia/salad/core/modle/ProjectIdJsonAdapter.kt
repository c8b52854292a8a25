/*
 * Reads and writes ProjectId as a JSON object with a single projectId key through Moshi. fromJson
 * records in a bitmask whether the key appeared and builds the instance through a cached reflected
 * constructor. An absent key keeps the class default, while a present key replaces it even when
 * its value is null. toJson always writes the key.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProjectIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProjectId>() {
    /**
     * selectName returns 0 for projectId and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("projectId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "projectId")

    @Volatile
    private var constructorRef: Constructor<ProjectId>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ProjectId").append(')')
        }

    @Suppress("LocalVariableName")
    override fun fromJson(reader: JsonReader): ProjectId {
        var projectId: String? = null
        // A cleared bit marks a parameter read from JSON; a set bit falls back to the constructor default.
        var _mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // No null check here, so a JSON null is stored and still clears bit 0,
                    // overriding the default rather than falling back to it.
                    projectId = stringAdapter.fromJson(reader)
                    _mask0 = _mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown keys and their values are skipped without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructorRef = constructorRef
        // Looked up once and cached in constructorRef; the mask int and a null marker follow the
        // value, so an unset bit makes the constructor use the declared default.
        val constructor: Constructor<ProjectId> =
            localConstructorRef ?: ProjectId::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            constructorRef = it
        }
        return constructor.newInstance(projectId, _mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ProjectId?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("projectId")
        stringAdapter.toJson(writer, value.projectId)
        writer.endObject()
    }
}
