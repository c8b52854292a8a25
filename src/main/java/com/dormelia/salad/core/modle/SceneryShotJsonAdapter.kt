/*
 * Reads and writes SceneryShot JSON with a single optional "scenes" array, and hands the list to
 * an adapter obtained from Moshi. Because scenes has a default, fromJson records in a bit mask
 * which parameters were supplied. It then builds the object through the Kotlin synthetic defaults
 * constructor, which it finds by reflection once and caches. toJson always writes the "scenes"
 * key.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SceneryShotJsonAdapter(moshi: Moshi) : JsonAdapter<SceneryShot>() {
    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("scenes")

    @JvmField
    val scenesAdapter: JsonAdapter<List<SceneryShot.Scene>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SceneryShot.Scene::class.java),
            emptySet(), "scenes")

    @Volatile
    @JvmField
    var constructorRef: Constructor<SceneryShot>? = null

    override fun fromJson(reader: JsonReader): SceneryShot {
        var scenes: List<SceneryShot.Scene>? = null
        // All bits start set, which means every parameter takes its default. A cleared bit means
        // the value came from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    scenes = scenesAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "scenes", "scenes", reader)
                    // Clears bit 0 for scenes, for example -1 becomes -2, so the constructor uses
                    // the parsed list instead of emptyList().
                    mask0 = mask0 and (1 shl 0).inv()
                }
            }
        }
        reader.endObject()
        // The volatile field is read once into a local. Under a race the lookup may run twice, but
        // each caller still uses a non-null constructor.
        var localConstructor = constructorRef
        if (localConstructor == null) {
            val raw = SceneryShot::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = raw
            localConstructor = raw
        }
        // If "scenes" was absent, scenes is null and bit 0 is still set, so the constructor
        // ignores the null and applies emptyList(). The trailing null fills the marker parameter.
        return localConstructor.newInstance(scenes, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: SceneryShot?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("scenes")
        scenesAdapter.toJson(writer, value.scenes)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SceneryShot)"
}
