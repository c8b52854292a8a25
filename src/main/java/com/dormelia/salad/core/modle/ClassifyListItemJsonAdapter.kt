/*
 * Reads and writes ClassifyListItem, whose four String fields have Kotlin defaults. fromJson
 * records in a bit mask which keys arrived, then builds the object through the synthetic defaults
 * constructor, found by reflection. Fields whose bit is still set take their declared default of
 * an empty string. JSON null for any field throws rather than falling back to the default. toJson
 * always writes all four keys.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ClassifyListItemJsonAdapter(moshi: Moshi) : JsonAdapter<ClassifyListItem>() {

    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("cover", "icon", "id", "value")
    @JvmField
    val stringAdapter: JsonAdapter<String>

    init {
        val stringType = String::class.java
        this.stringAdapter = moshi.adapter(stringType, emptySet<Annotation>(),"cover")
    }

    /**
     * Caches the reflective constructor after its first lookup; volatile makes the stored
     * reference visible to other threads.
     */
    @Volatile
    @JvmField
    var constructorRef: Constructor<ClassifyListItem>? = null

    override fun fromJson(reader: JsonReader): ClassifyListItem? {
        var cover: String?
        var icon: String?
        var id: String?
        var `_value`: String?
        reader.beginObject()
        cover = null
        icon = null
        id = null
        `_value` = null
        // -1 sets every bit, so every parameter takes its default until its key is read.
        var mask = -1
        while (reader.hasNext()) {
            val selected = reader.selectName(options)
            if (selected == -1) {
                reader.skipName()
                reader.skipValue()
                continue
            }
            when ((selected)) {
                0 -> {
                    cover = stringAdapter.fromJson(reader)

                    if (cover == null) {
                        throw Util.unexpectedNull("cover", "cover", reader)
                    }
                    // Clearing bit 0 marks cover as supplied. With only cover and id present, mask
                    // = -1 & ~1 & ~4 = -6, which leaves bits 1 and 3 set, so icon and value
                    // default to empty.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    icon = stringAdapter.fromJson(reader)

                    if (icon == null) {
                        throw Util.unexpectedNull("icon", "icon", reader)
                    }
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    id = stringAdapter.fromJson(reader)

                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    `_value` = stringAdapter.fromJson(reader)

                    if (`_value` == null) {
                        throw Util.unexpectedNull("value_", "value", reader)
                    }
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        var localConstructor: Constructor<ClassifyListItem>? = this.constructorRef
        if (localConstructor == null) {
            // The parameter types must follow the constructor: four Strings, the int mask, then
            // the marker. Adding a field changes this list.
            localConstructor = ClassifyListItem::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // Null arguments sit only in positions whose mask bit is set, and in those positions the
        // constructor substitutes the default.
        return localConstructor.newInstance(
            cover,
            icon,
            id,
            `_value`,
            mask,
            null)
    }

    override fun toJson(writer: JsonWriter, value: ClassifyListItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("value")
        stringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(ClassifyListItem)"
}
