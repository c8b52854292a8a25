/*
 * Runs blocking HTTP GET and POST calls through one shared BDNetworkCore and turns each outcome
 * into a BDNetworkResult, so callers check a result instead of catching exceptions. instance()
 * lazily creates the single object, which also holds a thread-safe list of keys for keyed GETs in
 * flight. A keyed GET records its key before calling the core and drops it in a finally block, so
 * a second GET with the same key is turned away while the first runs. Failures map to codes: a
 * NetworkException's status code, -1 for IOException, -2 for anything else.
 */
package us.renbenix.bigdata.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.bigdata.network.basic.IBDNetwork;
import us.renbenix.bigdata.network.basic.NetworkException;
import us.renbenix.bigdata.network.core.BDNetworkCore;
import us.renbenix.bigdata.network.model.BDNetworkResult;

public class BDNetwork implements IBDNetwork {

    public static final int ERROR_CODE_IO = -1;
    public static final int ERROR_CODE_UNKNOWN = -2;

    /**
     * volatile lets the double-checked locking in instance() hand other threads a fully built
     * object.
     */
    private static volatile BDNetwork sBDNetwork;

    private final BDNetworkCore mCore = new BDNetworkCore();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write, so threads can check, add and remove keys without a lock.
     */
    private CopyOnWriteArrayList<String> mRequestList = new CopyOnWriteArrayList<String>();

    private BDNetwork() {
    }

    private void addKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mRequestList.add(key);
        }
    }

    /**
     * A null or empty key always allows the call; only a non-empty key already listed blocks it.
     */
    private boolean canBeExecute(String key) {
        boolean result = true;
        if (!TextUtils.isEmpty(key)) {
            result = !mRequestList.contains(key);
        }
        return result;
    }

    private void handleException(BDNetworkResult result, int code, String msg) {
        result.setErrorCode(code);
        result.setErrorMsg(msg);
        result.setSuccess(false);
    }

    private void handleSuccess(BDNetworkResult result, String response) {
        result.setSuccess(true);
        result.setResult(response);
    }

    public static BDNetwork instance() {
        if (sBDNetwork == null) {
            synchronized (BDNetwork.class) {
                // The second check stops two threads that both saw null from each building an
                // instance.
                if (sBDNetwork == null) {
                    sBDNetwork = new BDNetwork();
                }
            }
        }

        return sBDNetwork;
    }

    private void removeKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mRequestList.remove(key);
        }
    }

    @Override
    public BDNetworkResult get(String url) {
        // A null key skips the duplicate check, so this overload never returns null.
        return get(null, url);
    }

    @Override
    public BDNetworkResult post(String url, SequenceInputStream inputStream) {
        BDNetworkResult result = new BDNetworkResult();
        try {
            String response = mCore.post(url, inputStream);
            handleSuccess(result, response);
        } catch (IOException ioe) {
            handleException(result, ERROR_CODE_IO, ioe.getLocalizedMessage());
        } catch (NetworkException ne) {
            handleException(result, ne.getStatusCode(), ne.getLocalizedMessage());
        } catch (Exception e) {
            // Any other exception, runtime ones included, becomes ERROR_CODE_UNKNOWN, so post
            // never passes it to the caller.
            handleException(result, ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
        }
        return result;
    }

    // Returns null while a request with the same non-empty key is still running.
    @Override
    public BDNetworkResult get(String key, String url) {
        BDNetworkResult result = null;
        if (canBeExecute(key)) {
            // The key is added only after the check passes, for example "feed" twice in a row: the
            // second call finds "feed" listed and gets null.
            addKey(key);
            result = new BDNetworkResult();
            try {
                String response = mCore.get(url);
                handleSuccess(result, response);
            } catch (IOException ioe) {
                handleException(result, ERROR_CODE_IO, ioe.getLocalizedMessage());
            } catch (NetworkException ne) {
                handleException(result, ne.getStatusCode(), ne.getLocalizedMessage());
            } catch (Exception e) {
                handleException(result, ERROR_CODE_UNKNOWN, e.getLocalizedMessage());
            } finally {
                // Runs on success and failure alike, so a failed request never leaves its key
                // blocking later calls.
                removeKey(key);
            }
        }
        return result;
    }

}
