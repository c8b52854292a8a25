/*
 * The constructor does all the parsing and leaves status and memo public. Either stays null when
 * rawResult is empty or has no part starting with that key.
 */
package app.pay.channel.parse;

import android.text.TextUtils;

/**
 * Splits Alipay's raw result, "resultStatus={9000};memo={...};result={...}", into its status and
 * memo.
 */
public class PayResultParser {
    public String status;
    public String memo;

    public PayResultParser(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                status = valueOf(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        // Skips the key and the character after it, then strips one pair of surrounding braces, so
        // resultStatus={9000} gives 9000.
        String value = part.substring(key.length() + 1).trim();
        return value.startsWith("{") && value.endsWith("}") ? value.substring(1, value.length() - 1) : value;
    }
}
