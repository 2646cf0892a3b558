/*
 * Relays each string a web page passes in to the named Unity game object's CallFromJS method
 * through UnitySendMessage.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

// Added to the WebView as the JavaScript object "Unity": a page's Unity.call(msg) reaches the game object
public class WebViewPluginInterface {
	private final String mGameObject;

	public WebViewPluginInterface(final String gameObject, final Activity activity) {
		mGameObject = gameObject;
	}

	/**
	 * WebView only exposes methods carrying this annotation to page scripts.
	 */
	@JavascriptInterface
	public void call(String message) {
		UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", message);
	}
}
