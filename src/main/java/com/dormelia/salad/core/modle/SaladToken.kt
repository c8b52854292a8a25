package com.dormelia.salad.core.modle

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * token返回model
 *
 */
@Keep
@JsonClass(generateAdapter = true)
data class SaladToken(
    val sessionToken: String? = "",
) : Serializable
