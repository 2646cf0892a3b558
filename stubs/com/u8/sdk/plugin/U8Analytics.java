/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. Analytics: logs the logout it is told of.
 */
package com.u8.sdk.plugin;

import android.util.Log;

public class U8Analytics {
    private static final U8Analytics INSTANCE = new U8Analytics();

    public static U8Analytics getInstance() {
        return INSTANCE;
    }

    public void logout() {
        Log.d("U8Analytics", "logout");
    }
}
