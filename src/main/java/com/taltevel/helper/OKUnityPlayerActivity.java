/*
 * NativeActivity subclass that hands every overridden lifecycle, activity-result and
 * permission-result callback to the PluginInterface singleton after the superclass has handled it.
 */
package com.taltevel.helper;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevel.helper.utils.Logger;

public class OKUnityPlayerActivity extends NativeActivity {

	/**
	 * Obtained when the field is initialised; it is the same instance used by the other hosting
	 * activity classes.
	 */
	PluginInterface mPluginInterface = PluginInterface.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding after super keeps the native activity's own handling ahead of the plugin's.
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
		Logger.d("OKUnityPlayerActivity onCreate !");
		// Creation reaches the plugin only after the native activity has set itself up.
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
