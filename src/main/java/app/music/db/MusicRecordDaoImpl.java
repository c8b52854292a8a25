/*
 * Stores MusicItem rows in the MusicRecord table and reads them back filtered by source. Writes go
 * through Room adapters that compile one statement each and bind an item's fields by position, and
 * insert and remove wrap the adapter call in a transaction. Reads build a one-argument query with
 * sourceQuery and hand it to MusicRecordListFetcher, which maps cursor rows to items; the LiveData
 * variants re-run that fetcher whenever Room reports the MusicRecord table changed, while the sync
 * variant runs it once on the calling thread.
 */
package app.music.db;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.feature.music.model.MusicItem;

public final class MusicRecordDaoImpl implements MusicRecordDao {
    /**
     * Shared with MusicRecordListFetcher, which runs its queries against this same database.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<MusicItem> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<MusicItem> deletionAdapter;
    public final EntityDeletionOrUpdateAdapter<MusicItem> updateAdapter;

    public MusicRecordDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<MusicItem>(roomDatabase) {
            // Bind positions must follow the column list in createQuery: 1 time, 2 duration, then
            // 3 to 9 id, name, type, source, url, path, icon. Each null string is bound with
            // bindNull so the column stores SQL NULL.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MusicItem musicItem) {
                supportSQLiteStatement.bindLong(1, musicItem.getTime());
                supportSQLiteStatement.bindLong(2, musicItem.getDuration());
                if (musicItem.getId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, musicItem.getId());
                }
                if (musicItem.getName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, musicItem.getName());
                }
                if (musicItem.getType() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, musicItem.getType());
                }
                if (musicItem.getSource() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, musicItem.getSource());
                }
                if (musicItem.getUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, musicItem.getUrl());
                }
                if (musicItem.getPath() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, musicItem.getPath());
                }
                if (musicItem.getIcon() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, musicItem.getIcon());
                }
            }

            public String createQuery() {
                // OR REPLACE means a uniqueness conflict deletes the existing row and writes this
                // one, so saving an item again refreshes its time and other fields instead of
                // failing.
                return "INSERT OR REPLACE INTO `MusicRecord` (`time`,`duration`,`id`,`name`,`type`,`source`,`url`,`path`,`icon`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MusicItem>(roomDatabase) {
            // Rows are matched by id alone; a null id binds NULL, and id = NULL matches no row in
            // SQL, so nothing is deleted.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MusicItem musicItem) {
                if (musicItem.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, musicItem.getId());
                }
            }

            public String createQuery() {
                return "DELETE FROM `MusicRecord` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MusicItem>(roomDatabase) {
            // Binds the nine SET values at 1 to 9 and the item's id again at 10 for the WHERE
            // clause, so the row is located by the id the item already carries.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MusicItem musicItem) {
                supportSQLiteStatement.bindLong(1, musicItem.getTime());
                supportSQLiteStatement.bindLong(2, musicItem.getDuration());
                if (musicItem.getId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, musicItem.getId());
                }
                if (musicItem.getName() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, musicItem.getName());
                }
                if (musicItem.getType() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, musicItem.getType());
                }
                if (musicItem.getSource() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, musicItem.getSource());
                }
                if (musicItem.getUrl() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, musicItem.getUrl());
                }
                if (musicItem.getPath() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, musicItem.getPath());
                }
                if (musicItem.getIcon() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, musicItem.getIcon());
                }
                if (musicItem.getId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, musicItem.getId());
                }
            }

            public String createQuery() {
                return "UPDATE OR REPLACE `MusicRecord` SET `time` = ?,`duration` = ?,`id` = ?,`name` = ?,`type` = ?,`source` = ?,`url` = ?,`path` = ?,`icon` = ? WHERE `id` = ?";
            }
        };
    }

    /**
     * Returns rows whose source differs from videoSource, newest time first. Under SQL rules both
     * source != ? and source = ? are never true for a NULL source, so rows without a source appear
     * in neither this list nor the video list.
     */
    @Override
    public LiveData<List<MusicItem>> getNonVideoRecords(String videoSource) {
        // The false flag marks the fetcher as not needing a transaction; Room re-runs it on its
        // query executor while the LiveData is active and the table has been invalidated.
        return database.getInvalidationTracker().createLiveData(new String[]{"MusicRecord"}, false,
                new MusicRecordListFetcher(this, sourceQuery("SELECT * FROM MusicRecord WHERE source != ? ORDER BY time DESC", videoSource)));
    }

    @Override
    public LiveData<List<MusicItem>> getVideoRecords(String videoSource) {
        return database.getInvalidationTracker().createLiveData(new String[]{"MusicRecord"}, false,
                new MusicRecordListFetcher(this, sourceQuery("SELECT * FROM MusicRecord WHERE source = ? ORDER BY time DESC", videoSource)));
    }

    @Override
    public List<MusicItem> getVideoRecordsSync(String videoSource) {
        // Room rejects this call while a suspending transaction is open on the current thread.
        database.assertNotSuspendingTransaction();
        RoomSQLiteQuery query = sourceQuery("SELECT * FROM MusicRecord WHERE source = ? ORDER BY time DESC", videoSource);
        try {
            return new MusicRecordListFetcher(this, query).call();
        } catch (Exception e) {
            // Checked exceptions from call are rethrown unchecked, since this DAO method declares
            // no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void insert(MusicItem record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the insert back; otherwise endTransaction commits it.
            insertionAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void remove(MusicItem record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same transaction pattern as insert: the delete commits only if handle returns
            // without throwing.
            deletionAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Takes a pooled RoomSQLiteQuery sized for one argument and binds source at position 1; the
     * query returns to the pool only through release, which MusicRecordListFetcher calls from
     * finalize.
     */
    private static RoomSQLiteQuery sourceQuery(String sql, String source) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindString(1, source);
        return query;
    }
}
