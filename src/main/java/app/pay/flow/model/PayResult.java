package app.pay.flow.model;

/**
 * The outcome of a purchase: a status code and a message.
 */
public class PayResult {
    private final int status;
    private final String message;
    /** The order this result belongs to (set by the pay flow's listeners). */
    public String orderId;

    public PayResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
