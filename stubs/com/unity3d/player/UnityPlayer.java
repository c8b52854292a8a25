// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer, from Unity's classes.jar, not served).
// The engine is not rebuilt: the view shows nothing, the lifecycle calls do nothing, and a message sent to
// a scene object is kept in a list (the engine that would receive it is absent); ExportStart also runs
// the export scene's stand-in (ExportScene), and the preview's messages its stand-in (PreviewScene).
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The messages sent to the engine: object name, method name, argument. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        if ("AIExportPlanController".equals(gameObject) && "ExportStart".equals(method)) ExportScene.start(message);
        if ("AIPreviewPlanController".equals(gameObject)) PreviewScene.receive(method);
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void lowMemory() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
