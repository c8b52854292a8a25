/*
 * Response holding one required status string, mapped to the key "status", and Serializable.
 */
package com.dormelia.salad.editor.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class StartMakeResp(
        @Json(name = "status") val status: String

) :Serializable
