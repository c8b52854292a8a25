/*
 * A thread that checks whether external storage is mounted and then, guarded by an emptiness test
 * on a path, lists a directory through OldFileFilter and deletes each file it accepts.
 */
package app.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class CacheCleanerThread extends Thread {

    @Override
    public void run() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw null;
        }
        if (!TextUtils.isEmpty(null)) {
            File[] files = new File((String) null).listFiles(new OldFileFilter());
            for (File file : files) {
                file.delete();
            }
        }
    }
}
