/*
 * Reads and writes TemplateMaterialItem as a JSON object with string fields etag and uri. fromJson
 * records in a bit mask which fields appeared, then passes the values and the mask to the data
 * class's Kotlin default-argument constructor, which is found once by reflection and then cached.
 * toJson always writes both fields.
 */
package com.dormelia.salad.home.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class TemplateMaterialItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TemplateMaterialItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("etag", "uri")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "etag")

    @Volatile
    private var constructorRef: Constructor<TemplateMaterialItem>? = null

    public override fun fromJson(reader: JsonReader): TemplateMaterialItem? {
        var etag: String? = null
        var uri: String? = null
        // Each set bit marks a parameter that did not appear in the JSON, so its Kotlin default
        // applies, and -1 starts with every bit set. For example, {"uri":"a"} clears only bit 1,
        // leaving 0xfffffffd, so etag falls back to "" and uri becomes "a".
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // etag
                    etag = stringAdapter.fromJson(reader) ?: throw
                            // If a non-null field reads as null, the whole read fails with a
                            // JsonDataException that names the field and the reader's path.
                            Util.unexpectedNull("etag", "etag", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // uri
                    uri = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("uri", "uri", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor that takes both strings, the mask and a marker is looked up once and
        // kept in constructorRef. Concurrent first calls may each do the lookup, which only
        // repeats the same reflection.
        val localConstructor: Constructor<TemplateMaterialItem> = this.constructorRef ?:
                TemplateMaterialItem::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also {
            this.constructorRef = it
        }
        return localConstructor.newInstance(
            etag,
            uri,
            mask0,
            null,
        )
    }

    public override fun toJson(writer: JsonWriter, value: TemplateMaterialItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("etag")
        stringAdapter.toJson(writer, value.etag)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }

    public override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("TemplateMaterialItem").append(')') }
}
