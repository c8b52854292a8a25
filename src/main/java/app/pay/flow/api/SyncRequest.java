/*
 * A mutable holder that SyncTask reads through its getters to build the syncOrder form.
 */
package app.pay.flow.api;

/**
 * The order sync sent to the pay server once the pay app answers.
 */
public class SyncRequest {

    /** Outcome of a WeChat Pay payment. */
    public enum SyncStatus {
        /**
         * value gives the int form, 1 or 0, for setStatus, because SyncRequest stores and sends an
         * int rather than the enum.
         */
        WXSUCCESS(1), WXFAIL(0);

        public final int value;

        SyncStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Stays 0, the same value as WXFAIL, when setStatus is never called.
     */
    private int status;
    private String out_trade_no;
    private String receipt;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public int getStatus() {
        return status;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getReceipt() {
        return receipt;
    }
}
