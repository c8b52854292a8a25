/*
 * Holds the context and client configuration used to launch shares, plus the RequestHandler list
 * that AuthorizeHandler.handleIntent tries for incoming share intents. Construction registers one
 * ShareRequestHandler.
 */
package share;

import android.content.Context;

import vendor.openapi.sdk.core.common.handler.RequestHandler;
import vendor.openapi.sdk.core.context.impl.OpenConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareDispatcher {
    public List<RequestHandler> handlers = new ArrayList<>();
    public OpenConfig config;
    public Context context;

    public ShareDispatcher(Context context, OpenConfig config) {
        this.context = context;
        this.config = config;

        ShareRequestHandler shareHandler = new ShareRequestHandler();
        handlers.add(shareHandler);
    }
}
