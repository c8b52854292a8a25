/*
 * Callback that receives a non-null response object through onRespResult.
 */
package share.callback;

import androidx.annotation.NonNull;

import share.base.BaseResponse;

public interface ResultListener {
  void onRespResult(@NonNull BaseResponse baseResponse);
}
