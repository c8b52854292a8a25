/*
 * Models an ad payload as nested data classes with Moshi-generated JSON adapters, all Serializable
 * so a whole tree can be passed as one object. A SaladAd holds areas, each area holds ad lists,
 * and each Adv wraps an AdvData with its image and video entries. Every field has a default, so
 * missing JSON keys give empty strings, empty lists, zeros or -1 priorities. Adv adds accessors
 * that pick the first usable media URL and classify the entry by its dataType string.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SaladAd(
    val areaList: List<Area> = emptyList(),
    val language: String = ""
) : Serializable {
    companion object {
        const val BannerId = "aca8089e5fa64d51943cda5bd231f06d"
        const val Activity1Id = "4d8319466ae64af8b5d99cfb38ce9246"
        const val Activity2Id = "3760028216384584ad981824c3ca6049"
        const val Activity3Id = "a279bb9b904946d995f64f7a23a5b20b"
    }

    @JsonClass(generateAdapter = true)
    data class Area(
        val advList: List<Adv> = emptyList(),
        val defaultList: List<Adv> = emptyList(),
        val guid: String = ""
    ) : Serializable {
        @JsonClass(generateAdapter = true)
        data class Adv(
            val advId: String = "",
            val activeTime: Long = 0,
            val expireTime: Long = 0,
            val priority: Int = -1,
            val title: String = "",
            val vipStatusArray: List<String> = emptyList(),
            val advData: AdvData = AdvData(),
        ) : Serializable {
            @JsonClass(generateAdapter = true)
            data class AdvData(
                val activityPriority: Int = -1,
                val activityTitle: String = "",
                val dataType: String = "",
                val clickType: String = "",
                val clickUrl: String = "",
                val imageData: List<ImageData> = emptyList(),
                val videoData: List<VideoData> = emptyList()
            ) : Serializable {
                @JsonClass(generateAdapter = true)
                data class ImageData(
                    val height: Int = 0,
                    val width: Int = 0,
                    val imageUrl: String = ""
                ) : Serializable

                @JsonClass(generateAdapter = true)
                data class VideoData(
                    val height: Int = 0,
                    val width: Int = 0,
                    val videoUrl: String = ""
                ) : Serializable
            }

            /**
             * Scans imageData in order and returns the first non-empty imageUrl, so entries with
             * URLs "" and "a.png" give "a.png". A list with no usable URL gives "".
             */
            fun coverUrl(): String {
                advData.imageData.find { it.imageUrl.isNotEmpty() }?.let {
                    return it.imageUrl
                }
                return ""
            }

            fun gotoUrl(): String {
                return advData.clickUrl
            }

            /**
             * Same first-non-empty rule as coverUrl, applied to videoData.
             */
            fun videoUrl(): String {
                advData.videoData.find { it.videoUrl.isNotEmpty() }?.let {
                    return it.videoUrl
                }
                return ""
            }

            /**
             * These are body properties, not constructor parameters, so equals, hashCode and copy
             * ignore them. They are computed from advData when the object is built.
             */
            val actTitle = advData.activityTitle
            val actPriority = advData.activityPriority

            /**
             * The check is an exact string match, so isImage and isVideo are both false for an
             * empty or unknown dataType, and at most one of them is ever true.
             */
            val isImage: Boolean
                get() {
                    return advData.dataType == "adPhoto"
                }

            val isVideo: Boolean
                get() {
                    return advData.dataType == "adVideo"
                }
        }
    }
}
