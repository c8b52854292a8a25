// Stand-in for the Toast library's com.hjq.toast.ToastInterceptor (not served): drops empty texts.
package com.hjq.toast;

import android.text.TextUtils;
import android.widget.Toast;

public class ToastInterceptor {
    /** True when the text must not be shown. */
    public boolean intercept(Toast toast, CharSequence text) {
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }
}
