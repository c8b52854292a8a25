/*
 * Converts a SaladAd.Area.Adv to and from a JSON object with seven keys, from advId through
 * advData. Adapters are shared by type: one String adapter handles advId and title, and one Long
 * adapter handles activeTime and expireTime. fromJson walks the object once, storing each
 * recognized value in a local and clearing its bit in mask0. It then passes all the values and the
 * mask to a cached reflective constructor, so absent keys take the class's defaults. toJson writes
 * every key in the same fixed order and throws on a null value.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SaladAd_Area_AdvJsonAdapter(moshi: Moshi) : JsonAdapter<SaladAd.Area.Adv>() {
    /**
     * Each name's index is its branch number in fromJson's when, from 0 for advId to 6 for
     * advData. Adding a key means adding a name here, a branch that clears the next bit, and a
     * constructor parameter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("advId",
            "activeTime", "expireTime", "priority", "title", "vipStatusArray", "advData")

    private val advIdAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "advId")

    /**
     * Also used for expireTime, since both properties are Long with no qualifier annotations.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "activeTime")

    private val priorityAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "priority")

    private val vipStatusArrayAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "vipStatusArray")

    @Volatile
    private var constructorRef: Constructor<SaladAd.Area.Adv>? = null

    private val advDataAdapter: JsonAdapter<SaladAd.Area.Adv.AdvData> =
            moshi.adapter(SaladAd.Area.Adv.AdvData::class.java,
                    emptySet(), "advData")

    override fun fromJson(reader: JsonReader): SaladAd.Area.Adv {
        var advId: String? = null
        // The three numeric locals start at zero rather than null because their constructor slots
        // are primitive, and reflection cannot pass null into a primitive parameter. When a key is
        // absent, its set mask bit makes the constructor ignore the zero.
        var activeTime: Long? = 0L
        var expireTime: Long? = 0L
        var priority: Int? = 0
        var title: String? = null
        var vipStatusArray: List<String>? = null
        var advData: SaladAd.Area.Adv.AdvData? = null
        // Each property read clears its bit; bits still set tell the synthetic constructor to use defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {

            // Unknown keys are skipped along with their values, and a key that appears twice
            // overwrites the first value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    advId = advIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advId", "advId", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    activeTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activeTime",
                            "activeTime", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    expireTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expireTime",
                            "expireTime", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    priority = priorityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
                            "priority", reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    // title reuses the advId String adapter, and a JSON null here throws like
                    // every other property.
                    title = advIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    vipStatusArray = vipStatusArrayAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("vipStatusArray", "vipStatusArray", reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    advData = advDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advData", "advData",
                            reader)
                    mask0 = mask0 and 64.inv()
                }
            }
        }
        reader.endObject()
        // The parameter list follows the property order, with long and int primitives, then the
        // int mask and the marker; any mismatch makes getDeclaredConstructor throw.
        val localConstructor: Constructor<SaladAd.Area.Adv> = this.constructorRef ?:
            SaladAd.Area.Adv::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, List::class.java,
                    SaladAd.Area.Adv.AdvData::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: an object with only advId and priority clears bits 0 and 3. That gives mask0 =
        // -1 & ~1 & ~8, which leaves bits 1, 2, 4, 5 and 6 set, so those five properties take
        // their defaults.
        return localConstructor.newInstance(advId, activeTime, expireTime, priority, title,
                vipStatusArray, advData, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: SaladAd.Area.Adv?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("advId")
        advIdAdapter.toJson(writer, value.advId)
        writer.name("activeTime")
        longAdapter.toJson(writer, value.activeTime)
        writer.name("expireTime")
        longAdapter.toJson(writer, value.expireTime)
        writer.name("priority")
        priorityAdapter.toJson(writer, value.priority)
        writer.name("title")
        advIdAdapter.toJson(writer, value.title)
        writer.name("vipStatusArray")
        vipStatusArrayAdapter.toJson(writer, value.vipStatusArray)
        writer.name("advData")
        advDataAdapter.toJson(writer, value.advData)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SaladAd.Area.Adv)"
    }
}
