/*
 * Application-side listener that passes the proxied attach, configuration-change and create
 * callbacks on to an OtherApplication, which it builds during attach; terminate does nothing.
 */
package com.taltevel.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.IApplicationListener;

public class OKApplication extends Application implements IApplicationListener {

	private OtherApplication otherApp;
	
	@Override
	public void onProxyAttachBaseContext(Context base) {
		// The delegate is created only here, so the configuration and create callbacks depend on
		// attach having run first.
		otherApp = new OtherApplication();
		otherApp.attachBaseContext(base);
		
	}
	
	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {
        otherApp.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onProxyCreate() {
		otherApp.onCreate();
		
	}
	
	@Override
	public void onProxyTerminate() {
		
	}

	
	
}
