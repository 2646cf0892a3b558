/*
 * An activity that onNativeCrashed starts after a native crash: it posts to its own looper, then
 * runs CrashHandler.submitException on a new thread so the logcat reads and uploads stay off the
 * main thread, and finishes when that call returns.
 */
package com.taltevel.helper.exception;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class CrashHandlerProxy extends Activity {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 新线程去完成Crash的信息收集和上报。
				new Thread(new Runnable() {
					@Override
					public void run() {
						CrashHandler.getInstance().submitException(getApplicationContext());
						finish();
					}
				}).start();
			}
		});
	}
}
