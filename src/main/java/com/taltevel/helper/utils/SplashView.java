/*
 * View subclass whose only constructor hands the activity to View unchanged.
 */
package com.taltevel.helper.utils;

import android.app.Activity;
import android.view.View;

/**
 * 闪屏视图, 背景为assets/channel_splash.png
 */
public class SplashView extends View {
	public SplashView(Activity activity) {
		super(activity);
	}
}
