// Stand-in for the Toast library's com.hjq.toast.ToastStrategy (not served): a main-thread Handler
// that queues texts and shows them one after another in the bound toast.
package com.hjq.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayDeque;
import java.util.Queue;

public class ToastStrategy extends Handler {
    private static final int TYPE_SHOW = 1;
    private static final int TYPE_CONTINUE = 2;
    private static final int TYPE_CANCEL = 3;
    /** Short toasts stay about 2 s, long ones about 3.5 s. */
    private static final int SHORT_DURATION = 2000;
    private static final int LONG_DURATION = 3500;

    private final Queue<CharSequence> queue = new ArrayDeque<>();
    /** True while a toast of the queue is on screen. */
    public volatile boolean showing;
    /** The toast the texts are shown in. */
    public SystemToast toast;

    public ToastStrategy() {
        super(Looper.getMainLooper());
    }

    public void show(CharSequence text) {
        synchronized (queue) {
            if (queue.isEmpty() || !queue.contains(text)) {
                queue.offer(text);
            }
        }
        if (!showing) {
            showing = true;
            sendEmptyMessage(TYPE_SHOW);
        }
    }

    /** Drops the queued texts and hides the one on screen. */
    public void cancel() {
        sendEmptyMessage(TYPE_CANCEL);
    }

    @Override
    public void handleMessage(Message msg) {
        CharSequence text;
        switch (msg.what) {
            case TYPE_SHOW:
                synchronized (queue) {
                    text = queue.peek();
                }
                if (text == null || toast == null) {
                    showing = false;
                    break;
                }
                toast.setText(text);
                int duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                toast.setDuration(duration);
                toast.show();
                sendEmptyMessageDelayed(TYPE_CONTINUE,
                        (duration == Toast.LENGTH_LONG ? LONG_DURATION : SHORT_DURATION) + 200);
                break;
            case TYPE_CONTINUE:
                synchronized (queue) {
                    queue.poll();
                    text = queue.peek();
                }
                if (text != null) {
                    sendEmptyMessage(TYPE_SHOW);
                } else {
                    showing = false;
                }
                break;
            case TYPE_CANCEL:
                showing = false;
                synchronized (queue) {
                    queue.clear();
                }
                removeMessages(TYPE_SHOW);
                removeMessages(TYPE_CONTINUE);
                if (toast != null) {
                    toast.cancel();
                }
                break;
            default:
                break;
        }
    }
}
