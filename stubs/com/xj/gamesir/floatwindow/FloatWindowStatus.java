/*
 * Stand-in for the GameSir pad SDK's floating status window (com.xj.gamesir.floatwindow.FloatWindowStatus):
 * the pad is a device and no window is drawn. It keeps the pad's name, BLE state, status line and button
 * label, and update() logs what the window would show.
 */
package com.xj.gamesir.floatwindow;

import android.util.Log;

public class FloatWindowStatus {
    public static String bleName;
    public static boolean bleConnected;
    private static String status;
    private static String button;

    public static void showStatus(String text) {
        status = text;
        Log.i("FloatWindowStatus", "status: " + text);
    }

    public static void setStatus(String label) {
        button = label;
    }

    public static void update() {
        Log.i("FloatWindowStatus", "update: [" + button + "] " + status);
    }
}
