package com.dormelia.salad.editor.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

/**
 * 查询Job的花费
 */
@JsonClass(generateAdapter = true)
data class JobCost(@Json(name = "cost") val cost: Int) : Serializable
