/*
 * Accepts files whose last-modified time differs from now by more than one hour in either
 * direction, so timestamps in the future count as old too.
 */
package app.util;

import java.io.File;
import java.io.FileFilter;

public final class OldFileFilter implements FileFilter {
    static final long DEFAULT_AGE_THRESHOLD = 60 * 60 * 1000L;//1小时前

    @Override
    public boolean accept(File file) {
        long lastModified = file.lastModified();
        long dif = System.currentTimeMillis() - lastModified;
        // A missing file reports lastModified 0, so it is always accepted.
        return Math.abs(dif) > DEFAULT_AGE_THRESHOLD;
    }
}
