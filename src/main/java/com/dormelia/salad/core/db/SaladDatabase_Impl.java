/*
 * A Room database with one table, MusicRecord, at schema version 1. createOpenHelper builds the
 * SQLite helper whose callback creates, drops and validates that table and stores the schema
 * identity hash. createInvalidationTracker watches the same table for changes. The DAO is created
 * lazily, once per database instance, and clearAllTables empties the table and compacts the file.
 */
package com.dormelia.salad.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.music.db.MusicRecordDao;
import app.music.db.MusicRecordDaoImpl;

/**
 * SaladDatabase as Room's annotation processor generates it (this build runs no processor):
 * the MusicRecord table of MusicItem, version 1, and its DAO.
 */
public final class SaladDatabase_Impl extends SaladDatabase {
    /**
     * Volatile, so the unlocked first check in getDao sees a fully built instance.
     */
    private volatile MusicRecordDao _musicRecordDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 goes to Room, which compares it with the version stored in the file to decide
        // whether to migrate.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column is NOT NULL and id is the only key; onValidateSchema expects
                // exactly this shape.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicRecord` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `url` TEXT NOT NULL, `path` TEXT NOT NULL, `icon` TEXT NOT NULL, `time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room's single metadata row, id 42, holds the identity hash. On open, Room
                // compares it with the hash passed to RoomOpenHelper below and rejects a mismatch.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d1b3f0c6a8e4e2b9c7d1a0f3e6b8c24')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used when Room rebuilds the schema destructively instead of migrating.
                _db.execSQL("DROP TABLE IF EXISTS `MusicRecord`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the opened database and sets up change tracking on it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columns = new HashMap<>(9);
                // The arguments are: name, declared type, not-null, primary key position (1 for
                // id, 0 for none), default value, and origin.
                _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("MusicRecord", _columns, new HashSet<>(0), new HashSet<>(0));
                // Reads the table as it exists in the file; any column difference fails
                // validation, with both descriptions in the message.
                final TableInfo _existing = TableInfo.read(_db, "MusicRecord");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "MusicRecord(app.feature.music.model.MusicItem).\n"
                            + " Expected:\n" + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5d1b3f0c6a8e4e2b9c7d1a0f3e6b8c24", "8f2c4e7a1b3d5f6e9a0c2b4d6e8f1a3c");
        // The configured name picks the file; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only MusicRecord is observed; there are no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "MusicRecord");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MusicRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint copies the change into the main
            // database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller's enclosing
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MusicRecordDao getDao() {
        // Takes a fast path without the lock once the DAO exists; the synchronized block creates
        // it at most once.
        if (_musicRecordDao != null) {
            return _musicRecordDao;
        }
        synchronized (this) {
            if (_musicRecordDao == null) {
                _musicRecordDao = new MusicRecordDaoImpl(this);
            }
            return _musicRecordDao;
        }
    }
}
