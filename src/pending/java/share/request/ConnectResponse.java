/*
 * Connect response built from a bundle through readFromBundle; it adds no fields, and isValid
 * always returns true.
 */
package share.request;

import android.os.Bundle;

import share.base.BaseResponse;

public class ConnectResponse extends BaseResponse {
  public ConnectResponse() {
  }

  public ConnectResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
