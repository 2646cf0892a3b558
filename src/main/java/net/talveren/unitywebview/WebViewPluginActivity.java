/*
 * Full-screen, title-less activity that hosts a WebViewPluginTool configured from intent extras.
 * It reads the game object name, URL, script, margins and visibility, then initializes the web
 * view, loads the page, runs the script, applies the margins and sets visibility, in that order.
 * The back key closes the activity.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class WebViewPluginActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Get Intent info
		Intent intent = getIntent();
		final String gameObject = intent.getStringExtra("gameObject");
		final String url = intent.getStringExtra("url");
		final String js = intent.getStringExtra("js");
		// Margins default to 0 and visibility defaults to true when those extras are absent, so
		// the web view fills the screen and is shown.
		final int left = intent.getIntExtra("left", 0);
		final int top = intent.getIntExtra("top", 0);
		final int right = intent.getIntExtra("right", 0);
		final int bottom = intent.getIntExtra("bottom", 0);
		final boolean visibility = intent.getBooleanExtra("visibility", true);

		// Each tool method posts its own work through runOnUiThread, and here the code is already
		// on the UI thread, so the calls run in the written order. Init must come first because
		// every later call uses the WebView it creates.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WebViewPluginTool webViewPlugin = new WebViewPluginTool();
				webViewPlugin.setActivity(WebViewPluginActivity.this);
				webViewPlugin.Init(gameObject);
				webViewPlugin.LoadURL(url);
				webViewPlugin.EvaluateJS(js);
				webViewPlugin.SetMargins(left, top, right, bottom);
				webViewPlugin.SetVisibility(visibility);
			} 
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the event is still passed on to super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(getClass().getName(), "back button pressed");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
