/*
 * Base Volley request that decodes the response body with Gson into the type argument supplied by
 * a concrete subclass. The body is read in the charset named by the response headers. A JSON
 * syntax error becomes a Volley error response rather than an exception.
 */
package app.pay.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonRequest<T> extends BaseRequest<T> {

    public JsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String result;

        try {
            String charsetStr; // 服务器设置的字符集
            charsetStr = HttpHeaderParser.parseCharset(response.headers);
            result = new String(response.data, charsetStr);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            result = new String(response.data);
        }

        // the target type is the type argument given by the concrete subclass
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T jsonObject;

        Response<T> returnValue;
        try {
            jsonObject = new Gson().fromJson(result, type);
            returnValue = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            VolleyError error = new VolleyError(e);
            returnValue = Response.error(error);
        }

        return returnValue;
    }
}
