/*
 * Splits the history by source: rows whose source equals the given value (default "video") against
 * all the others, each sorted newest first by time.
 */
package app.music.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.feature.music.model.MusicItem

/** The music history table: imported and extracted music, newest first. */
@Dao
interface MusicRecordDao {
    /**
     * LiveData queries run again whenever the table changes.
     */
    @Query("SELECT * FROM MusicRecord WHERE source != :videoSource ORDER BY time DESC")
    fun getNonVideoRecords(videoSource: String = "video"): LiveData<List<MusicItem>>

    @Query("SELECT * FROM MusicRecord WHERE source = :videoSource ORDER BY time DESC")
    fun getVideoRecords(videoSource: String = "video"): LiveData<List<MusicItem>>

    /**
     * Blocking variant of getVideoRecords; Room rejects it on the main thread.
     */
    @Query("SELECT * FROM MusicRecord WHERE source = :videoSource ORDER BY time DESC")
    fun getVideoRecordsSync(videoSource: String = "video"): List<MusicItem>

    /**
     * REPLACE makes a repeated insert of an id update that row, for example to give it a newer
     * time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: MusicItem)

    /**
     * Deletes by the primary key id.
     */
    @Delete
    fun remove(record: MusicItem)
}
