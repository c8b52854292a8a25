/*
 * Volley HurlStack whose connections use the SSL socket factory from HttpRequest.getSocketFactory.
 * If getting the factory throws, null is passed and HurlStack keeps the connection's default
 * factory.
 */
package app.pay.net;

import javax.net.ssl.SSLSocketFactory;

import us.renbenix.common.network.HttpRequest;

public class SecureRequest extends com.android.volley.toolbox.HurlStack {
    public SecureRequest() throws HttpRequest.HttpRequestException {
        super(null, sslSocketFactory());
    }

    private static SSLSocketFactory sslSocketFactory() {
        try {
            return HttpRequest.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
