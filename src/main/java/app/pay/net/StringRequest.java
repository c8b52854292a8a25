/*
 * Base Volley request whose parsed result is the response body as text, decoded with the charset
 * named in the response headers.
 */
package app.pay.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public abstract class StringRequest extends BaseRequest<String> {

    public StringRequest(int method, String url) {
        super(method, url);
    }


    @Override
    @SuppressWarnings("unchecked")
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;

        try {
            String charsetStr; // 服务器设置的字符集
            charsetStr = HttpHeaderParser.parseCharset(response.headers);
            result = new String(response.data, charsetStr);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset falls back to the platform default. Nothing here can fail to
            // parse, so every response becomes a success result carrying its cache headers.
            result = new String(response.data);
        }


        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }
}
