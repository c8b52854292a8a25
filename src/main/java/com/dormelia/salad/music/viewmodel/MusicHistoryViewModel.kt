/*
 * Reads music records through MusicRecordDao as two LiveData lists, one of video records and one
 * of non-video records, and removes or saves single records. Both lists hide records whose file no
 * longer exists on disk.
 */
package com.dormelia.salad.music.viewmodel

import android.app.Application
import androidx.annotation.WorkerThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.music.db.MusicRecordDao
import app.feature.music.model.MusicItem
import com.dormelia.salad.core.db.SaladDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MusicHistoryViewModel(application: Application) : AndroidViewModel(application) {

    val dao: MusicRecordDao = SaladDatabase.lazyDatabase.value.getDao()

    /**
     * All music list exclude musics from video
     */
    val recordsFrom3rd by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE means the first access must come from a single thread. The
        // filter runs on every emission and leaves rows for missing files in the database.
        Transformations.map(dao.getNonVideoRecords()) {
            it.filter { record -> File(record.path).isFile }
        }
    }

    /**
     * All musics for video
     */
    val recordsFromVideos by lazy(LazyThreadSafetyMode.NONE) {
        Transformations.map(dao.getVideoRecords()) {
            it.filter { record -> File(record.path).isFile }
        }
    }

    /**
     * Delete specify music
     */
    fun deleteRecord(record: MusicItem) {
        // Runs on IO because the DAO call and the file delete both block. The row is removed
        // first, and a false result from delete is ignored.
        viewModelScope.launch(context = Dispatchers.IO) {
            dao.remove(record)

            //delete audio file
            File(record.path).delete()
        }
    }

    /**
     * Save record
     */
    @WorkerThread
    fun saveRecord(record: MusicItem) {
        // Sets the time on the caller's own object before inserting it.
        record.time = System.currentTimeMillis()
        dao.insert(record)
    }
}
