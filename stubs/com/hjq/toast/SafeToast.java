// Stand-in for the Toast library's SafeToast (com.hjq.toast, not served): the Android 7.1 toast,
// whose window token can be gone when the main thread was blocked; that failure is dropped.
package com.hjq.toast;

import android.content.Context;
import android.view.WindowManager;

public class SafeToast extends SystemToast {

    public SafeToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException ignored) {
            // the toast's window was already removed
        }
    }
}
