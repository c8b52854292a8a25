// Stands in for the maker's network SDK class us.renbenix.common.network.HttpRequest (not served):
// only what the pay requests call, the socket factory of the platform's default TLS context.
package us.renbenix.common.network;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {

    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(Exception cause) {
            super(cause);
        }
    }

    public static SSLSocketFactory getSocketFactory() throws HttpRequestException {
        try {
            return SSLContext.getDefault().getSocketFactory();
        } catch (Exception e) {
            throw new HttpRequestException(e);
        }
    }
}
