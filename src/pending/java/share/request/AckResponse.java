/*
 * Acknowledgement response read from a bundle via readFromBundle; isValid always returns true.
 */
package share.request;

import android.os.Bundle;

import share.base.BaseResponse;

public class AckResponse extends BaseResponse {
  public AckResponse() {
  }

  public AckResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
