/*
 * Converts UserInfo to and from JSON with Moshi. fromJson reads the object key by key and matches
 * each name against options. It records in a bit mask which keys appeared, then calls UserInfo's
 * synthetic default-arguments constructor so that absent properties get their Kotlin defaults.
 * That constructor is looked up once and then cached. toJson writes the five keys in a fixed order
 * and hands the nested objects to the login and member adapters.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserInfo>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, so reordering this
   * list breaks the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("avatar",
      "id", "login", "member", "name")

  /**
   * One nullable string adapter serves avatar, id and name.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "avatar")

  private val loginAdapter: JsonAdapter<UserInfo.Login?> = moshi.adapter(UserInfo.Login::class.java,
      emptySet(), "login")

  private val memberAdapter: JsonAdapter<UserInfo.Member?> =
      moshi.adapter(UserInfo.Member::class.java, emptySet(), "member")

  @Volatile
  private var constructorRef: Constructor<UserInfo>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("UserInfo").append(')') }

  override fun fromJson(reader: JsonReader): UserInfo {
    var avatar: String? = null
    var id: String? = null
    var login: UserInfo.Login? = null
    var member: UserInfo.Member? = null
    var name: String? = null

    // Each bit still set in the mask tells the constructor to use that parameter's default
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          avatar = stringAdapter.fromJson(reader)
          // Clears bit 0 for avatar. Example: a body with only id and name ends with mask
          // 0xffffffed, so avatar, login and member take their defaults. An explicit JSON null
          // still clears its bit, so that property becomes null.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          id = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          login = loginAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          member = memberAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches the Kotlin-generated constructor that takes the five properties, an int mask and a
    // marker parameter.
    val localConstructor: Constructor<UserInfo> = this.constructorRef ?:
        UserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        UserInfo.Login::class.java, UserInfo.Member::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    return localConstructor.newInstance(
        avatar,
        id,
        login,
        member,
        name,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: UserInfo?) {
    if (value == null) {
      // Nullable UserInfo values must be written through nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("avatar")
    stringAdapter.toJson(writer, value.avatar)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("login")
    loginAdapter.toJson(writer, value.login)
    writer.name("member")
    memberAdapter.toJson(writer, value.member)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
