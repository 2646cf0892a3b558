/*
 * Plain activity that relays its lifecycle callbacks, activity results and permission results to
 * the shared PluginInterface singleton, calling the superclass first in each override.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.helper.utils.Logger;

public class OKUnityActivity extends Activity {

	/**
	 * Every hosting activity gets the same singleton, so plugin and platform state is shared
	 * rather than kept per activity.
	 */
	PluginInterface mPluginInterface = PluginInterface.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the plugin only after the framework has handled them.
		mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("OKUnityActivity onCreate !");
		// Passing this activity lets PluginInterface and the platform state act on it from
		// creation onward.
		mPluginInterface.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPluginInterface.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPluginInterface.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPluginInterface.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mPluginInterface.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPluginInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPluginInterface.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPluginInterface.onStop(this);
	}

}
