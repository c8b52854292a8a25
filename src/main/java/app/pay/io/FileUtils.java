/*
 * File helpers. readFile returns a UTF-8 text file as one string, with its lines rejoined by the
 * platform line separator. writeBytes writes a byte array to a path after making sure the parent
 * folder exists. Both close their streams in finally blocks and let I/O errors reach the caller.
 */
package app.pay.io;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String readFile(final File file) throws IOException {
        // The starting capacity is capped at 32767 chars. Larger files still load fully because
        // the builder grows as needed.
        final StringBuilder sb = new StringBuilder((int) (file.length() > 32767L ? 32767L : file.length()));
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));

            String line = in.readLine();
            // An empty file returns an empty string. Otherwise the separator goes only between
            // lines, so "a\nb\n" becomes a, separator, b: the trailing break is dropped and \r\n
            // becomes the platform separator.
            if (line != null) {
                sb.append(line);
            } else {
                return sb.toString();
            }

            while ((line = in.readLine()) != null) {
                sb.append(LINE_SEPARATOR).append(line);
            }
        } finally {
            if (null != in) {
                in.close();
            }
        }
        return sb.toString();
    }

    public static void writeBytes(byte[] data, final String filePath) throws IOException {
        if (null == data) {
            throw new IOException("data is null");
        }

        if (null == filePath) {
            throw new IOException("path is null");
        }

        final File file = new File(filePath);
        final File folder = file.getParentFile();

        // The parent folder must already exist or be created by mkdirs; if mkdirs fails, an
        // IOException names the folder.
        if (null != folder && (folder.isDirectory() || folder.mkdirs())) {
            // continue
        } else {
            throw new IOException(new StringBuilder("Create Folder(").append(folder.getAbsolutePath()).append(") Failed!").toString());
        }

        BufferedOutputStream outStream = null;

        try {
            // FileOutputStream without append mode replaces any existing content of the file.
            outStream = new BufferedOutputStream(new FileOutputStream(filePath));
            outStream.write(data);
        } finally {
            if (null != outStream) {
                outStream.close();
            }
        }
    }
}
