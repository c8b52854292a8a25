/*
 * Reads and writes Coupon as a JSON object with purchaseTime and expireTime. fromJson decodes each
 * key with an int adapter and tracks the supplied keys in a bit mask. It then calls the synthetic
 * defaults constructor through reflection and caches that constructor in constructorRef. Missing
 * keys fall back to 0, while JSON null throws. toJson always writes both keys.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CouponJsonAdapter(moshi: Moshi) : JsonAdapter<Coupon>() {

    @JvmField
    val options: JsonReader.Options = JsonReader.Options.of("purchaseTime", "expireTime")
    @JvmField
    val intAdapter: JsonAdapter<Int>

    init {
        val intType = Integer.TYPE
        this.intAdapter = moshi.adapter(intType, emptySet<Annotation>(),"purchaseTime")
    }

    @Volatile
    @JvmField
    var constructorRef: Constructor<Coupon>? = null

    override fun fromJson(reader: JsonReader): Coupon? {
        var purchaseTime: Int?
        var `_value`: Int?
        reader.beginObject()
        // These 0 placeholders reach the constructor only when the key was absent, and then the
        // key's mask bit makes the constructor use the declared default instead.
        purchaseTime = 0
        `_value` = 0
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
                    purchaseTime = intAdapter.fromJson(reader)

                    if (purchaseTime == null) {
                        throw Util.unexpectedNull("purchaseTime", "purchaseTime", reader)
                    }
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // `_value` carries expireTime. The mask bits follow the options order: bit 0
                    // for purchaseTime and bit 1 for expireTime.
                    `_value` = intAdapter.fromJson(reader)

                    if (`_value` == null) {
                        throw Util.unexpectedNull("expireTime", "expireTime", reader)
                    }
                    // With only expireTime present, mask becomes -1 & 0xfffffffd = -3; bit 0 stays
                    // set, so purchaseTime defaults to 0.
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        var localConstructor: Constructor<Coupon>? = this.constructorRef
        if (localConstructor == null) {
            // The signature is the two Int fields, the int mask, then the marker type. It must
            // match Coupon's constructor, or the lookup throws.
            localConstructor = Coupon::class.java.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor.newInstance(
            purchaseTime,
            `_value`,
            mask,
            null)
    }

    override fun toJson(writer: JsonWriter, value: Coupon?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("purchaseTime")
        intAdapter.toJson(writer, value.purchaseTime)
        writer.name("expireTime")
        intAdapter.toJson(writer, value.expireTime)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Coupon)"
}
