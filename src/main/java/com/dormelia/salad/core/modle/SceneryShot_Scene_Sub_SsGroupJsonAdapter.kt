/*
 * Converts SceneryShot.Scene.Sub.SsGroup to and from JSON. fromJson reads groupId, groupName and
 * isDefault into constructor arguments and tracks in a bit mask which ones appeared, so the rest
 * take constructor defaults. It then sets selected as a property if it is present. toJson writes
 * all four keys in a fixed order and refuses a null value.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.SceneryShot
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SceneryShot_Scene_Sub_SsGroupJsonAdapter(moshi: Moshi) :
    JsonAdapter<SceneryShot.Scene.Sub.SsGroup>() {

    /**
     * selectName returns the position in this list, and the when branches in fromJson depend on
     * that position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("groupId", "groupName",
            "isDefault", "selected")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "groupId")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isDefault")

    @Volatile
    private var constructorRef: Constructor<SceneryShot.Scene.Sub.SsGroup>? = null

    override fun fromJson(reader: JsonReader): SceneryShot.Scene.Sub.SsGroup {
        var groupId: String? = null
        var groupName: String? = null
        // Only fills the primitive constructor slot: if isDefault is absent, bit 2 stays set and
        // the constructor substitutes its own default instead of this false.
        var isDefault = false
        var selected: Boolean? = null

        reader.beginObject()
        // Bits 0 to 2 track groupId, groupName and isDefault. Example: with groupId and isDefault
        // present, bits 0 and 2 clear and the mask is 0xFFFFFFFA, so only groupName is defaulted.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    groupId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("groupId",
                            "groupId", reader)
                    mask = mask and 0xfffffffeL.toInt()
                }
                1 -> {
                    groupName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "groupName", "groupName", reader)
                    mask = mask and 0xfffffffdL.toInt()
                }
                2 -> {
                    isDefault = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "isDefault", "isDefault", reader)
                    mask = mask and 0xfffffffbL.toInt()
                }
                3 -> {
                    // selected has no constructor slot or mask bit; a JSON null throws, and an
                    // absent key leaves the constructed value unchanged.
                    selected = booleanAdapter.fromJson(reader)
                    if (selected == null) {
                        throw Util.unexpectedNull("selected", "selected", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Resolved once and cached; the parameter list must match the class's default-argument
        // constructor, or getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor: Constructor<SceneryShot.Scene.Sub.SsGroup> =
            constructorRef ?: SceneryShot.Scene.Sub.SsGroup::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also { constructorRef = it }

        val ssGroup = localConstructor.newInstance(groupId, groupName, isDefault, mask, null)
        selected?.let { ssGroup.selected = it }
        return ssGroup
    }

    override fun toJson(writer: JsonWriter, value: SceneryShot.Scene.Sub.SsGroup?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("groupId")
        stringAdapter.toJson(writer, value.groupId)
        writer.name("groupName")
        stringAdapter.toJson(writer, value.groupName)
        writer.name("isDefault")
        booleanAdapter.toJson(writer, value.isDefault)
        writer.name("selected")
        booleanAdapter.toJson(writer, value.selected)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SceneryShot.Scene.Sub.SsGroup)"
    }
}
