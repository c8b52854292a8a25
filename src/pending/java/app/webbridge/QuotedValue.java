package app.webbridge;

public class QuotedValue implements BridgeCallback {
    public String value = "";

    /**
     * Always replaces the empty default with val, even when val is null.
     */
    public QuotedValue(String val, ConstructorTag unused) {
        value = val;
    }

    public String toQuotedString() {
        return e.e.b.a.a_2.B(e.e.b.a.a_2.L("'"), this.value, "'");
    }
}
