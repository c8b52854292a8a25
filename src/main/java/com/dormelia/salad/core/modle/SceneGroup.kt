package com.dormelia.salad.core.modle

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * 场景分组model
 *
 */
@Keep
@JsonClass(generateAdapter = true)
data class SceneGroup(
    val id:String = "",
    val name:String = ""
): Serializable
