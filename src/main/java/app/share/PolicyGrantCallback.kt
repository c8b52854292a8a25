/*
 * Sends CrashReporter a RuntimeException when the operation fails. The incoming throwable is not
 * forwarded, and completion does nothing.
 */
package app.share

import app.crash.CrashReporter
import com.mob.OperationCallback

class PolicyGrantCallback: OperationCallback<Void>() {
    override fun onComplete(aVoid: Void?) {

    }

    override fun onFailure(throwable: Throwable?) {
        CrashReporter.instance.reportException(RuntimeException("submitPolicyGrantResult -> false"))
    }
}
