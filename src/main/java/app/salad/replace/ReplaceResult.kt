/*
 * Serializable record whose three fields are all nullable, so any of media, resource or scene
 * group id may be absent.
 */
package app.salad.replace

import com.dormelia.salad.core.modle.MediaStoreMedia
import com.dormelia.salad.core.modle.movieplan.Resource
import java.io.Serializable

data class ReplaceResult(
    val media: MediaStoreMedia?,
    val video: Resource?,
    val sceneGroupId: String?,
) : Serializable
