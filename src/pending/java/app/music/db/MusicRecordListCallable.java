/*
 * Executes the held RoomSQLiteQuery on the DAO's database and builds one MusicItem per row,
 * keeping the row order the query returns. The cursor lives only for one call, while the query
 * object stays bound for as long as this callable exists and goes back to Room's pool from
 * finalize.
 */
package app.music.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.music.entity.MusicItem;

public class MusicRecordListCallable implements Callable<List<MusicItem>> {
    public final RoomSQLiteQuery query;
    public final MusicRecordDaoImpl dao;

    public MusicRecordListCallable(MusicRecordDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }


    public List<MusicItem> call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);

        List result;
        try {
            // Resolves each column index from its name up front; getColumnIndexOrThrow throws if
            // the result has no such column.
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int sourceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            // Initial capacity comes from the cursor's row count; with no rows the method returns
            // an empty list.
            ArrayList list = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String name = cursor.getString(nameIndex);
                String type = cursor.getString(typeIndex);
                String source = cursor.getString(sourceIndex);
                String url = cursor.getString(urlIndex);
                String path = cursor.getString(pathIndex);
                String icon = cursor.getString(iconIndex);
                // The constructor takes the seven text columns; time and duration are applied with
                // setters afterwards.
                MusicItem item = new MusicItem(id, name, type, source, url, path, icon);
                item.setTime(cursor.getLong(timeIndex));
                item.setDuration(cursor.getLong(durationIndex));
                list.add(item);
            }

            result = list;
        } finally {
            // Runs whether or not mapping succeeds, so no cursor is left open.
            cursor.close();
        }

        return result;
    }

    public void finalize() {
        this.query.release();
    }
}
