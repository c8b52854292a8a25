/*
 * Holds two boolean flags, both false by default, serializable through Moshi and Java
 * serialization.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ExtendInfo(
        var isPreferred: Boolean = false,
        var isVip: Boolean = false,
) : Serializable
