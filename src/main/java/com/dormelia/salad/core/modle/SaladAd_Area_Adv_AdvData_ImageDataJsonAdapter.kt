/*
 * Reads and writes SaladAd.Area.Adv.AdvData.ImageData as a JSON object with height, width and
 * imageUrl. fromJson collects the matched keys, notes each one read by clearing a bit in a mask,
 * and passes values and mask to a reflected defaults constructor, so any missing key gets its
 * declared default. toJson always writes all three keys. The constructor is looked up on first use
 * and kept in a volatile field.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladAd_Area_Adv_AdvData_ImageDataJsonAdapter(moshi: Moshi) : JsonAdapter<SaladAd.Area.Adv.AdvData.ImageData>() {
    /**
     * The index of each name selects the when branch and the mask bit, with height as 0, width as
     * 1 and imageUrl as 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("height", "width", "imageUrl")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "height")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "imageUrl")

    @Volatile
    private var constructorRef: Constructor<SaladAd.Area.Adv.AdvData.ImageData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SaladAd.Area.Adv.AdvData.ImageData)"
    
    override fun fromJson(reader: JsonReader): SaladAd.Area.Adv.AdvData.ImageData {
        // The zeros and the null are placeholders that the constructor replaces with defaults
        // wherever the matching bit stays set.
        var height: Int? = 0
        var width: Int? = 0
        var imageUrl: String? = null

        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for any of the three keys throws a JsonDataException rather than
                    // using the default.
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                    // Example: JSON carrying only width and imageUrl clears bits 1 and 2, leaving
                    // mask0 = 0xFFFFFFF9, so only height is defaulted.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl", "imageUrl", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                -1 -> {
                    // An unrecognised key and its entire value are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Cleared bits in mask0 mark the properties read from JSON; the synthetic constructor defaults the rest.
        val localConstructor: Constructor<SaladAd.Area.Adv.AdvData.ImageData> = this.constructorRef
            ?: SaladAd.Area.Adv.AdvData.ImageData::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The null at the end fills the marker parameter that distinguishes this constructor from
        // the primary one.
        return localConstructor.newInstance(
            height,
            width,
            imageUrl,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SaladAd.Area.Adv.AdvData.ImageData?) {
        val value = value_ ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // A null value fails before anything is written, so no partial object is emitted.
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        
        writer.name("imageUrl")
        stringAdapter.toJson(writer, value.imageUrl)
        
        writer.endObject()
    }
}
