/*
 * Converts UserInfo.Login to and from JSON, mapping the wire key wechat_applet to the property
 * wechatApplet. Reading uses the same mask scheme as the UserInfo adapter, with one bit for each
 * of the four properties. It ends in one reflective call to the cached defaults constructor.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInfo_LoginJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserInfo.Login>() {
  /**
   * This order fixes the selectName indices: apple 0, mobile 1, wechat 2 and wechat_applet 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("apple", "mobile", "wechat",
      "wechat_applet")

  /**
   * All four properties are strings, so this one adapter handles every field.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "apple")

  @Volatile
  private var constructorRef: Constructor<UserInfo.Login>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("UserInfo.Login").append(')') }

  override fun fromJson(reader: JsonReader): UserInfo.Login {
    var apple: String? = null
    var mobile: String? = null
    var wechat: String? = null
    var wechatApplet: String? = null

    // Each bit still set in the mask tells the constructor to use that parameter's default
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          apple = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mobile = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          wechat = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          wechatApplet = stringAdapter.fromJson(reader)
          // Clears bit 3. If only mobile arrives, the mask ends as 0xfffffffd, and apple, wechat
          // and wechatApplet default to empty strings.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are dropped here, so a later toJson does not write them back.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<UserInfo.Login> = this.constructorRef ?:
        UserInfo.Login::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    // The trailing null fills the marker slot; only mask0 decides which defaults apply.
    return localConstructor.newInstance(
        apple,
        mobile,
        wechat,
        wechatApplet,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: UserInfo.Login?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("apple")
    stringAdapter.toJson(writer, value.apple)
    writer.name("mobile")
    stringAdapter.toJson(writer, value.mobile)
    writer.name("wechat")
    stringAdapter.toJson(writer, value.wechat)
    writer.name("wechat_applet")
    stringAdapter.toJson(writer, value.wechatApplet)
    writer.endObject()
  }
}
