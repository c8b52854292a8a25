/*
 * Result response built from a bundle through readFromBundle; it adds no fields, and isValid
 * always returns true.
 */
package share.request;

import android.os.Bundle;

import share.base.BaseResponse;

public class ResultResponse extends BaseResponse {
  public ResultResponse() {
  }

  public ResultResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
