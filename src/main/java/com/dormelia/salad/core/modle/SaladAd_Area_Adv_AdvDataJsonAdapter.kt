/*
 * Converts SaladAd.Area.Adv.AdvData to and from a JSON object using Moshi's streaming reader and
 * writer. fromJson matches each key to an index in a fixed option list and reads its value with an
 * adapter taken from the Moshi instance. It records which of the seven properties it saw in a bit
 * mask, then builds the object through a reflected constructor that takes the values plus that
 * mask, so absent properties keep their Kotlin defaults. toJson writes all seven properties in a
 * fixed order. The constructor lookup is cached in a volatile field shared by all calls on this
 * adapter.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladAd_Area_Adv_AdvDataJsonAdapter(moshi: Moshi) : JsonAdapter<SaladAd.Area.Adv.AdvData>() {
    /**
     * The position of each name is both the case number selectName returns in fromJson and the bit
     * cleared in mask0. Reordering these names means changing the when branches and the masks to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activityPriority", "activityTitle", "dataType", "clickType", "clickUrl", "imageData", "videoData")

    /**
     * One Int adapter and one String adapter serve every property of that type. The name argument
     * only labels Moshi's error messages.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "activityPriority")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "activityTitle")
    /**
     * Types.newParameterizedType builds the full List<ImageData> type, so Moshi resolves an
     * adapter for the element type rather than for a raw List.
     */
    private val imageDataListAdapter: JsonAdapter<List<SaladAd.Area.Adv.AdvData.ImageData>> = moshi.adapter(Types.newParameterizedType(List::class.java, SaladAd.Area.Adv.AdvData.ImageData::class.java), emptySet(), "imageData")
    private val videoDataListAdapter: JsonAdapter<List<SaladAd.Area.Adv.AdvData.VideoData>> = moshi.adapter(Types.newParameterizedType(List::class.java, SaladAd.Area.Adv.AdvData.VideoData::class.java), emptySet(), "videoData")

    /**
     * Lazily filled from fromJson. If two threads race, each stores an equivalent Constructor, so
     * the only cost is a repeated lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SaladAd.Area.Adv.AdvData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SaladAd.Area.Adv.AdvData)"
    
    override fun fromJson(reader: JsonReader): SaladAd.Area.Adv.AdvData {
        // The 0 here is only a placeholder for the primitive int slot, and the nulls below fill
        // the other slots. Whenever a property's mask bit is still set, the constructor ignores
        // the passed value and uses the declared default.
        var activityPriority: Int? = 0
        var activityTitle: String? = null
        var dataType: String? = null
        var clickType: String? = null
        var clickUrl: String? = null
        var imageData: List<SaladAd.Area.Adv.AdvData.ImageData>? = null
        var videoData: List<SaladAd.Area.Adv.AdvData.VideoData>? = null

        // With all 32 bits set, no property has been read yet.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching option, or -1 for any key not in
            // options.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws a JsonDataException naming the property instead
                    // of falling back to the default. If a key appears twice, the later value
                    // wins.
                    activityPriority = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activityPriority", "activityPriority", reader)
                    // Clears bit 0, and the later branches clear bits 1 to 6 in options order. For
                    // example, reading only activityTitle and clickUrl clears bits 1 and 4, giving
                    // 0xFFFFFFED, so the other five properties take their defaults.
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    activityTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activityTitle", "activityTitle", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    dataType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dataType", "dataType", reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    clickType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clickType", "clickType", reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    clickUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clickUrl", "clickUrl", reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    imageData = imageDataListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageData", "imageData", reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    videoData = videoDataListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoData", "videoData", reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                -1 -> {
                    // Skips an unknown key together with its whole value, including nested objects
                    // or arrays, so extra fields don't stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Cleared bits in mask0 mark the properties read from JSON; the synthetic constructor defaults the rest.
        val localConstructor: Constructor<SaladAd.Area.Adv.AdvData> = this.constructorRef
            ?: SaladAd.Area.Adv.AdvData::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The arguments follow the reflected signature: seven values, then the mask, then null for
        // the marker parameter, which exists only to select this constructor.
        return localConstructor.newInstance(
            activityPriority,
            activityTitle,
            dataType,
            clickType,
            clickUrl,
            imageData,
            videoData,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: SaladAd.Area.Adv.AdvData?) {
        val value = value_ ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Every property is written, even one equal to its default, so the output always has all
        // seven keys.
        writer.beginObject()
        writer.name("activityPriority")
        intAdapter.toJson(writer, value.activityPriority)
        
        writer.name("activityTitle")
        stringAdapter.toJson(writer, value.activityTitle)
        
        writer.name("dataType")
        stringAdapter.toJson(writer, value.dataType)
        
        writer.name("clickType")
        stringAdapter.toJson(writer, value.clickType)
        
        writer.name("clickUrl")
        stringAdapter.toJson(writer, value.clickUrl)
        
        writer.name("imageData")
        imageDataListAdapter.toJson(writer, value.imageData)
        
        writer.name("videoData")
        videoDataListAdapter.toJson(writer, value.videoData)
        
        writer.endObject()
    }
}
