/*
 * Converts UserInfo.Member to and from a JSON object with Moshi, over seven keys. fromJson decodes
 * each known key with a nullable Long, Boolean or String delegate and clears that key's bit in an
 * int mask. It then builds the Member through a reflected constructor that takes the mask, so any
 * key never seen gets the property's default. That constructor is found once and cached in
 * constructorRef. toJson writes all seven names in one fixed order.
 */
package com.dormelia.salad.core.modle

import com.dormelia.salad.core.modle.UserInfo.Member
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A [JsonAdapter] for [UserInfo.Member].
 */
class UserInfo_MemberJsonAdapter(moshi: Moshi) : JsonAdapter<Member>() {
    /**
     * Key order fixes the indices selectName returns: from is 0 and until is 6, and index n clears
     * bit n of the mask.
     */
    val options: JsonReader.Options = JsonReader.Options.of("from", "isAppleVip", "isGiftVip",
            "isOperationVip", "isSandbox", "productId", "until")

    val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "from")

    val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isAppleVip")

    val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "productId")

    @Volatile
    var constructorRef: Constructor<Member>? = null

    override fun fromJson(reader: JsonReader): Member {
        var from: Long? = null
        var isAppleVip: Boolean? = null
        var isGiftVip: Boolean? = null
        var isOperationVip: Boolean? = null
        var isSandbox: Boolean? = null
        var productId: String? = null
        var until: Long? = null
        // Each bit still set marks an absent property, which then takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys leave the mask untouched, so they never affect which defaults
                    // apply.
                    reader.skipValue()
                }
                0 -> {
                    from = nullableLongAdapter.fromJson(reader)
                    // Bit 0 is cleared even when the value is an explicit JSON null, so from
                    // becomes null instead of its default.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    isAppleVip = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    isGiftVip = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    isOperationVip = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    isSandbox = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    productId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    until = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Example: an object with only from and until leaves mask at 0xffffffbe, so bits 1 to 5
        // stay set and isAppleVip through productId take their defaults.
        val localConstructor: Constructor<Member> = this.constructorRef
                ?: Member::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The final null fills the marker parameter that follows the mask.
        return localConstructor.newInstance(
                from,
                isAppleVip,
                isGiftVip,
                isOperationVip,
                isSandbox,
                productId,
                until,
                mask,
                null
                )
    }

    /**
     * A null Member throws instead of being written as JSON null; null properties are passed on to
     * the delegate adapters.
     */
    override fun toJson(writer: JsonWriter, value: Member?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("from")
        nullableLongAdapter.toJson(writer, value.from)
        writer.name("isAppleVip")
        nullableBooleanAdapter.toJson(writer, value.isAppleVip)
        writer.name("isGiftVip")
        nullableBooleanAdapter.toJson(writer, value.isGiftVip)
        writer.name("isOperationVip")
        nullableBooleanAdapter.toJson(writer, value.isOperationVip)
        writer.name("isSandbox")
        nullableBooleanAdapter.toJson(writer, value.isSandbox)
        writer.name("productId")
        nullableStringAdapter.toJson(writer, value.productId)
        writer.name("until")
        nullableLongAdapter.toJson(writer, value.until)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserInfo.Member)"
    }
}
