/*
 * Models a user profile read from and written to JSON, with nested login bindings and membership
 * details. Every property is nullable with a default, so an absent key gives an empty string,
 * zero, false or an empty nested object.
 */
package com.dormelia.salad.core.modle

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class UserInfo(
    val avatar: String? = "",
    val id: String? = "",
    val login: Login? = Login(),
    val member: Member? = Member(),
    val name: String? = ""
) : Serializable {

    @Keep
    @JsonClass(generateAdapter = true)
    data class Login(
        val apple: String? = "",
        val mobile: String? = "",
        val wechat: String? = "",
        @Json(name = "wechat_applet")
        val wechatApplet: String? = ""
    ) : Serializable

    @Keep
    @JsonClass(generateAdapter = true)
    data class Member(
        val from: Long? = 0,
        val isAppleVip: Boolean? = false,
        val isGiftVip: Boolean? = false,
        val isOperationVip: Boolean? = false,
        val isSandbox: Boolean? = false,
        val productId: String? = "",
        val until: Long? = 0
    ) : Serializable
}
