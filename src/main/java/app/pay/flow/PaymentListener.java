/*
 * Callbacks for a payment's lifecycle. Failure, cancel and success carry a PayResult; start and
 * finish carry nothing.
 */
package app.pay.flow;

import app.pay.flow.model.PayResult;

public interface PaymentListener {

    void onFailure(PayResult resut);

    void onStart();

    void onCancel(PayResult result);

    void onSuccess(PayResult result);

    void onFinish();
}
