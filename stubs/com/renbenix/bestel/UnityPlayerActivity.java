// Stand-in for the maker's Unity activity (com.renbenix.bestel.UnityPlayerActivity, shipped with the engine,
// not served): only the static message call the app makes, handed on to the Unity player stand-in.
package com.renbenix.bestel;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
