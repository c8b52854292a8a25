/*
 * Link response built from a bundle through readFromBundle; it adds no fields, and isValid always
 * returns true.
 */
package share.message;

import android.os.Bundle;

import share.base.BaseResponse;

public class LinkResponse extends BaseResponse {
  public LinkResponse() {
  }

  public LinkResponse(Bundle bundle) {
    readFromBundle(bundle);
  }

  @Override
  public boolean isValid() {
    return true;
  }
}
