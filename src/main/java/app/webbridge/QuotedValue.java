/*
 * Holds a string and wraps it in single quotes, so abc renders as 'abc' and a null value as
 * 'null'.
 */
package app.webbridge;

public class QuotedValue implements BridgeCallback {
    public String value = "";

    public QuotedValue(String val, ConstructorTag unused) {
        value = val;
    }

    public String toQuotedString() {
        return "'" + this.value + "'";
    }
}
