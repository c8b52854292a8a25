/*
 * Maps a SaladAd.Area to and from a JSON object with the keys advList, defaultList and guid. One
 * list adapter serves both advList and defaultList because they share an element type. fromJson
 * records in a bitmask which keys appeared and passes the mask with the values to a reflectively
 * located constructor, so missing keys get the class's defaults. toJson writes all three keys in a
 * fixed order and rejects a null value.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladAd_AreaJsonAdapter(moshi: Moshi) : JsonAdapter<SaladAd.Area>() {
    /**
     * Each position here is the number matched in fromJson's when: 0 is advList, 1 is defaultList
     * and 2 is guid.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("advList",
            "defaultList", "guid")

    private val advListAdapter: JsonAdapter<List<SaladAd.Area.Adv>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SaladAd.Area.Adv::class.java),
                    emptySet(), "advList")


    @Volatile
    private var constructorRef: Constructor<SaladAd.Area>? = null

    private val guidAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "guid")

    override fun fromJson(reader: JsonReader): SaladAd.Area {
        var advList: List<SaladAd.Area.Adv>? = null
        var defaultList: List<SaladAd.Area.Adv>? = null
        var guid: String? = null
        // Each property read clears its bit; bits still set tell the synthetic constructor to use defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {

            // A key not in options yields -1 and is skipped along with its value, so extra fields
            // do not make parsing fail.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    advList = advListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advList",
                            "advList", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // This uses the same adapter as advList, so both lists decode the same element
                    // shape; a JSON null throws rather than falling back to a default.
                    defaultList = advListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("defaultList",
                            "defaultList", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    guid = guidAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid", "guid", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // The parameter types must match the constructor exactly (two lists, a String, the int
        // mask and the marker), or getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor: Constructor<SaladAd.Area> = this.constructorRef ?:
            SaladAd.Area::class.java.getDeclaredConstructor(List::class.java,
                    List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: if only guid is present, mask0 becomes -1 and ~4, which leaves bits 0 and 1
        // set, so both lists take their defaults.
        return localConstructor.newInstance(advList, defaultList, guid, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: SaladAd.Area?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("advList")
        advListAdapter.toJson(writer, value.advList)
        writer.name("defaultList")
        advListAdapter.toJson(writer, value.defaultList)
        writer.name("guid")
        guidAdapter.toJson(writer, value.guid)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SaladAd.Area)"
    }
}
