/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. Holds the game's listener, logs the activity callbacks it is
 * handed (tag U8SDK) and runs work on the main thread.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class U8SDK {
    private static final U8SDK INSTANCE = new U8SDK();
    private IU8SDKListener listener;

    public static U8SDK getInstance() {
        return INSTANCE;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public IU8SDKListener getListener() {
        return listener;
    }

    public void init(Activity activity) {
        Log.d("U8SDK", "init");
        listener.onResult(1, "init success");
    }

    public void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void onCreate() {
        Log.d("U8SDK", "onCreate");
    }

    public void onStart() {
        Log.d("U8SDK", "onStart");
    }

    public void onRestart() {
        Log.d("U8SDK", "onRestart");
    }

    public void onResume() {
        Log.d("U8SDK", "onResume");
    }

    public void onPause() {
        Log.d("U8SDK", "onPause");
    }

    public void onStop() {
        Log.d("U8SDK", "onStop");
    }

    public void onDestroy() {
        Log.d("U8SDK", "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d("U8SDK", "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("U8SDK", "onActivityResult " + requestCode + " " + resultCode);
    }
}
