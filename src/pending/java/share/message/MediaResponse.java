/*
 * Media response built from a bundle through readFromBundle; it adds no fields, and isValid always
 * returns true.
 */
package share.message;

import android.os.Bundle;

import share.base.BaseResponse;

public class MediaResponse extends BaseResponse {
  public MediaResponse() {
  }

  public MediaResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
