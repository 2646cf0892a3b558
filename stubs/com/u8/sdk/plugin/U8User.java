/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. Sign-in: login answers the SDK listener's onAuthResult with a
 * token for the stand-in account; logout answers onLogout; role data is logged (tag U8User).
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.UToken;

import java.util.Arrays;
import java.util.List;

public class U8User {
    private static final U8User INSTANCE = new U8User();
    private static final List<String> SUPPORTED = Arrays.asList("login", "logout", "exit", "submitExtraData");
    /** The stand-in account that sign-in answers with. */
    public static int accountId = 100001;

    public static U8User getInstance() {
        return INSTANCE;
    }

    public boolean isSupport(String method) {
        return SUPPORTED.contains(method);
    }

    public void login() {
        Log.d("U8User", "login");
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getListener().onAuthResult(new UToken(true, accountId, "u8-" + accountId + "-" + System.nanoTime()));
            }
        });
    }

    public void logout() {
        Log.d("U8User", "logout");
        U8SDK.getInstance().getListener().onLogout();
    }

    public void exit() {
        Log.d("U8User", "exit");
    }

    public void submitExtraData(UserExtraData data) {
        Log.d("U8User", "submitExtraData " + data);
    }
}
