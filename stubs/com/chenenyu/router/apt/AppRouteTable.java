// Stand-in for the route table the Router library's annotation processor (com.chenenyu.router)
// generates from the @Route annotations of the app's classes: route -> activity class name.
// Names, not class literals, so a route whose class is not compiled yet is simply not found.
package com.chenenyu.router.apt;

import java.util.Map;

public final class AppRouteTable {
    private AppRouteTable() {
    }

    public static void handle(Map<String, String> map) {
        map.put("salad://homePage", "com.dormelia.salad.home.HomeActivity");
        map.put("salad://album", "com.dormelia.salad.home.HomeActivity");
        map.put("salad://templateDetailPage", "com.dormelia.salad.home.detail.HomeDetailActivity");
        map.put("salad://webPage", "com.dormelia.salad.core.webview.WebViewActivity");
        map.put("salad://settingPage", "com.dormelia.salad.setting.SettingActivity");
        map.put("salad://vipPage", "com.dormelia.salad.account.SubscribeActivity");
    }
}
