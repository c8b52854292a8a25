/*
 * Converts a ToBeSelect to and from JSON. fromJson reads the "tags" member through a list adapter
 * and records in a bitmask whether it was seen. It then builds the object through Kotlin's
 * default-argument constructor, so a missing member falls back to its declared default. toJson
 * writes the tags list every time.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ToBeSelectJsonAdapter(moshi: Moshi) : JsonAdapter<ToBeSelect>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tags")

    private val listTagAdapter: JsonAdapter<List<Tag>> = moshi.adapter<List<Tag>>(
        Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<ToBeSelect>? = null

    override fun fromJson(reader: JsonReader): ToBeSelect {
        var tags: List<Tag>? = null
        // Every bit starts set, meaning "use the default"; bit 0 stands for tags.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tags = listTagAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags",
                            "tags", reader)
                    // Clearing bit 0 gives -2, so the parsed list is kept. If tags never appears,
                    // mask0 stays -1, and the constructor ignores the null and uses emptyList().
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The reflective lookup runs once and is then cached. Two threads racing here just store
        // the same constructor.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            localConstructor = ToBeSelect::class.java.getDeclaredConstructor(
                List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(tags, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: ToBeSelect?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listTagAdapter.toJson(writer, value.tags)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ToBeSelect)"
    }
}
