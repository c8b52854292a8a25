// Stand-in for the Toast library's SupportToast (com.hjq.toast, not served): the toast used on
// Android 11+ and when notifications are off; here the same android.widget.Toast as SystemToast.
package com.hjq.toast;

import android.content.Context;

public class SupportToast extends SystemToast {

    public SupportToast(Context context) {
        super(context);
    }
}
