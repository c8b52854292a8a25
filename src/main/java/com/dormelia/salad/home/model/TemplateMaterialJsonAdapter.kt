/*
 * Converts TemplateMaterial to and from a JSON object that holds three lists of
 * TemplateMaterialItem under caption, effect and subtitle. One list adapter from Moshi reads and
 * writes all three fields. A bit mask tracks which keys were present, so any absent list takes the
 * data class default of an empty list.
 */
package com.dormelia.salad.home.model

import com.squareup.moshi.Types as TypeUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier")
public class TemplateMaterialJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TemplateMaterial>() {
    /**
     * selectName returns the index in this list (0 for caption, 1 for effect, 2 for subtitle), or
     * -1 for any other key, which the loop then skips together with its value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("caption", "effect", "subtitle")

    /**
     * A single adapter serves all three fields because they share one element type.
     */
    private val listOfItemAdapter: JsonAdapter<List<TemplateMaterialItem>> =
            moshi.adapter<List<TemplateMaterialItem>>(TypeUtils.newParameterizedType(List::class.java,
            TemplateMaterialItem::class.java), emptySet(), "caption")

    @Volatile
    private var constructorRef: Constructor<TemplateMaterial>? = null

    public override fun fromJson(reader: JsonReader): TemplateMaterial? {
        var caption: List<TemplateMaterialItem>? = null
        var effect: List<TemplateMaterialItem>? = null
        var subtitle: List<TemplateMaterialItem>? = null
        // Bits 0, 1 and 2 stand for caption, effect and subtitle, and a set bit makes the
        // constructor use the empty-list default. For example, {"effect":[]} clears only bit 1,
        // giving 0xfffffffd, so caption and subtitle become empty lists.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // caption
                    caption = listOfItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("caption", "caption", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // effect
                    effect = listOfItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("effect", "effect", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // subtitle
                    subtitle = listOfItemAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("subtitle", "subtitle", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<TemplateMaterial> = this.constructorRef ?:
                TemplateMaterial::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
        }
        // The null values of absent fields are ignored because their mask bits stay set. The final
        // null fills the marker parameter.
        return localConstructor.newInstance(
            caption,
            effect,
            subtitle,
            mask0,
            null,
        )
    }

    /**
     * Writes all three keys every time, including empty lists. A null value throws unless the
     * adapter is wrapped with nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value: TemplateMaterial?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("caption")
        listOfItemAdapter.toJson(writer, value.caption)
        writer.name("effect")
        listOfItemAdapter.toJson(writer, value.effect)
        writer.name("subtitle")
        listOfItemAdapter.toJson(writer, value.subtitle)
        writer.endObject()
    }

    public override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("TemplateMaterial").append(')') }
}
