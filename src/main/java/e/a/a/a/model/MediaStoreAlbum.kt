/*
 * An album name with its media, their count and a cover.
 */
package e.a.a.a.model

import android.net.Uri
import com.dormelia.salad.core.modle.MediaStoreMedia
import java.io.Serializable

data class MediaStoreAlbum(
    val name: String,
    val medias: List<MediaStoreMedia>
) : Serializable {
    val mediaCount = medias.size
    /**
     * first() throws if medias is empty, so every album needs at least one item.
     */
    val coverUri: Uri = medias.first().uri
}
