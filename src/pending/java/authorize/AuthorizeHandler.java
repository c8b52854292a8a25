/*
 * Routes the host app's authorization and share calls to the installed aweme package. It falls
 * back to an in-app web page when that package is missing, its signature does not match, or it
 * declares too low an SDK level. Outgoing calls pack request fields into a Bundle, add the
 * caller's client key, package and entry activity, and start an explicit Intent. isAwemeSupported
 * gates sharing at level 2 and native authorization at level 1. handleIntent reads the type extras
 * of an incoming Intent: types 3 and 4 go to the ShareDispatcher's handlers, and all other types
 * go to the OpenContextImpl.
 */
package authorize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.account.open.aweme.impl.TTWebAuthorizeActivity;

import vendor.common.android.util.DensityUtils;
import vendor.openapi.sdk.core.app.api.handler.ApiHandler;
import share.ShareDispatcher;
import share.ShareRequest;
import vendor.openapi.sdk.core.common.handler.OpenResponseListener;
import vendor.openapi.sdk.core.common.handler.RequestHandler;
import vendor.openapi.sdk.core.common.model.AuthRequest;
import vendor.openapi.sdk.core.common.model.AuthRequestInfo;
import vendor.openapi.sdk.core.common.model.AuthResponse;
import vendor.openapi.sdk.core.context.api.OpenContext;
import vendor.openapi.sdk.core.context.impl.OpenContextImpl;

import java.util.List;

public class AuthorizeHandler implements ApiHandler {

    /**
     * Must be an OpenContextImpl at run time, because the methods that use it cast it. Its
     * context, config and getActivityName supply the caller package, client key and activity
     * names.
     */
    public OpenContext host;
    /**
     * Supplies the context and client key for outgoing shares, plus the handler list that
     * handleIntent walks for incoming share types.
     */
    public ShareDispatcher shareDispatcher;

    public AuthorizeHandler(Context context, OpenContext host, ShareDispatcher shareDispatcher) {
        this.host = host;
        this.shareDispatcher = shareDispatcher;
    }

    @Override
    public boolean shareToAweme(ShareRequest req) {
        OpenContextImpl ctx = (OpenContextImpl) host;
        // shareToAweme launches only when all of these hold: the target package is installed and
        // declares SDK level 2 or higher, the dispatcher has a context, and the request passes
        // isValid. Otherwise it returns false without starting anything.
        if (!DensityUtils.isAppInstalled(ctx.context, "com.ss.android.ugc.aweme") || !isAwemeSupported(2)) {
            return false;
        }

        ShareDispatcher dispatcher = shareDispatcher;
        if (TextUtils.isEmpty("com.ss.android.ugc.aweme") || dispatcher.context == null) {
            return false;
        }

        if (!req.isValid()) {
            return false;
        }

        Bundle bundle = new Bundle();
        // toBundle writes type 3, the request fields and the serialized media object. The puts
        // below then overwrite its client key, caller package and SDK version with the
        // dispatcher's own values.
        req.toBundle(bundle);

        bundle.putString("_aweme_open_sdk_params_client_key", dispatcher.config.clientKey);
        bundle.putString("_aweme_open_sdk_params_caller_package", dispatcher.context.getPackageName());
        bundle.putString("_aweme_open_sdk_params_caller_sdk_version", "1");
        // With no local entry on the request, the default entry is the caller package plus
        // .bdopen.BdEntryActivity. For example, com.example.app becomes
        // com.example.app.bdopen.BdEntryActivity, which replaces the null that toBundle wrote.
        if (TextUtils.isEmpty(req.localEntry)) {
            bundle.putString("_aweme_open_sdk_params_caller_local_entry", dispatcher.context.getPackageName() + ".bdopen.BdEntryActivity");
        }

        Intent intent = new Intent();
        // An explicit component means only that package's share activity can receive these extras.
        intent.setComponent(new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity"));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean ret = true;

        // A launch error such as ActivityNotFoundException or SecurityException is reported as
        // false instead of being thrown to the caller.
        try {
            dispatcher.context.startActivity(intent);
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean handleIntent(Intent intent, OpenResponseListener listener) {
        // A missing listener gives false with no callback. A null intent or null extras call
        // onErrorIntent before returning false.
        if (listener == null) {
            return false;
        }
        if (intent == null) {
            listener.onErrorIntent(intent);
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            listener.onErrorIntent(intent);
            return false;
        }

        boolean ret = false;
        int type = 0;
        // The share-specific type is read only when _bytedance_params_type is 0 or absent, since
        // getInt defaults to 0. A nonzero value leaves type 0 and goes to the default branch.
        // Example: extras holding only _aweme_open_sdk_params_type=3 give type 3 and reach the
        // share handlers.
        if (extras.getInt("_bytedance_params_type") == 0) {
            type = extras.getInt("_aweme_open_sdk_params_type");
        }

        switch (type) {
            case 1:
            // Types 1 and 2 take the same host dispatch as the default branch.
            case 2: {
                ret = ((OpenContextImpl) host).dispatchIntent(intent, listener);
            }
            break;
            case 3:
            case 4: {
                Bundle shareExtras = intent.getExtras();
                if (shareExtras != null) {
                    int shareType = shareExtras.getInt("_aweme_open_sdk_params_type");
                    // Handlers are tried in list order and the first one returning true wins. With
                    // only the default ShareRequestHandler registered, type 3 succeeds only for a
                    // valid request, and type 4 always succeeds.
                    for (RequestHandler handler : shareDispatcher.handlers) {
                        if (handler.handleRequest(shareType, shareExtras, listener)) {
                            ret = true;
                            break;
                        }
                    }
                    // No handler accepted the intent, for example a type 3 request whose media
                    // object could not be rebuilt, so the listener gets an error callback.
                    if (!ret) {
                        listener.onErrorIntent(intent);
                    }
                } else {
                    listener.onErrorIntent(intent);
                }
            }
            break;
            default: {
                ret = ((OpenContextImpl) host).dispatchIntent(intent, listener);
            }
            break;
        }

        return ret;
    }

    /**
     * 唤起aweme授权，不可用时使用网页授权
     * @param request 授权请求参数
     * @return true唤起成功，false唤起失败。
     */
    @Override
    public boolean startAwemeAuthorize(AuthRequest request) {
        // The native path is tried first. Any failure there (unsupported level, signature
        // mismatch, launch exception) falls through to the web activity below, so false means both
        // paths failed or the host has no context.
        OpenContextImpl ctx = (OpenContextImpl) host;
        if (isAwemeSupported(1)) {
            Context context = ctx.context;
            List<String> signatures;
            // 校验已安装aweme的签名
            boolean signatureMatched = !TextUtils.isEmpty("com.ss.android.ugc.aweme")
                    && !TextUtils.isEmpty("aea615ab910015038f73c47e45d21466")
                    && context != null
                    && (signatures = DensityUtils.getSignatureMd5s(context, "com.ss.android.ugc.aweme")) != null
                    && signatures.contains("aea615ab910015038f73c47e45d21466");
            // A native launch needs the MD5 of one of the installed package's signing certificates
            // to equal the expected digest. A null list from getSignatureMd5s counts as no match.
            if (signatureMatched && !TextUtils.isEmpty("com.ss.android.ugc.aweme") && ctx.context != null) {
                DensityUtils.checkNotNull(request);
                Bundle bundle = new Bundle();
                // fillBundle copies the request fields first; the client key, caller package and
                // caller version are then added on top.
                request.fillBundle(bundle);
                bundle.putString("_bytedance_params_client_key", ctx.config.clientKey);
                bundle.putString("_bytedance_params_type_caller_package", ctx.context.getPackageName());
                bundle.putString("__bytedance_base_caller_version", "1");
                // When callerLocalEntry is empty, the default entry is built with getActivityName
                // from the caller package and bdopen.BdEntryActivity. Otherwise this put is
                // skipped.
                if (TextUtils.isEmpty(request.callerLocalEntry)) {
                    bundle.putString("_bytedance_params_from_entry",
                            ctx.getActivityName(ctx.context.getPackageName(), "bdopen.BdEntryActivity"));
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.ss.android.ugc.aweme",
                        ctx.getActivityName("com.ss.android.ugc.aweme", "openauthorize.AwemeAuthorizedActivity")));
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A thrown launch error skips the return and drops to the web authorization below.
                try {
                    ctx.context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
            }
        }

        // Web fallback: it sends the same fields except the entry key to TTWebAuthorizeActivity,
        // which lives inside the caller's own package.
        if (ctx.context != null) {
            DensityUtils.checkNotNull(request);
            Bundle bundle = new Bundle();
            request.fillBundle(bundle);
            bundle.putString("_bytedance_params_client_key", ctx.config.clientKey);
            bundle.putString("_bytedance_params_type_caller_package", ctx.context.getPackageName());
            bundle.putString("__bytedance_base_caller_version", "1");
            Intent intent = new Intent(ctx.context, TTWebAuthorizeActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                ctx.context.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 将授权数据发回本应用的入口Activity
     * @param request 授权请求参数
     * @param info 本地授权参数
     * @return true唤起成功，false唤起失败。
     */
    @Override
    public boolean startBdAuthorize(AuthRequest request, AuthRequestInfo info) {
        OpenContextImpl ctx = (OpenContextImpl) host;
        boolean ret = false;
        // Requires a non-null info that passes validate and a host context. Once those checks
        // pass, request is read for callerLocalEntry and must not be null.
        if (info != null && ctx.context != null && info.validate()) {
            Bundle bundle = new Bundle();
            info.writeToBundle(bundle);
            String packageName = ctx.context.getPackageName();
            // A non-empty callerLocalEntry is used as the target class; otherwise the default
            // entry comes from getActivityName. The component package is always the caller's own,
            // so the data returns to this app.
            String entry = TextUtils.isEmpty(request.callerLocalEntry)
                    ? ctx.getActivityName(packageName, "bdopen.BdEntryActivity") : request.callerLocalEntry;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, entry));
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            try {
                ctx.context.startActivity(intent);
                ret = true;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * 判断aweme是否支持授权或分享
     * @param support_type 1: 授权, 2: 分享
     * @return true支持，false不支持。
     */
    public boolean isAwemeSupported(int support_type) {
        OpenContextImpl ctx = (OpenContextImpl) host;
        // Returns false at once when the host has no context or the target package is not
        // installed.
        if (ctx.context == null || TextUtils.isEmpty("com.ss.android.ugc.aweme") || !DensityUtils.isAppInstalled(ctx.context, "com.ss.android.ugc.aweme")) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ss.android.ugc.aweme",
                ctx.getActivityName("com.ss.android.ugc.aweme", "openauthorize.AwemeAuthorizedActivity")));
        // Resolves the target's authorize activity, which must exist and be exported for any level
        // to count.
        ActivityInfo info = intent.resolveActivityInfo(ctx.context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        int target_version;
        Context _context = ctx.context;
        if (_context == null || TextUtils.isEmpty("com.ss.android.ugc.aweme") || !DensityUtils.isAppInstalled(ctx.context, "com.ss.android.ugc.aweme")) {
            target_version = -1;
        }
        else {
            try {
                ComponentName componentName = new ComponentName("com.ss.android.ugc.aweme", ctx.getActivityName("com.ss.android.ugc.aweme", "openauthorize.AwemeAuthorizedActivity"));
                // The activity's meta-data integer BD_PLATFORM_SDK_VERSION is the level the target
                // declares. Missing meta-data, a missing activity or NameNotFoundException give
                // -1.
                ActivityInfo actInfo = ctx.context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
                Bundle bundle = actInfo != null ? actInfo.metaData : null;
                target_version = bundle != null ? bundle.getInt("BD_PLATFORM_SDK_VERSION", -1) : -1;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                target_version = -1;
            }
        }
        // Support means the declared level is at least support_type. Example: a target declaring 1
        // passes for authorization (1) but not for sharing (2), and -1 fails both.
        return info != null && info.exported &&
                ((target_version >= support_type));
    }

    /**
     *  获得自身的wap授权地址
     * @param resp 授权返回数据
     * @return url 授权
     */
    @Nullable
    @Override
    public String getWapAuthorizeUrl(AuthResponse resp) {
        // resp must not be null. The result is null when extras is null or lacks the key; a key
        // mapped to null yields the empty string default.
        if (resp.extras != null && resp.extras.containsKey("wap_authorize_url")) {
            return resp.extras.getString("wap_authorize_url", "");
        }
        return null;
    }
}
