// Stand-in for the Unity scene object "AIPreviewPlanController" and the engine's side of a preview (Unity and its
// renderer are not rebuilt). The engine would play the plan and draw its frames into the app's preview; here it
// only reports, through the bridge's callbacks as the native library calls them, that the preview has started
// (after PreviewStartMoviePlan), or that the plan was updated and a frame drawn (after PreviewUpdate).
package com.unity3d.player;

import java.lang.reflect.Method;

final class PreviewScene {
    private static final int PREVIEW_PLAN = 3;
    private static final int PREVIEW_STARTED = 950;
    private static final int PREVIEW_UPDATED = 955;

    private PreviewScene() {
    }

    static void receive(String method) {
        if ("PreviewStartMoviePlan".equals(method)) {
            new Thread(() -> report("dgBestelUnityBridge_PreviewPreviewStarted", PREVIEW_STARTED), "UnityPreview").start();
        } else if ("PreviewUpdate".equals(method)) {
            new Thread(() -> {
                report("dgBestelUnityBridge_PreviewPreviewUpdated", PREVIEW_UPDATED);
                report("dgBestelUnityBridge_Blit");
            }, "UnityPreview").start();
        }
    }

    private static void report(String name, int... type) {
        try {
            Class<?> bridgeClass = Class.forName("com.renbenix.bestel.bridge.BestelUnityBridge");
            Object bridge = bridgeClass.getField("INSTANCE").get(null);
            Method method = type.length == 0 ? bridgeClass.getDeclaredMethod(name, int.class)
                    : bridgeClass.getDeclaredMethod(name, int.class, int.class);
            method.setAccessible(true);
            if (type.length == 0) method.invoke(bridge, PREVIEW_PLAN);
            else method.invoke(bridge, type[0], PREVIEW_PLAN);
        } catch (Exception e) {
            throw new IllegalStateException("preview scene", e);
        }
    }
}
