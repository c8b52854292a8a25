/*
 * Bundles a nullable content URI, several identifiers, a paragraph index and an orientation flag
 * into one Serializable value.
 */
package app.scenery.data

import java.io.Serializable

data class ReplaceData(
    val contentUri: String?,
    val projectId: String,
    val templateId: String,
    val paragraphIndex: Int,
    val sceneGroupId: String,
    val cureSceneGroupId: String,
    val isHorizontal: Boolean
) : Serializable
