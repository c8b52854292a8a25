/*
 * Provides file helpers for log storage: copying, gzip compression and decompression, and opening
 * PrintStreams that write plain or gzip-compressed log files. doCopy is the shared byte-by-byte
 * loop, and it closes both streams it is given, so callers hand it ownership. The stream factories
 * return open streams that the caller must close, and closing a gzip-backed stream is what writes
 * its trailer. Errors surface differently per method: some throw IOException, while others log and
 * return null or nothing.
 */
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.pay.log.AppLog;

public class IOUtil {
    private final static String TAG = "IOUtil";

    /**
     * Missing parent folders are created first. dst must contain a parent directory, because
     * getParentFile returns null for a bare file name. An existing dst is overwritten.
     */
    public static void copy(String src, String dst) throws IOException {
        File dstFile = new File(dst);
        File dstParent = dstFile.getParentFile();

        if (!dstParent.exists() && !dstParent.mkdirs()) {
            throw new IOException("Failed to create destination folder");
        }

        FileInputStream in = new FileInputStream(src);
        doCopy(in, new FileOutputStream(dst));
    }

    /**
     * Accepts null and prints close failures instead of throwing, so a finally block can close
     * several streams without one failure skipping the rest.
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the input in 1024-byte chunks into a new gzip file at outFileName, replacing any
     * existing file. Errors are logged and not rethrown.
     */
    public static void compressFile(String inFileName, String outFileName) {
        byte[] buffer = new byte[1024];
        File inFile = new File(inFileName);
        File outFile = new File(outFileName);
        GZIPOutputStream gzipOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(new FileOutputStream(outFile));
            fileInputStream = new FileInputStream(inFile);
            int i = -1;
            while ((i = fileInputStream.read(buffer)) > 0) {
                gzipOutputStream.write(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.errorWithTag("Rowan", "File to GZIP IO exception:" + e.toString());
        } finally {
            closeStream(fileInputStream);
            // The gzip stream is closed last; its close flushes the remaining compressed data and
            // writes the trailer.
            closeStream(gzipOutputStream);
        }
    }

    /**
     * Runs until read returns -1, then closes both streams, taking ownership of them from the
     * caller.
     */
    private static void doCopy(final InputStream in, final OutputStream out) throws IOException {
        int value;
        while ((value = in.read()) != -1) {
            out.write(value);
        }

        out.close();
        in.close();
    }

    /**
     * Renames the archive to "<path>.tmp", decompresses it into a new gzip stream at the original
     * path, and returns that stream still open so the caller can append more text. The new file is
     * complete only once the caller closes the returned stream. The method returns null when the
     * rename fails.
     */
    public static PrintStream gzip2Stream(String gZipFile) throws IOException {
        if (TextUtils.isEmpty(gZipFile)) {
            throw new IllegalArgumentException("Gzip file path can not be empty");
        }

        File oldFile = new File(gZipFile);
        File tempFile = new File(gZipFile + ".tmp");
        if (oldFile.renameTo(tempFile)) {
            // try-with-resources closes only the input side; the output streams are deliberately
            // left open for the caller, and the .tmp file remains on disk.
            try (FileInputStream f = new FileInputStream(tempFile);
                 GZIPInputStream gz = new GZIPInputStream(f)) {

                FileOutputStream fileOutputStream = new FileOutputStream(oldFile);
                GZIPOutputStream outputStream = new GZIPOutputStream(fileOutputStream);
                PrintStream printStream = new PrintStream(outputStream);

                int value;
                while ((value = gz.read()) != -1) {
                    printStream.write(value);
                }
                return printStream;
            }
        }

        return null;
    }

    /**
     * 解压gzip文件到指定文件
     */
    public static void gzip2file(Context context, String gZipFile) {
        // Decompresses into <filesDir>/log/temp/ under the archive's own name, so "/x/a.gz"
        // becomes "<filesDir>/log/temp/a.gz" holding plain text. Errors are printed or logged and
        // nothing is returned.
        File gZip = new File(gZipFile);
        StringBuilder builder = new StringBuilder();
        String temp = builder.append(context.getFilesDir())
                .append(File.separator)
                .append("log")
                .append(File.separator)
                .append("temp")
                .append(File.separator)
                .append(gZip.getName())
                .toString();
        File tempFile = new File(temp);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        AppLog.infoWithTag("Rowan", "Copy to temp:" + tempFile.getAbsolutePath());
        try {
            FileInputStream f = new FileInputStream(gZip);
            GZIPInputStream gz = new GZIPInputStream(f);
            doCopy(gz, new FileOutputStream(temp));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            AppLog.errorWithTag("Rowan", "Gzip to String IO exception:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With append true, new output is added to an existing file; with false, the file is
     * truncated. The method returns null when the file cannot be opened, for example when its
     * folder is missing.
     */
    public static PrintStream getNewStream(String logName, boolean append) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(logName, append);
            return new PrintStream(fileOutputStream);
        } catch (FileNotFoundException e) {
            AppLog.errorWithTag(TAG, "create stream FileNotFoundException");
            e.printStackTrace();
        }

        return null;
    }

    public static PrintStream getNewGzipStream(String logName) {
        File file = new File(logName);
        // The old file is deleted first, so any previous contents are lost. The GZIPOutputStream
        // constructor writes the gzip header at once, which is why it can throw IOException.
        file.delete();
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(logName);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
            return new PrintStream(gzipOutputStream);
        } catch (FileNotFoundException e) {
            AppLog.errorWithTag(TAG, "create stream FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            AppLog.errorWithTag(TAG, "create stream IOException");
            e.printStackTrace();
        }

        return null;
    }
}
