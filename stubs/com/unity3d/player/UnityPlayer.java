/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer): Unity is the host engine and is
 * not rebuilt. It keeps the game's current activity and logs each message Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs here; Unity's own UnitySendMessage hands the message to the engine, which calls
     * the named method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
