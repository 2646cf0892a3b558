/*
 * Drives one WebView placed in a full-screen FrameLayout that is added over an activity's content,
 * posting every operation to that activity's UI thread. setActivity must be called first, then
 * Init, which creates the WebView that LoadURL, EvaluateJS, SetMargins, SetVisibility and Destroy
 * all use. The view starts hidden and only appears after SetVisibility(true). Page scripts reach a
 * WebViewPluginInterface, bound to the game object name, through the name "Unity".
 */
package net.talveren.unitywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class WebViewPluginTool {
	// Use this for hold webview for later manipulation
	private WebView mWebView;
	/**
	 * Created by the first Init and reused by later ones. A repeated Init therefore adds another
	 * web view to this layout, and mWebView refers only to the newest one.
	 */
	private FrameLayout layout = null;
	private Activity mActivity;
	private long mDownTime;
	
	public void Destroy() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("Close Web ", "");
				// Only the current web view is removed and destroyed. The layout stays attached to
				// the activity, ready for a later Init.
				if (mWebView != null) {
					layout.removeView(mWebView);
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}
	public void EvaluateJS(final String js) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The script runs by loading a javascript: URL with js appended verbatim; for
				// example, "foo()" becomes "javascript:foo()".
				mWebView.loadUrl("javascript:" + js);
			}
		});
	}
	public void Init(final String gameObject){
		final Activity activity = mActivity;
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				mWebView = new WebView(activity);
				mWebView.setVisibility(View.GONE);
				mWebView.setFocusable(true);
				mWebView.setFocusableInTouchMode(true);
				
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.setHorizontalScrollBarEnabled(false);
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setSupportZoom(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginsEnabled(true);
				
				webSettings.setUseWideViewPort(true);
				webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
				webSettings.setLoadWithOverviewMode(true);
				
				webSettings.setAllowFileAccess(true);
				
				// Choose the default zoom from the screen density
				DisplayMetrics dm =activity.getApplicationContext().getResources().getDisplayMetrics(); 

				int densityDpi = dm.densityDpi;  
				// The default zoom matches exact density buckets: high gives FAR, low gives CLOSE,
				// and medium or any other value, such as xhdpi, stays MEDIUM.
				ZoomDensity zoomdensity = ZoomDensity.MEDIUM;
				 if(densityDpi == DisplayMetrics.DENSITY_HIGH){  
					 zoomdensity = ZoomDensity.FAR;
				   }else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) { 
					   zoomdensity = ZoomDensity.MEDIUM;
					 }  else if (densityDpi == DisplayMetrics.DENSITY_LOW) { 
						 zoomdensity = ZoomDensity.CLOSE; 
					 }  
				 webSettings.setDefaultZoom(zoomdensity);
				 
				 Log.v("王者之剑： ", "webview scale is : " + String.valueOf(mWebView.getScale()));
				 
				 // The scale is captured once, before any page loads, and the listener below only
				 // logs it.
				 final float webScale = mWebView.getScale(); 
				 mWebView.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						
						Log.v("王者之剑：", String.valueOf(webScale));
						Debug.LogBoolean(hasFocus);
						// On losing focus, the current scale is written into the WebView's private
						// mDefaultScale field by reflection. Any of the four caught exceptions,
						// for example when no such field exists, is printed and otherwise ignored.
						if(!hasFocus){
							try {
								Field field = WebView.class.getDeclaredField("mDefaultScale");
								field.setAccessible(true);
								field.setFloat(mWebView, mWebView.getScale());
								
								Log.v("王者之剑:", "at scale at here ================ :" + String.valueOf(mWebView.getScale()));
								
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
						}
						
						
						Log.v("王者之剑:", "webview scale at here -----------  : " + String.valueOf(mWebView.getScale()));
					}
				});
				// The layout is made focusable so SetVisibility can request focus on it before
				// passing focus to the web view.
				if (layout == null) {
					layout = new FrameLayout(activity);
					activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
				}
				layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

				mWebView.setWebChromeClient(new WebChromeClient());
				mWebView.setWebViewClient(new WebViewClient());
				
				// The interface object receives the game object name and the activity, and pages
				// call it as the global "Unity".
				mWebView.addJavascriptInterface(
					new WebViewPluginInterface(gameObject, mActivity), "Unity");
							}
				});
	}
	public void LoadURL(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}
	public void SetMargins(final int left, final int top, final int right, final int bottom) {
		// The params are built on the calling thread and applied on the UI thread. Margins are in
		// pixels, and each call replaces the whole params object rather than adjusting the
		// previous one.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom);
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.setLayoutParams(params);
			}
		});
	}
	public void SetVisibility(final boolean visibility) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visibility){
					mWebView.setVisibility(View.VISIBLE);
					// Focus is requested for the layout and then for the web view, so the web view
					// ends up holding it.
					layout.requestFocus();
					mWebView.requestFocus();
				} else {
					mWebView.setVisibility(View.GONE);
				}
			} 
		});
	}
	
	public void setActivity(Activity activity) {
		// Must be called before any other method, because each one reaches the UI thread through
		// mActivity.
		mActivity = activity;
	}
}
