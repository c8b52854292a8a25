package app.pay.flow.api;

/**
 * The order sync sent to the pay server once the pay app answers.
 */
public class SyncRequest {

    /** Outcome of a WeChat Pay payment. */
    public enum SyncStatus { WXSUCCESS, WXFAIL }
}
