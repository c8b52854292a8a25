/*
 * Turns share-typed Bundles into request or response objects and hands them to the listener. Type
 * 3 is delivered only if the rebuilt request is valid, type 4 always, and any other type returns
 * false.
 */
package share;

import android.os.Bundle;

import vendor.openapi.sdk.core.common.handler.OpenResponseListener;
import vendor.openapi.sdk.core.common.handler.RequestHandler;

public class ShareRequestHandler implements RequestHandler {
    @Override
    public boolean handleRequest(int type, Bundle param, OpenResponseListener listener) {
        if (type == 3) {
            ShareRequest req = new ShareRequest(param);
            if (req.isValid()) {
                listener.onReq(req);
                return true;
            }
        } else if (type == 4) {
            ShareResponse resp = new ShareResponse(param);
            listener.onResp(resp);
            return true;
        }
        return false;
    }
}
