/*
 * Has no setters. toString joins status and message with a space, so 200 and ok give "200 ok".
 */
package app.pay.flow.api;

/**
 * The pay server's answer to a receipt check {status, message}: status 200 is a valid purchase.
 */
public class VerifyResponse {
    private int status;
    private String message;

    public boolean isSuccess() {
        return status == 200;
    }

    @Override
    public String toString() {
        return status + " " + message;
    }
}
