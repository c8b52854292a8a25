// Stand-in for the TikTok OpenSDK API interface (TikTokOpenApi), not served.
// Only the member the app calls.
package com.bytedance.sdk.open.tiktok;

public interface TikTokOpenApi {
    boolean isAppInstalled();
}
