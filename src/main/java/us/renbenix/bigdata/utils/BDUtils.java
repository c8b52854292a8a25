/*
 * Provides static helpers for a log pipeline: parsing a float with a fallback, measuring and
 * reading log files, gzip-compressing a file or a string, finding files by extension in a
 * directory tree, and naming the active network type. None of the methods keep state. Most report
 * failure through a default value, false or null, but getGzipFromDataFile and compress let
 * IOException escape to the caller.
 */
package us.renbenix.bigdata.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import app.pay.log.AppLog;

public class BDUtils {

    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_3G = "";
    public static final String NETWORK_TYPE_2G = "";
    public static final String NETWORK_TYPE_4G = "";
    public static final String NETWORK_TYPE_UNKNOWN = "unknown";

    /**
     * Any parse failure, null included, yields defaultValue: "1.5" gives 1.5f, while "abc" gives
     * the default.
     */
    public static float string2Float(String str, float defaultValue) {
        float version = defaultValue;
        try {
            version = Float.valueOf(str);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * The size is taken from available() on a freshly opened stream, used here as the file's byte
     * count. A missing file makes the stream constructor throw FileNotFoundException, which is
     * caught as an IOException and returned as 0.
     */
    public static int getFileSize(File logFile) {
        int size = 0;
        try {
            FileInputStream flog = new FileInputStream(logFile);
            if (!logFile.exists()) {
                return 0;
            }
            size = flog.available();
            flog.close();
            AppLog.info(" log file size: " + size);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    /**
     * 压缩log文件,生成gzip文件
     */
    public static boolean getGzipFromDataFile(String log) throws IOException {
        // If the output file already exists, the method returns true without compressing again, so
        // repeated calls do no extra work but an existing archive is never rebuilt.
        if (!new File(log).isFile()) {
            AppLog.info("file not exists");
            return false;
        }

        String save = log + "";
        if (new File(save).isFile()) {
            AppLog.info("gzip OK");
            return true;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(log), "UTF-8"));

        BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(
                new FileOutputStream(save)));

        int c;
        // Copies one character at a time, so the output is the input text decoded and re-encoded
        // as UTF-8.
        while ((c = in.read()) != -1) {
            String text = String.valueOf((char) c);
            out.write(text.getBytes("UTF-8"));
        }

        in.close();
        // Closing out finishes the gzip stream and writes its trailer; without this the archive
        // would be truncated and unreadable.
        out.close();

        File gzip = new File(save);
        if (gzip.exists()) {
            AppLog.info("gzip OK");
            return true;
        }

        return false;
    }

    public static boolean logFileSizeBigEnough(String logPath, String maxFileSize) {
        return false;
    }

    /**
     * 查找指定文件夹下的指定扩展名文件
     *
     * @param path   目标文件夹
     * @param ext    指定扩展名
     * @param isSubD 是否查询子目录
     * @return 文件列表
     */
    public static List<String> getListFiles(String path, String ext, boolean isSubD) {
        // The extension is compared without the dot and case-sensitively: "log" matches "a.log"
        // but not "a.LOG" or "a.log.gz".
        List<String> fList = new ArrayList<String>();
        File dicm = new File(path);
        return listFile(fList, dicm, ext, isSubD);
    }

    /**
     * Plain files in a directory are always tested, and subdirectories are entered only when
     * isSubD is true. If the starting path is itself a file, that file alone is tested.
     */
    private static List<String> listFile(List<String> fList, File dicm, String ext, boolean isSubD) {
        if (dicm.isDirectory()) {
            File[] files = dicm.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (isSubD || files[i].isFile()) {
                    listFile(fList, files[i], ext, isSubD);
                }
            }
        } else {
            String fileName = dicm.getAbsolutePath();
            ext.equals("");
            // The extension is everything after the last dot of the absolute path, so
            // "/logs.old/readme" yields "old/readme", which never equals a plain extension.
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                String fileex = fileName.substring(index + 1, fileName.length());
                if (fileex.equals(ext)) {
                    fList.add(fileName);
                }
            }
        }
        return fList;
    }

    /**
     * 获得指定文件的byte数组
     */
    public static byte[] getLogFromFile(String filePath) {
        // Returns null for a null path or a missing file. On an I/O error the error is printed and
        // the method returns whatever buffer was set, which is null if the failure came before
        // allocation.
        byte[] buffer = null;
        if (filePath == null) {
            AppLog.error("log file not exist");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            AppLog.error("gZipFile not exist");
            return null;
        } else {
            try {
                RandomAccessFile fis = new RandomAccessFile(file, "");
                // The whole file is loaded into one array sized by its length cast to int.
                buffer = new byte[(int) fis.length()];
                fis.read(buffer);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    public static String getNet(Context context) {
        try {
            // getActiveNetworkInfo needs the network-state permission; a SecurityException or any
            // other failure is caught below and reported as NETWORK_TYPE_UNKNOWN.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return NETWORK_TYPE_UNKNOWN;
            }
            // Wi-Fi maps to NETWORK_TYPE_WIFI and mobile is split by radio subtype. No active
            // network, other transports such as Ethernet, and unlisted subtypes all end as
            // NETWORK_TYPE_UNKNOWN.
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = info.getSubtype();
                // The switch has no default case, so a subtype not listed here, such as
                // NETWORK_TYPE_NR, falls through to the unknown result after it.
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        return NETWORK_TYPE_2G;
                    }
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        return NETWORK_TYPE_3G;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        return NETWORK_TYPE_4G;
                    }
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                        return NETWORK_TYPE_UNKNOWN;
                    }
                }
            }
            return NETWORK_TYPE_UNKNOWN;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    public static byte[] compress(String str) throws IOException {
        // A null or empty string returns null rather than an empty gzip archive.
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("utf-8"));
        // The gzip stream must be closed before toByteArray so that the trailer is written into
        // the buffer.
        gzip.close();

        return out.toByteArray();
    }
}
