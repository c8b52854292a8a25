/*
 * Converts SceneryShot.Scene to and from JSON objects with Moshi, passing strings, the nested
 * group, the sub list and booleans to adapters fetched from the Moshi instance once, at
 * construction. Reading collects each known key into a local and skips unknown keys. It then
 * builds the object through a cached constructor that takes a bit mask of which of the first five
 * fields appeared. Last, it assigns the three boolean properties. Writing emits all eight keys in
 * a fixed order.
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

class SceneryShot_SceneJsonAdapter(moshi: Moshi) : JsonAdapter<SceneryShot.Scene>() {

    /**
     * Key order must match the when branches in fromJson: selectName returns the index in this
     * list, so reordering one without the other reads values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "cover", "icon", "name", "ssGroup", "subList", "isExpanding", "isRecommended",
            "selected")

    /**
     * One string adapter is shared by cover, icon and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "cover")

    private val ssGroupAdapter: JsonAdapter<SceneryShot.Scene.Sub.SsGroup?> =
            moshi.adapter(SceneryShot.Scene.Sub.SsGroup::class.java, emptySet(), "ssGroup")

    private val subListAdapter: JsonAdapter<List<SceneryShot.Scene.Sub>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, SceneryShot.Scene.Sub::class.java), emptySet(), "subList")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isExpanding")

    @Volatile
    private var constructorRef: Constructor<SceneryShot.Scene>? = null

    override fun fromJson(reader: JsonReader): SceneryShot.Scene {
        var cover: String? = null
        var icon: String? = null
        var name: String? = null
        var ssGroup: SceneryShot.Scene.Sub.SsGroup? = null
        var subList: List<SceneryShot.Scene.Sub>? = null
        var isExpanding: Boolean? = null
        var isRecommended: Boolean? = null
        var selected: Boolean? = null

        reader.beginObject()
        // Starts with all bits set; each constructor field that is present clears its bit, and
        // bits still set make the constructor use that parameter's default. Example: with only
        // cover and name present, bits 0 and 2 are cleared, giving 0xFFFFFFFA, so icon, ssGroup
        // and subList take their defaults.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed along with their values so the loop can go on to
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "cover", "cover", reader)
                    mask = mask and 0xfffffffeL.toInt()
                }
                1 -> {
                    icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "icon", "icon", reader)
                    mask = mask and 0xfffffffdL.toInt()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "name", "name", reader)
                    mask = mask and 0xfffffffbL.toInt()
                }
                3 -> {
                    // Unlike the other constructor fields, an explicit null is accepted here and
                    // still clears bit 3, so null is passed rather than the default.
                    ssGroup = ssGroupAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7L.toInt()
                }
                4 -> {
                    subList = subListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "subList", "subList", reader)
                    mask = mask and 0xffffffefL.toInt()
                }
                5 -> {
                    isExpanding = booleanAdapter.fromJson(reader)
                    // The three booleans are not constructor parameters, so they take no mask bit
                    // and are assigned after construction; a JSON null throws.
                    if (isExpanding == null) {
                        throw Util.unexpectedNull("isExpanding", "isExpanding", reader)
                    }
                }
                6 -> {
                    isRecommended = booleanAdapter.fromJson(reader)
                    if (isRecommended == null) {
                        throw Util.unexpectedNull("isRecommended", "isRecommended", reader)
                    }
                }
                7 -> {
                    selected = booleanAdapter.fromJson(reader)
                    if (selected == null) {
                        throw Util.unexpectedNull("selected", "selected", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Looks up the constructor whose trailing Int and marker parameters carry the mask; the
        // first call stores it in constructorRef for later reads.
        val localConstructor: Constructor<SceneryShot.Scene> = constructorRef  ?: SceneryShot.Scene::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                SceneryShot.Scene.Sub.SsGroup::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also { constructorRef = it }

        val scene = localConstructor.newInstance(cover, icon, name, ssGroup, subList, mask, null)
        // Booleans absent from the JSON leave whatever value the constructed object already holds.
        isExpanding?.let { scene.isExpanding = it }
        isRecommended?.let {
            scene.isRecommended = it
        }
        selected?.let { scene.selected = it }
        return scene
    }

    override fun toJson(writer: JsonWriter, value: SceneryShot.Scene?) {
        // Nulls are rejected; callers that want null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("icon")
        stringAdapter.toJson(writer, value.icon)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("ssGroup")
        ssGroupAdapter.toJson(writer, value.ssGroup)
        writer.name("subList")
        subListAdapter.toJson(writer, value.subList)
        writer.name("isExpanding")
        booleanAdapter.toJson(writer, value.isExpanding)
        writer.name("isRecommended")
        booleanAdapter.toJson(writer, value.isRecommended)
        writer.name("selected")
        booleanAdapter.toJson(writer, value.selected)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SceneryShot.Scene)"
    }
}
