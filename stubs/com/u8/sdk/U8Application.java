/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. The proxy Application: reads the listener class named by the meta-data
 * U8_APPLICATION_LISTENER and forwards attachBaseContext, onCreate, onConfigurationChanged and
 * onTerminate to it, as the channel host does.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class U8Application extends Application {
    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String name = SDKTools.getMetaData(base, "U8_APPLICATION_LISTENER");
        try {
            listener = (IApplicationListener) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("U8_APPLICATION_LISTENER " + name, e);
        }
        listener.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listener.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        listener.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        listener.onProxyTerminate();
    }
}
