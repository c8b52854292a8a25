package share.request;

import android.os.Bundle;

import share.base.BaseResponse;

/**
 * Status response built from a bundle through readFromBundle; it adds no fields, and isValid
 * always returns true.
 */
public class StatusResponse extends BaseResponse {
  public StatusResponse() {
  }

  public StatusResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
