/*
 * Defines the serializable model tree for scenery data: a list of scenes, each holding sub-entries
 * that carry groups. Moshi generates adapters for the annotated classes. The constructor defaults
 * make a missing field fall back to an empty string, an empty list, false or null.
 */
package com.dormelia.salad.core.modle

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * JSON schema:
 * `{ "scenes": [Scene, ...] }` where each [Scene] holds nested
 * `subList` of [Scene.Sub] entries, each of which carries a list of
 * [Scene.Sub.SsGroup] entries.
 */
@JsonClass(generateAdapter = true)
data class SceneryShot(
    @Json(name = "scenes") val scenes: List<Scene> = emptyList(),
) : Serializable {

    @JsonClass(generateAdapter = true)
    data class Scene(
        @Json(name = "cover") val cover: String = "",
        @Json(name = "icon") val icon: String = "",
        @Json(name = "name") val name: String = "",
        @Json(name = "ssGroup") val ssGroup: Sub.SsGroup? = null,
        @Json(name = "subList") val subList: List<Sub> = emptyList(),
    ) : Serializable {

        /**
         * These mutable flags are declared in the class body, not the constructor. The data-class
         * equals, hashCode, copy and toString therefore ignore them, and every new instance,
         * including a copy, starts with them false.
         */
        var isRecommended: Boolean = false
        var isExpanding: Boolean = false

        var selected: Boolean = false

        @JsonClass(generateAdapter = true)
        data class Sub(
            @Json(name = "name") val name: String = "",
            @Json(name = "ssGroups") val ssGroups: List<SsGroup> = emptyList(),
        ) : Serializable {

            @JsonClass(generateAdapter = true)
            data class SsGroup(
                @Json(name = "groupId") val groupId: String = "",
                @Json(name = "groupName") val groupName: String = "",
                @Json(name = "isDefault") val isDefault: Boolean = false,
            ) : Serializable {

                /**
                 * Like the Scene flags, this flag is outside data-class equality and is false
                 * again after copy.
                 */
                var selected: Boolean = false
            }
        }
    }
}
