/*
 * Caller-facing payment callback, and each method receives a PayOutcome with the status and
 * message.
 */
package app.pay

interface PayResultListener {

    fun onSuccess(result: PayOutcome)

    fun onFailure(result: PayOutcome)

    fun onCancel(result: PayOutcome)

}
