/*
 * Holds page settings parsed from JSON: whether sharing is allowed and a title.
 */
package com.dormelia.salad.core.webview

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SaladJsAppConfig(
    val canShare: Boolean? = false,
    val title: String? = "",
)
