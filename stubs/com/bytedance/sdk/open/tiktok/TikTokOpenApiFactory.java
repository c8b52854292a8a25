// Stand-in for the TikTok OpenSDK factory (com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory), a sign-in/share
// SDK that is not served. Only the members the app calls; TikTok is never reported installed, so no sign-in or
// share through it starts.
package com.bytedance.sdk.open.tiktok;

import android.content.Context;

public final class TikTokOpenApiFactory {
    private TikTokOpenApiFactory() {
    }

    public static boolean init(TikTokOpenConfig config) {
        return config != null;
    }

    public static TikTokOpenApi create(Context context) {
        return () -> false;
    }
}
