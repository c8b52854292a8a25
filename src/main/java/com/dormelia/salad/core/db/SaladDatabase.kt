/*
 * Declares the Room database, version 1, holding MusicItem rows behind MusicRecordDao, with one
 * instance built lazily on first access to lazyDatabase.
 */
package com.dormelia.salad.core.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.common.AppContextHolder
import app.music.db.MusicRecordDao
import app.feature.music.model.MusicItem

@Database(
    entities = [
        MusicItem::class,
    ],
    version = 1
)
abstract class SaladDatabase : RoomDatabase() {
    abstract fun getDao(): MusicRecordDao


    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first readers share one database
         * file named "salad".
         */
        val lazyDatabase = lazy {
            Room.databaseBuilder(
                AppContextHolder.appContext,
                SaladDatabase::class.java,
                "salad"
            )
                .build()
        }
    }
}
