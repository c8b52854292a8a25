// Stand-in for the TikTok OpenSDK configuration (com.bytedance.sdk.open.tiktok.TikTokOpenConfig), not served.
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
