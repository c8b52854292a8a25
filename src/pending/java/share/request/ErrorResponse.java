/*
 * Error response built from a bundle through readFromBundle; it adds no fields, and isValid always
 * returns true.
 */
package share.request;

import android.os.Bundle;

import share.base.BaseResponse;

public class ErrorResponse extends BaseResponse {
  public ErrorResponse() {
  }

  public ErrorResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
