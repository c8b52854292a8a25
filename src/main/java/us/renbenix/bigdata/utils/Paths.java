/*
 * Computes and caches the log directory layout under the app's files directory: a "log" root that
 * holds a "complete" folder and the "current.log" file. Each path is built on its first request
 * and kept in a static field, so the Context from that first call fixes the path for the rest of
 * the process. Nothing here creates the folders on disk.
 */
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class Paths {
    private final static String LOG_FILE_NAME = "current.log";
    private final static String LOG_FOLDER_NAME = "log";
    private final static String LOG_COMPLETE_FOLDER_NAME = "complete";
    /**
     * A null value means the path has not been computed yet.
     */
    private static String mRootPath = null;
    private static String mCompleteFolder = null;
    private static String mCurrentLogFile = null;

    public static String getCurrentLogFileName() {
        return LOG_FILE_NAME;
    }

    /**
     * For a files directory "/data/user/0/pkg/files", the root is "/data/user/0/pkg/files/log".
     */
    public static String getRootPath(Context context) {
        if (TextUtils.isEmpty(mRootPath)) {
            mRootPath = new StringBuilder().append(context.getFilesDir().getAbsolutePath())
                    .append(File.separator)
                    .append(LOG_FOLDER_NAME)
                    .toString();
        }
        return mRootPath;
    }

    public static String getCompleteFolder(Context context) {
        if (TextUtils.isEmpty(mCompleteFolder)) {
            // Builds on getRootPath, so the root is cached as a side effect when this is called
            // first.
            mCompleteFolder = new StringBuilder(getRootPath(context))
                    .append(File.separator)
                    .append(LOG_COMPLETE_FOLDER_NAME)
                    .toString();
        }
        return mCompleteFolder;
    }

    public static String getCurrentLogFile(Context context) {
        if (TextUtils.isEmpty(mCurrentLogFile)) {
            mCurrentLogFile = new StringBuilder(getRootPath(context))
                    .append(File.separator)
                    .append(LOG_FILE_NAME)
                    .toString();
        }
        return mCurrentLogFile;
    }
}
