package app.pay.net;

import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

import e.e.c.g;
import e.e.c.j;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonRequest<T> extends BaseRequest<T> {

    /**
     * Subclasses must name their response type as the type argument, because parsing reads it from
     * the generic superclass.
     */
    public JsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    @SuppressWarnings("unchecked")
    public j<T> l(g response) {
        String result;

        try {
            String charsetStr; // 服务器设置的字符集
            // Decodes with the charset taken from the response headers; if that charset is
            // unsupported, the platform default is used instead.
            charsetStr = e.c.a.z.d.x0(response.b);
            result = new String(response.a, charsetStr);
        } catch (UnsupportedEncodingException e) {
            result = new String(response.a);
        }

        // the target type is the type argument given by the concrete subclass
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Object jsonObject;

        j<T> returnValue;
        try {
            jsonObject = new e.m.c.j().c(result, type);
            e.e.c.a_2.a_3 cache = e.c.a.z.d.w0(response);
            returnValue = new j(jsonObject, cache);
        } catch (JsonSyntaxException e) {
            VolleyError error = new VolleyError(e);
            returnValue = new j(error);
        }

        return returnValue;
    }
}
