/*
 * Checks, under Robolectric, how WebViewPluginActivity builds its WebView from the intent extras:
 * which URLs it loads, its visibility and margins, the "Unity" JavaScript interface, a second
 * WebView added by WebViewPluginTool, and closing on Back. start() clears the recorded URLs and
 * brings the activity up to the resumed state. webViews() then finds the WebViews in the window's
 * view tree, and RecordingWebView keeps every URL they load.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Config annotation installs RecordingWebView as the shadow for every WebView created in these
 * tests.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(shadows = WebViewPluginActivityTest.RecordingWebView.class)
public class WebViewPluginActivityTest {

	/** Keeps every URL a WebView loads (the plain shadow keeps only the last). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * The list is static and shared by every WebView and every test; start() clears it, so it
		 * reflects only what the activity started by the current test loaded.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			urls.add(url);
			// Calling the parent shadow keeps its own record of the last URL working alongside
			// this list.
			super.loadUrl(url, headers);
		}
	}

	private static WebViewPluginActivity start(Intent extras) {
		RecordingWebView.urls.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPluginActivity.class).putExtras(extras);
		// setup() runs create, start, postCreate, resume and visible, so the WebView is attached
		// to the window before the test searches for it.
		return Robolectric.buildActivity(WebViewPluginActivity.class, intent).setup().get();
	}

	/**
	 * A depth-first walk in child order; a WebView is collected without searching inside it, and
	 * any other view with no children adds nothing.
	 */
	private static List<WebView> webViews(View view) {
		List<WebView> found = new ArrayList<>();
		if (view instanceof WebView) {
			found.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(webViews(((ViewGroup) view).getChildAt(i)));
		}
		return found;
	}

	@Test
	public void showsPageWithUnityInterfaceAndClosesOnBack() {
		WebViewPluginActivity activity = start(new Intent().putExtra("gameObject", "WebObj")
				.putExtra("url", "http://127.0.0.1:18090/page.html").putExtra("js", "init()")
				.putExtra("left", 10).putExtra("top", 20).putExtra("right", 30).putExtra("bottom", 40)
				.putExtra("visibility", true));

		// The search starts at the decor view, so a WebView added anywhere in the window is
		// counted; exactly one is expected.
		List<WebView> views = webViews(activity.getWindow().getDecorView());
		assertEquals(1, views.size());
		WebView web = views.get(0);
		// The url extra is loaded first, then the js extra as a "javascript:" URL, so the script
		// is run after the page load is requested.
		assertEquals(Arrays.asList("http://127.0.0.1:18090/page.html", "javascript:init()"), RecordingWebView.urls);
		assertEquals(View.VISIBLE, web.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		// The left, top, right and bottom extras become the WebView's margins in that order.
		assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));

		// the page calls Unity.call(...)
		ShadowLog.clear();
		((WebViewPluginInterface) shadowOf(web).getJavascriptInterface("Unity")).call("{\"act\":\"close\"}");
		// The expected message is "<gameObject extra>.CallFromJS(<argument>)": the call is sent to
		// the game object named in the intent.
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
				.anyMatch(l -> l.msg.equals("WebObj.CallFromJS({\"act\":\"close\"})")));

		// a tool of the game's own, then destroyed
		WebViewPluginTool tool = new WebViewPluginTool();
		// The tool works on the same activity, so the WebView its Init adds lands in the same
		// window, which then holds two.
		tool.setActivity(activity);
		tool.Init("Other");
		assertEquals(2, webViews(activity.getWindow().getDecorView()).size());
		tool.Destroy();
		// Destroy removes only the tool's WebView; the activity's own view is still there and is
		// the same object as before.
		assertEquals(Arrays.asList(web), webViews(activity.getWindow().getDecorView()));

		// The key event is passed to onKeyDown directly, and Back finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hiddenWhenAskedAndMarginsDefaultToZero() {
		// No margin extras are given here, so each margin falls back to 0; visibility false hides
		// the view as GONE rather than INVISIBLE.
		WebViewPluginActivity activity = start(new Intent().putExtra("gameObject", "WebObj")
				.putExtra("url", "http://127.0.0.1:18090/").putExtra("js", "x=1").putExtra("visibility", false));

		WebView web = webViews(activity.getWindow().getDecorView()).get(0);
		assertEquals(View.GONE, web.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin));
	}
}
