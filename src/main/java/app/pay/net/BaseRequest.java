/*
 * A Volley Request tied to a RequestFuture. The future is the request's error listener and also
 * receives its response, so get can wait on it for either one.
 */
package app.pay.net;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A pay server request whose form parameters are [params]; get() sends it on NetConfig's queue
 * and waits for the parsed answer (so it must not run on the main thread).
 */
public abstract class BaseRequest<T> extends Request<T> {

    public final Map<String, String> params = new HashMap<>();
    private final RequestFuture<T> future;

    public BaseRequest(int method, String url) {
        // A new future is made for each request. The private constructor takes it as a parameter
        // so the same object can go to super and also be kept.
        this(method, url, RequestFuture.<T>newFuture());
    }

    private BaseRequest(int method, String url, RequestFuture<T> future) {
        super(method, url, future);
        this.future = future;
        // setRequest lets the future cancel this request when the wait is cancelled.
        future.setRequest(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        future.onResponse(response);
    }

    public T get() throws Exception {
        NetConfig.getRequestQueue().add(this);
        // Waits at most 30 seconds. A timeout throws TimeoutException, and a Volley error surfaces
        // as ExecutionException.
        return future.get(30, TimeUnit.SECONDS);
    }
}
