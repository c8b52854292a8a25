/*
 * Builds single-line, space-separated "key:value" log records for upload. One method formats error
 * reports, two format event records with an optional event id and a map of extra fields, and one
 * formats a GPS record whose coordinates pass through BDSigner.encryptDESBase64. Error and event
 * records are lowercased with Locale.ENGLISH so the output does not depend on the device locale.
 * splicingLogNoCase keeps the caller's casing of map keys and values. Map values are URL-encoded
 * as UTF-8, so spaces and colons inside a value cannot be mistaken for field separators.
 */
package us.renbenix.bigdata.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class BDLogUtils {

    private static final String KEY_NAME = "error_name:";

    private static final String KEY_LOG = "error_detail:";

    private static final String KEY_EVENT_ID = "event_id:";

    private static final String KEY_UID = "uid:";

    private static final String KEY_ACTIVITY = "activity:";

    private static final String KEY_ACTION = "action:";

    public static final String KEY_ITEM_0 = "item";

    public static final String KEY_ITEM_1 = "item1";

    private static final String KEY_LONG = "";

    private static final String KEY_LAT = "";
    /**
     * 空格拼接符
     */
    private static final String VALUE_SPACE = " ";

    private static final String URL_UTF8 = "utf-8";

    private static final String APP_KEY_SECRET = "";
    private static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";

    /**
     * Fields always appear in the order uid, activity, action, error name, detail, and a null
     * argument is appended as the text "null". The whole result is lowercased, detail included, so
     * uid "U1" and activity "Main" give "uid:u1 activity:main ...".
     */
    @NonNull
    public static String splicingErrorLog(String uid, String activity, String action, String error_name, String error_detail) {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_UID).append(uid).append(VALUE_SPACE);
        sb.append(KEY_ACTIVITY).append(activity).append(VALUE_SPACE);
        sb.append(KEY_ACTION).append(action).append(VALUE_SPACE);
        sb.append(KEY_NAME).append(error_name).append(VALUE_SPACE);
        sb.append(KEY_LOG).append(error_detail);
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    @NonNull
    public static String splicingLog(String uid, String eventId, HashMap<String, String> logMap)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_UID).append(uid);

        // Without an event id the record is just "uid:<uid>" followed by any map fields.
        if (!TextUtils.isEmpty(eventId)) {
            sb.append(VALUE_SPACE);
            sb.append(KEY_EVENT_ID);
            sb.append(eventId.toLowerCase(Locale.ENGLISH));
        }

        if (logMap != null && logMap.size() > 0) {
            sb.append(VALUE_SPACE);
            // Fields follow HashMap iteration order, which is not insertion order, and each one
            // ends with a trailing space. Every map value must be non-null, because toLowerCase is
            // called on it.
            for (String key : logMap.keySet()) {
                sb.append(key).append(":")
                        .append(URLEncoder.encode(logMap.get(key).toLowerCase(Locale.ENGLISH), URL_UTF8))
                        .append(VALUE_SPACE);
            }
        }
        // This second lowercase pass also lowercases uid and map keys, and it turns percent
        // escapes such as "%3A" into "%3a", which URL decoders accept as the same escape.
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    @NonNull
    public static String splicingLogNoCase(String uid, String eventId, HashMap<String, String> logMap)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_UID).append(uid);

        if (!TextUtils.isEmpty(eventId)) {
            sb.append(VALUE_SPACE);
            sb.append(KEY_EVENT_ID);
            sb.append(eventId.toLowerCase(Locale.ENGLISH));
        }

        if (logMap != null && logMap.size() > 0) {
            sb.append(VALUE_SPACE);
            // Unlike splicingLog, values are URL-encoded exactly as given, and the result is not
            // lowercased afterwards, so uid and keys keep their case too.
            for (String key : logMap.keySet()) {
                sb.append(key).append(":")
                        .append(URLEncoder.encode(logMap.get(key), URL_UTF8))
                        .append(VALUE_SPACE);
            }
        }
        return sb.toString();
    }

    public static String splicingGPSLog(String uid, String longitude, String latitude) {
        StringBuilder sb = new StringBuilder();
        //用户id + 经度 + 纬度
        sb.append(KEY_UID).append(uid);
        // Each coordinate is encrypted and URL-encoded separately; if encryption yields null, the
        // text "null" is appended in its place.
        sb.append(KEY_LONG).append(BDSigner.encryptDESBase64(longitude, APP_KEY_SECRET, MD5_KEY, true));
        sb.append(KEY_LAT).append(BDSigner.encryptDESBase64(latitude, APP_KEY_SECRET, MD5_KEY, true));
        return sb.toString();
    }


}
