package app.pay.net;

import e.e.c.g;
import e.e.c.j;

import java.io.UnsupportedEncodingException;

/**
 * Returns the response body as text together with cache data built from the response.
 */
public abstract class StringRequest extends BaseRequest<String> {

    public StringRequest(int method, String url) {
        super(method, url);
    }


    @Override
    @SuppressWarnings("unchecked")
    public j<String> l(g response) {
        String result;

        try {
            String charsetStr; // 服务器设置的字符集
            // Falls back to the platform default charset when the header charset is not supported.
            charsetStr = e.c.a.z.d.x0(response.b);
            result = new String(response.a, charsetStr);
        } catch (UnsupportedEncodingException e) {
            result = new String(response.a);
        }


        return new j(result, e.c.a.z.d.w0(response));
    }
}
