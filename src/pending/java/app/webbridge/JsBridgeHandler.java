/*
 * Holds what a web bridge needs to handle messages: an ErrorHandler, a destroyed flag, a fixed
 * pool of three threads with an unbounded queue, and a weak reference to the web view.
 * JsMessageTask is a Runnable that parses one message as a JSON array and checks each element for
 * non-empty handlerName and callbackId. Every malformed element or message is reported to the
 * ErrorHandler under "error json". Tasks read the destroyed flag of their enclosing handler before
 * doing any work.
 */
package app.webbridge;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.NamedThreadFactory;
import app.pay.util.handler.ErrorHandler;

import us.renbenix.webview.PGJsWebView;

public class JsBridgeHandler {
    public ErrorHandler handler = null;
    public boolean destroyed = false;
    public ThreadPoolExecutor executor = null;
    public WeakReference<PGJsWebView> webViewRef = null;

    public JsBridgeHandler(PGJsWebView webView, ErrorHandler handler) {
        this.handler = handler;
        this.destroyed = false;
        // Thread.NORM_PRIORITY is 5, so pool threads run at priority 4.
        int mPriority = Thread.NORM_PRIORITY - 1;
        // With an unbounded LinkedBlockingQueue the pool never grows past corePoolSize, so the
        // maximum equals the core size and the zero keep-alive has no effect.
        int corePoolSize = 3;
        int maximumPoolSize = 3;
        LinkedBlockingQueue<Runnable> pPool = new LinkedBlockingQueue<Runnable>();
        // Pool threads are named uil-pool-<n>-thread-<m>, where n counts factories process-wide.
        NamedThreadFactory mFactory = new NamedThreadFactory(mPriority, "uil-pool-");
        this.executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                0L,
                TimeUnit.MILLISECONDS,
                pPool,
                mFactory);
        // Held weakly so the web view can be collected while this handler lives, and any get() on
        // webViewRef may return null.
        this.webViewRef = new WeakReference<PGJsWebView>(webView);
    }

    /**
     * Inner, not static, so each task reads the enclosing handler's destroyed flag and
     * ErrorHandler.
     */
    public class JsMessageTask implements Runnable {
        public String message = null;

        public JsMessageTask(String msg) {
            this.message = msg;
        }

        @Override
        public void run() {
            // Checked once at the start, so a destroy during parsing does not stop the loop.
            if (JsBridgeHandler.this.destroyed) {
                return;
            }
            try {
                JSONArray array = new JSONArray(this.message);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    // This call sits outside the per-element try, so a non-object element ends the
                    // loop and the outer catch reports the whole message.
                    JSONObject object = array.getJSONObject(i);
                    // The per-element try lets one bad element be reported with its own JSON while
                    // the loop moves on to the next.
                    try {
                        // A missing key makes getString throw, which the catch below reports, and
                        // keys present but empty go to the else branch.
                        String handlerName = object.getString("handlerName");
                        String callbackId = object.getString("callbackId");
                        if (!TextUtils.isEmpty(handlerName)
                                && !TextUtils.isEmpty(callbackId)) {
                            object.getJSONObject("data");
                            throw null;
                        }else {
                            handler.report("error json", object.toString());
                        }
                    } catch (Exception e) {
                        handler.report("error json", object.toString());
                    }
                }
            } catch (Exception e) {
                // Reached when the message is not a JSON array or an element is not an object, and
                // then the raw message text is reported once.
                handler.report("error json", this.message);
            }
        }
    }
}
