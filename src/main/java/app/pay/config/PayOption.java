/*
 * An immutable pair; both fields are fixed at construction and may be null.
 */
package app.pay.config;

/**
 * One key/value parameter handed to a channel's launch.
 */
public class PayOption {
    public final String key;
    public final String value;

    public PayOption(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
