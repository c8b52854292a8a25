/*
 * Declares an empty marker interface, implemented here by QuotedValue.
 */
package app.webbridge;

public interface BridgeCallback {
}
