/*
 * Converts GlobalConf to and from JSON using the snake_case key names. fromJson reads both keys
 * through a nullable Int adapter and tracks the keys it has seen in a bitmask. It then calls the
 * defaults constructor, which is looked up once and cached, so absent keys get the default 0.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class GlobalConfJsonAdapter(moshi: Moshi) : JsonAdapter<GlobalConf>() {
  private val options: JsonReader.Options = JsonReader.Options.of("coupon_on", "login_on")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "couponOn")

  @Volatile
  private var constructorCache: Constructor<GlobalConf>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("GlobalConf").append(')') }

  override fun fromJson(reader: JsonReader): GlobalConf {
    // These nulls are placeholders; any property whose mask bit stays set receives its default 0
    // from the constructor.
    var couponOn: Int? = null
    var loginOn: Int? = null
    // Each cleared bit marks a property read from JSON; the others fall back to their defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Unknown keys are skipped along with their values.
          reader.skipValue()
        }
        0 -> {
          // An explicit null is kept: {"login_on":null} yields loginOn null, while the absent
          // coupon_on leaves bit 0 set and becomes 0.
          couponOn = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          loginOn = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<GlobalConf>? = this.constructorCache
    // Concurrent first calls may each perform this lookup, but they store the same constructor.
    val _constructor = localConstructor ?: GlobalConf::class.java.getDeclaredConstructor(Int::class.javaObjectType, Int::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
    // The trailing null fills the marker parameter that tells the defaults constructor apart from
    // the primary one.
    return _constructor.newInstance(couponOn, loginOn, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: GlobalConf?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("coupon_on")
    // Both keys are always written, even when their values are null.
    nullableIntAdapter.toJson(writer, value.couponOn)
    writer.name("login_on")
    nullableIntAdapter.toJson(writer, value.loginOn)
    writer.endObject()
  }
}
