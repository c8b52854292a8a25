/*
 * A mutable result passed to PaymentListener callbacks. The pay flow creates it with a status and
 * message, then adds the channel with setPayway and, where reported, the token, raw result and
 * extra detail. subscribeId and hmsProductId have getters but no setters, so they stay null.
 */
package app.pay.flow.model;

import app.pay.flow.PaymentManager;

/**
 * The outcome of a purchase: a status code and a message, with what the pay channel reported
 * (result code, channel, purchase token, raw result, extra detail).
 */
public class PayResult {
    private int status;
    private String message;
    private int resultCode;
    private PaymentManager.PayWay payway;
    private String token;
    private String subscribeId;
    private String hmsProductId;
    private String sourceResult;
    private String ext;
    /** The order this result belongs to (set by the pay flow's listeners). */
    public String orderId;

    /**
     * PaymentManager fills status with -1 for its own errors, or with the server's status when the
     * order was refused.
     */
    public PayResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * A result built from a message alone gets status 0.
     */
    public PayResult(String message) {
        this(0, message);
    }

    /**
     * A static factory with the same effect as PayResult(message): it returns a new result with
     * status 0 on every call.
     */
    public static PayResult obtain(String message) {
        return new PayResult(message);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public PaymentManager.PayWay getPayway() {
        return payway;
    }

    public void setPayway(PaymentManager.PayWay payway) {
        this.payway = payway;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    public String getHmsProductId() {
        return hmsProductId;
    }

    public String getSourceResult() {
        return sourceResult;
    }

    public void setSourceResult(String sourceResult) {
        this.sourceResult = sourceResult;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
