/*
 * Holds what is extracted from a parsed link: channel, id, name, path strings, an error message
 * and a free-form request map; every property has a default, so JSON missing any key still
 * deserializes.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 从解析链接中获取出链接中的信息
 */
@JsonClass(generateAdapter = true)
data class MusicLinkInfo(
    @Json(name = "channel")
    val channel: String = "",
    @Json(name = "errorMsg")
    val errorMsg: String = "",
    @Json(name = "id")
    val id: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "path")
    val path: List<String> = listOf(),
    @Json(name = "reqInfo")
    val reqInfo: Map<String, Any> = mapOf()
) {
    /**
     * Nested request model with its own generated adapter; its maps and strings default to empty
     * when a key is absent.
     */
    @JsonClass(generateAdapter = true)
    data class ReqInfo(
        @Json(name = "cookies")
        val cookies: Map<String, Any> = mapOf(),
        @Json(name = "data")
        val `data`: Map<String, Any> = mapOf(),
        @Json(name = "headers")
        val headers: Map<String, Any> = mapOf(),
        @Json(name = "method")
        val method: String = "",
        @Json(name = "url")
        val url: String = ""
    )
}
