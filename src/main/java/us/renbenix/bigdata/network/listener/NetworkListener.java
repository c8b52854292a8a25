/*
 * Callback contract that receives either a response body on success or an integer code with an
 * error message.
 */
package us.renbenix.bigdata.network.listener;

public interface NetworkListener {
    void onSuccess(String responseBody);

    void onError(int code, String error);
}
