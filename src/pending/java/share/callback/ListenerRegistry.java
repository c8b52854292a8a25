/*
 * Static map from string keys to result listeners held by soft references, which the garbage
 * collector may clear.
 */
package share.callback;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ListenerRegistry {
    public static Map<String, SoftReference<ResultListener>> listeners = new HashMap<>(1);
}
