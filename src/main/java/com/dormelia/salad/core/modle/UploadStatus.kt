/*
 * Serializable model of an upload's status, frame size and transfer type, mapped to JSON by Moshi.
 * Every field has a default, so an empty JSON object yields status "saved", 856 by 480, and
 * TYPE_DEFAULT.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class UploadStatus(
    @Json(name = "status") val status: String = "saved",
    @Json(name = "width") val width: Int = 856,
    @Json(name = "height") val height: Int = 480,
    @Json(name = "transferType") val transferType: String = TYPE_DEFAULT
) : Serializable {
    companion object {
        /**
         * The default status equals STATUS_SAVE.
         */
        const val STATUS_SAVE = "saved"
        const val STATUS_DISCARD = "discard"

        const val TYPE_DEFAULT = "default"
        const val TYPE_BLUR = "gaussBlur"
        const val TYPE_REVERSE = "verticalVsHorizontal"
        const val TYPE_TRIPLE = "tripleScreen"

        const val TYPE_PORTRAIT = 1
        const val TYPE_LANDSCAPE = 2
    }
}
