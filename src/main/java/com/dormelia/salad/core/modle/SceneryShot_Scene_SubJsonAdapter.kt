/*
 * Converts SceneryShot.Scene.Sub to and from JSON. fromJson reads name and ssGroups, skipping
 * other keys, and builds the object through a cached constructor that is given a mask of which
 * fields appeared; toJson writes both keys. Both fields reject an explicit JSON null.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.SceneryShot
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SceneryShot_Scene_SubJsonAdapter(moshi: Moshi) : JsonAdapter<SceneryShot.Scene.Sub>() {

    /**
     * Indices here are the branch numbers in fromJson, so both must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "ssGroups")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val ssGroupsAdapter: JsonAdapter<List<SceneryShot.Scene.Sub.SsGroup>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, SceneryShot.Scene.Sub.SsGroup::class.java), emptySet(),
            "ssGroups")

    @Volatile
    private var constructorRef: Constructor<SceneryShot.Scene.Sub>? = null

    override fun fromJson(reader: JsonReader): SceneryShot.Scene.Sub {
        var name: String? = null
        var ssGroups: List<SceneryShot.Scene.Sub.SsGroup>? = null

        reader.beginObject()
        // Bit 0 stands for name and bit 1 for ssGroups, and a cleared bit means the parsed value
        // is used. With only ssGroups present the mask is 0xFFFFFFFD, so name falls back to its
        // constructor default.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws rather than falling back to the default.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask = mask and 0xfffffffeL.toInt()
                }
                1 -> {
                    ssGroups = ssGroupsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssGroups", "ssGroups", reader)
                    mask = mask and 0xfffffffdL.toInt()
                }
            }
        }
        reader.endObject()
        // Fetched reflectively on first use and kept in the @Volatile field; concurrent first
        // calls may both do the lookup.
        val localConstructor: Constructor<SceneryShot.Scene.Sub> =
                constructorRef ?: SceneryShot.Scene.Sub::class.java.getDeclaredConstructor(
                        String::class.java,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also { constructorRef = it }
        return localConstructor.newInstance(name, ssGroups, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: SceneryShot.Scene.Sub?) {
        // Wrap with nullSafe() to write a null Sub.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("ssGroups")
        ssGroupsAdapter.toJson(writer, value.ssGroups)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SceneryShot.Scene.Sub)"
    }
}
