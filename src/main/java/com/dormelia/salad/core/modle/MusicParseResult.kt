/*
 * Outcome of parsing a music item; every constructor property defaults when its key is absent.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 解析音乐后得到的音乐结果
 */
@JsonClass(generateAdapter = true)
data class MusicParseResult(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "musicType")
    val musicType: String = "",
    @Json(name = "musicUrl")
    val musicUrl: String = "",
    @Json(name = "expire")
    val expire: Int = 0,
    @Json(name = "errorMsg")
    val errorMsg: String = ""
){
    /**
     * Body properties, so equals, hashCode, toString and copy ignore title and source.
     */
    var title: String = ""
    var source: String = ""
}
