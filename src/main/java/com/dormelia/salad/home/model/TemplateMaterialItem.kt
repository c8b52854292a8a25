package com.dormelia.salad.home.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 单项材质。
 */
@Keep
@JsonClass(generateAdapter = true)
data class TemplateMaterialItem(
    val etag: String = "",
    val uri: String = "",
)
