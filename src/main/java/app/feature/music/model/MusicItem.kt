package app.feature.music.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One music entry: a library track, an imported (QQ/NetEase) link or audio extracted from a video.
 * Also the row of the music history table "MusicRecord".
 */
@Entity(tableName = "MusicRecord")
data class MusicItem(
    @PrimaryKey
    val id: String,
    val name: String,
    val type: String,
    val source: String,
    val url: String = "",
    val path: String = "",
    val icon: String = ""
) {
    var time: Long = 0L
    var duration: Long = 0L
}
