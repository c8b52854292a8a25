/*
 * Base for responses decoded from a bundle. readFromBundle fills the error code, error message and
 * session id, and each subclass decides its own validity.
 */
package share.base;

import android.os.Bundle;

import common.util.CoroutineUtilsKt;

public abstract class BaseResponse {
  public int errorCode;
  public String errorMsg;
  public String sessionId;

  public abstract boolean isValid();

  public void readFromBundle(Bundle bundle) {
    // The error code stays 1 when the bundle is null, lacks the key, or getInt throws; the
    // exception is swallowed and not rethrown.
    int n = 1;
    if (bundle != null) {
      try {
        n = bundle.getInt("kwai_bundle_error_code", 1);
      } catch (Exception e) {
        e.getMessage();
      }
    }
    this.errorCode = n;
    this.errorMsg = CoroutineUtilsKt.getBundleString(bundle, "kwai_bundle_error_msg");
    // the transaction is read but not kept
    CoroutineUtilsKt.getBundleString(bundle, "kwai_bundle_transaction");
    this.sessionId = CoroutineUtilsKt.getBundleString(bundle, "kwai_bundle_session_id");
  }
}
