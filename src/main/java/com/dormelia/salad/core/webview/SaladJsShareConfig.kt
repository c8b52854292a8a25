/*
 * Holds share data parsed from JSON: title, content text and image URL, each defaulting to empty.
 */
package com.dormelia.salad.core.webview

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SaladJsShareConfig(
    val title: String? = "",
    val content: String? = "",
    val imageUrl: String? = "",
)
