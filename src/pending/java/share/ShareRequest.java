/*
 * Models a share request and converts it to and from the flat Bundle format that the share intents
 * carry. toBundle writes the base fields under _aweme_open_sdk_params_ keys, plus the media
 * object's class name and serialized fields. The Bundle constructor reverses this, rebuilding the
 * media object by reflection from that class name. isValid gates both directions: shareToAweme
 * checks it before sending, and ShareRequestHandler before delivering.
 */
package share;

import android.os.Bundle;
import android.util.Log;

import vendor.openapi.sdk.core.app.api.base.BaseRequest;
import vendor.openapi.sdk.core.app.api.base.MediaContent;
import vendor.openapi.sdk.core.app.api.base.MediaObject;

public class ShareRequest extends BaseRequest
{
    /**
     * Stored under _aweme_open_sdk_params_target_scene, and read back as 0 when absent.
     */
    public int targetScene = 0;
    public MediaContent mediaContent;

    public ShareRequest() {
        super();
    }

    public boolean isValid() {
        if (mediaContent == null) {
            Log.e("Aweme.OpenSDK.Share","checkArgs fail ,mediaContent is null");
            return false;
        }
        // A request rebuilt from a bundle with a missing or unknown identifier has a null
        // mediaObject and is rejected here.
        if (mediaContent.mediaObject == null) {
            Log.e("Aweme.OpenSDK.Share","checkArgs fail ,mediaObject is null");
            return false;
        }
        return mediaContent.mediaObject.checkArgs();
    }

    public void toBundle(Bundle bundle) {
        // Type 3 marks a share request; handleIntent and ShareRequestHandler route on this value.
        bundle.putInt("_aweme_open_sdk_params_type", 3);
        bundle.putBundle("_aweme_open_sdk_params_extra", extra);
        bundle.putString("_aweme_open_sdk_params_caller_local_entry", localEntry);
        bundle.putString("_aweme_open_sdk_params_client_key", clientKey);
        bundle.putString("_aweme_open_sdk_params_caller_sdk_version", callerSdkVersion);
        bundle.putString("_aweme_open_sdk_params_caller_package", callerPackage);
        bundle.putString("_aweme_open_sdk_params_state", state);

        {
            Bundle _bundle = new Bundle();
            // mediaContent must not be null here; shareToAweme ensures this through isValid. The
            // media fields are merged flat with putAll, so they sit beside the params keys and
            // overwrite any with the same name.
            if (mediaContent.mediaObject != null) {
                _bundle.putString("_dyobject_identifier_", mediaContent.mediaObject.getClass().getName());
                mediaContent.mediaObject.serialize(_bundle);
            }
            bundle.putAll(_bundle);
        }
        bundle.putInt("_aweme_open_sdk_params_target_scene", targetScene);

    }

    public ShareRequest(Bundle params) {
        super();

        callerPackage = params.getString("_aweme_open_sdk_params_caller_package");
        callerSdkVersion = params.getString("_aweme_open_sdk_params_caller_sdk_version");
        extra = params.getBundle("_aweme_open_sdk_params_extra");
        localEntry = params.getString("_aweme_open_sdk_params_caller_local_entry");
        state = params.getString("_aweme_open_sdk_params_state");
        clientKey = params.getString("_aweme_open_sdk_params_client_key");

        targetScene = params.getInt("_aweme_open_sdk_params_target_scene", 0);

        MediaContent mc = new MediaContent();
        {
            MediaObject object = null;
            String ident = params.getString("_dyobject_identifier_");
            if (ident != null && ident.length() > 0) {
                try {
                    // The class is loaded uninitialized and must be a MediaObject subclass with a
                    // public no-argument constructor. A failure in forName, asSubclass or
                    // newInstance is logged and leaves mediaObject null, while one in unserialize
                    // leaves a partly filled object.
                    Class<? extends MediaObject> clazz = Class.forName(ident, false, ShareRequest.class.getClassLoader())
                            .asSubclass(MediaObject.class);
                    object = clazz.newInstance();
                    mc.mediaObject = object;
                    object.unserialize(params);
                } catch (Exception e) {
                    Log.e("AWEME.SDK.DYMediaContent", "get media object from bundle failed: unknown ident " + ident + ", ex = " + e.getMessage());
                }
            }
            // mediaContent is never null after this constructor, so isValid can then fail only on
            // the media object or its checkArgs.
            mediaContent = mc;
        }

    }
}
