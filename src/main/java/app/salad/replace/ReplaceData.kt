/*
 * Immutable Serializable record holding a nullable content URI, project and scene group ids,
 * paragraph and resource indexes and an orientation flag.
 */
package app.salad.replace

import java.io.Serializable

data class ReplaceData(
    val contentUri: String?,
    val projectId: String,
    val paragraphIndex: Int,
    val sceneGroupId: String,
    val cureSceneGroupId: String,
    val isHorizontal: Boolean,
    val resourceIndex: Int
) : Serializable
