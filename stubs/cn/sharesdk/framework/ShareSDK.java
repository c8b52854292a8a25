// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), not served. Only the member the app calls.
package cn.sharesdk.framework;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
