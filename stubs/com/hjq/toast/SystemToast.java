// Stand-in for the Toast library's system toast (com.hjq.toast, not served): an android.widget.Toast
// whose text goes into the android.R.id.message TextView of the custom view.
package com.hjq.toast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SystemToast extends Toast {

    public SystemToast(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence s) {
        View view = getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(s);
        }
        super.setText(s);
    }
}
