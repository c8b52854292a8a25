package com.dormelia.salad.home.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 每种类型的材质项 [TemplateMaterialItem] 集合。
 */
@Keep
@JsonClass(generateAdapter = true)
data class TemplateMaterial(
    val caption: List<TemplateMaterialItem> = emptyList(),
    val effect: List<TemplateMaterialItem> = emptyList(),
    val subtitle: List<TemplateMaterialItem> = emptyList(),
)
