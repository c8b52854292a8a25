/*
 * A Room entity keyed by id, so an insert with REPLACE overwrites the earlier row with the same
 * id. The fields declared in the body are stored too, but they are not part of equals or copy.
 */
package app.feature.music.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One music entry: a library track, an imported (QQ/NetEase) link or audio extracted from a video.
 * Also the row of the music history table "MusicRecord".
 */
@Entity(tableName = "MusicRecord")
data class MusicItem(
    @PrimaryKey
    val id: String,
    var name: String,
    val type: String,
    val source: String,
    val url: String = "",
    var path: String = "",
    val icon: String = ""
) : Serializable {
    /**
     * Ordering key for the history queries, newest first.
     */
    var time: Long = 0L
    var duration: Long = 0L

    /** List state while the music screens show the item; not stored. */
    @Ignore
    var isSelected: Boolean = false

    /**
     * Not stored, like isSelected; it goes back to false when a row is reloaded.
     */
    @Ignore
    var isPlaying: Boolean = false
}
