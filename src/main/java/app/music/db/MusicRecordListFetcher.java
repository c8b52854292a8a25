/*
 * Runs a Room query against the DAO's database and turns each result row into a MusicItem,
 * returning them in cursor order. The same instance can be called repeatedly, as the LiveData
 * reads do, because the query it holds is released only when the fetcher is finalized.
 */
package app.music.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.feature.music.model.MusicItem;

public class MusicRecordListFetcher implements Callable<List<MusicItem>> {
    public final RoomSQLiteQuery query;
    public final MusicRecordDaoImpl dao;

    public MusicRecordListFetcher(MusicRecordDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public List<MusicItem> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);

        List result;
        try {
            // Column positions are looked up by name once, before the loop, so the order of
            // columns in SELECT * does not matter; a missing column throws
            // IllegalArgumentException.
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            // Presized to the row count; a query with no rows yields an empty list, not null.
            ArrayList list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String type = cursor.getString(typeIndex);
                String source = cursor.getString(sourceIndex);
                String url = cursor.getString(urlIndex);
                String path = cursor.getString(pathIndex);
                String icon = cursor.getString(iconIndex);
                MusicItem item = new MusicItem(id, name, type, source, url, path, icon);
                // time and duration are not constructor arguments, so they are set after
                // construction.
                item.setTime(cursor.getLong(timeIndex));
                item.setDuration(cursor.getLong(durationIndex));
                list.add(item);
            }

            result = list;
        } finally {
            // Closed in finally so the cursor is freed even when a lookup or row read throws.
            cursor.close();
        }

        return result;
    }

    public void finalize() {
        this.query.release();
    }
}
