/*
 * BaseApplication subclass whose overrides each only call the superclass. It gives OKApplication a
 * concrete object to attach, configure and create by hand.
 */
package com.taltevel.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.expand.hook.ApplicationHook;

public class OtherApplication extends BaseApplication{
	@Override
	public void addApplicationCreate(ApplicationHook.ApplicationCreateHook callback) {
		super.addApplicationCreate(callback);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// attachBaseContext is protected, and OKApplication can call it only because both classes
		// share this package.
		super.attachBaseContext(base);
	}

	@Override
	public void notifyApplicationCreate(Application application) {
		super.notifyApplicationCreate(application);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// Runs BaseApplication's create step when OKApplication's proxy create forwards to it.
		super.onCreate();
	}

	@Override
	public void removeApplicationCreate(ApplicationHook.ApplicationCreateHook callback) {
		super.removeApplicationCreate(callback);
	}
	
}
