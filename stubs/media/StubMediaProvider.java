// Stand-in for Android's media provider (authority "media", MediaStore), which Robolectric does not
// have: it serves the images and videos it finds under the device's external storage. A query runs
// the caller's own projection, selection and order on a table of those files in an in-memory
// SQLite database (the thumbnails hold none); a content URI of one file (.../images/media/<id>, .../video/media/<id>) opens
// the file. An insert (saving to the gallery) makes the new file on the storage. The start command
// and the tests register it (Robolectric.setupContentProvider).
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StubMediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The media files on the storage, in path order; a file's id is its place in it plus one. */
    private static List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        files.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return files;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) collect(f, out);
            else if (mime(f) != null) out.add(f);
        }
    }

    private static String mime(File f) {
        String name = f.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            // no thumbnails are made here: the caller (Glide) goes to the picture itself
            return new MatrixCursor(projection == null ? new String[]{FileColumns.DATA} : projection);
        }
        // MediaStore keeps one lasting database whose ids stay fixed; this stub builds a fresh
        // in-memory table from a new storage scan on every query, so an id moves when a file that
        // sorts before it appears.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, date_added INTEGER,"
                + " mime_type TEXT, media_type INTEGER, width INTEGER, height INTEGER, _size INTEGER, duration INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER)");
        List<File> files = mediaFiles();
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            String mime = mime(f);
            boolean video = mime.startsWith("video");
            ContentValues row = new ContentValues();
            row.put(FileColumns._ID, i + 1);
            row.put(FileColumns.DISPLAY_NAME, f.getName());
            row.put(FileColumns.DATA, f.getPath());
            row.put(FileColumns.DATE_ADDED, f.lastModified() / 1000);
            row.put(FileColumns.MIME_TYPE, mime);
            row.put(FileColumns.MEDIA_TYPE, video ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_IMAGE);
            row.put(FileColumns.SIZE, f.length());
            if (video) {
                row.put(FileColumns.DURATION, mp4DurationMillis(f));
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(f)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                } catch (IOException ignored) {
                    // an unreadable picture keeps no size
                }
                row.put(FileColumns.WIDTH, bounds.outWidth);
                row.put(FileColumns.HEIGHT, bounds.outHeight);
            }
            row.put(FileColumns.BUCKET_ID, String.valueOf(f.getParent().hashCode()));
            row.put(FileColumns.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
            // Orientation is always 0 here; MediaStore records the picture's EXIF rotation.
            row.put(FileColumns.ORIENTATION, 0);
            db.insert("files", null, row);
        }
        String where = selection;
        String[] args = selectionArgs;
        String id = uri.getPathSegments().size() == 4 ? uri.getLastPathSegment() : null;
        if (id != null) {
            where = selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
            args = selectionArgs == null ? new String[]{id} : concat(selectionArgs, id);
        }
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    private static String[] concat(String[] a, String b) {
        String[] r = Arrays.copyOf(a, a.length + 1);
        r[a.length] = b;
        return r;
    }

    /** The duration in the MP4 movie header (moov/mvhd), 0 when there is none. */
    static long mp4DurationMillis(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                if (type == 0x6d6f6f76) { // moov: look inside
                    end = pos + size;
                    pos += 8;
                    continue;
                }
                if (type == 0x6d766864) { // mvhd
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < 8) return 0;
                pos += size;
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> files = mediaFiles();
        int index;
        try {
            index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        } catch (NumberFormatException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (index < 0 || index >= files.size()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(files.get(index), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // MediaStore answers a MIME type for its URIs; this stub always gives null.
        return null;
    }

    /** A new, empty file under the storage (its RELATIVE_PATH, else Movies, and DISPLAY_NAME); its URI by its id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String dir = values.getAsString(FileColumns.RELATIVE_PATH);
        File file = values.containsKey(FileColumns.DATA) ? new File(values.getAsString(FileColumns.DATA))
                : new File(new File(Environment.getExternalStorageDirectory(), dir == null ? Environment.DIRECTORY_MOVIES : dir),
                values.getAsString(FileColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        int id = mediaFiles().indexOf(file) + 1;
        return id == 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted here and 0 rows are reported, unlike MediaStore, which removes the
        // row and its file.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are ignored and 0 is returned, where MediaStore applies the values to the
        // matching rows.
        return 0;
    }
}
