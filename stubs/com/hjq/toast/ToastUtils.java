// Stand-in for the Toast library's com.hjq.toast.ToastUtils (getActivity/Toast, not served):
// one shared android.widget.Toast, shown through a queueing main-thread strategy.
package com.hjq.toast;

public final class ToastUtils {
    /** Filters texts before they are queued. */
    public static ToastInterceptor interceptor;
    /** Queues the texts and shows them one after another on the main thread. */
    public static ToastStrategy strategy;
    /** The toast every text is shown in. */
    public static SystemToast toast;

    private ToastUtils() {
    }

    public static void checkToastState() {
        if (toast == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
    }

    public static synchronized void show(CharSequence text) {
        checkToastState();
        if (interceptor != null && interceptor.intercept(toast, text)) {
            return;
        }
        strategy.show(text);
    }

    public static void show(int id) {
        checkToastState();
        try {
            show(toast.getView().getContext().getResources().getText(id));
        } catch (android.content.res.Resources.NotFoundException e) {
            show(String.valueOf(id));
        }
    }

    public static void cancel() {
        checkToastState();
        strategy.cancel();
    }
}
