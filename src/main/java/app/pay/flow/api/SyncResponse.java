/*
 * Has no setters; if the answer has no status field, status stays 0 and isSuccess is false.
 */
package app.pay.flow.api;

/**
 * The pay server's answer {status, message}: status 200 is success.
 */
public class SyncResponse {
    private int status;
    private String message;

    public boolean isSuccess() {
        return status == 200;
    }

    public String getMessage() {
        return message;
    }
}
