/*
 * Runs the QR scan flow end to end against a local StubServer. A web-side session is opened over
 * HTTP, Scan starts the capture activity, and synthetic camera frames carry the QR text
 * connectionid:host:port. The test then checks the requests the server received and the messages
 * sent to Unity, read back from the UnityPlayer log tag. Login sessions must end in a LoginOK
 * command and pay sessions in a prepay request, while cancels, unknown ids, broken replies and
 * account mismatches must do neither.
 */
package com.lk.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lk.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.modle.InitParams;
import com.unity3d.player.UnityPlayer;
import com.zxing.activity.CaptureActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private Activity game;

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.PORT);
		StubServer.received.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		PluginInterface.getInstance().TALTEVELInit(game, new InitParams(), new com.taltevel.helper.Listener.InitListener() {
			public void onInitSuccess(InitInfo initInfo) {}
			public void onInitFailed(String errorMsg) {}
			public void onSwitchAccountSuccess(AuthInfo authInfo) {}
			public void onSwitchAccountFailed(String errorMsg) {}
			public void onLogoutSuccess() {}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The web page's side: opens a scan session on the stand-in server and gets its connectionid.
	private static String openSession(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/scan/open").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The reply body is the session's connectionid, which becomes the first field of the QR
		// text.
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	// Starts the scanner that Scan asked for, with its surface up and the camera previewing.
	private CaptureActivity scanner() {
		shadowOf(Looper.getMainLooper()).idle();
		// The idle above lets Scan's startActivity land, so the next started intent is the one for
		// CaptureActivity.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
		// The list is copied first, so a callback that changes the callback list during
		// surfaceCreated can't break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	// Holds the QR code before the camera: NV21 preview frames of it, at a few distances, until one decodes.
	private void showQr(CaptureActivity capture, String text) throws Exception {
		Field field = CaptureActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		ShadowCamera shadow = Shadow.extract(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Asking for 0 x 0 gets the smallest matrix the code fits in: one cell per module plus the
		// quiet zone.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
		for (double scale : new double[] { 7.3, 4.7, 11.3, 5.5 }) {
			// NV21 is a full-size luminance plane followed by half as many bytes of chroma, hence
			// width * height * 3 / 2; 128 leaves the chroma neutral, and only luminance is drawn.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Pixel (x, y) samples cell (x / scale, y / scale); at scale 7.3, pixel 15
					// falls in cell 2, and anything past the matrix stays light.
					int mx = (int) (x / scale), my = (int) (y / scale);
					boolean dark = mx < qr.getWidth() && my < qr.getHeight() && qr.get(mx, my);
					frame[y * size.width + x] = (byte) (dark ? 0 : 255);
				}
			}
			shadow.invokePreviewCallback(frame);
			// A finishing capture means a frame decoded, and the camera must then be released; if
			// no scale decodes, the method returns and the caller's wait fails.
			if (capture.isFinishing()) {
				assertTrue(shadow.isReleased());
				return;
			}
		}
	}

	private static List<String> unity() {
		List<String> out = new ArrayList<>();
		// Each message sent to Unity appears as one log line under this tag, in the form
		// object.method(argument).
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			out.add(item.msg);
		}
		return out;
	}

	private static String request(String part) {
		// The server appends from its own threads, so the list is read under its lock; the first
		// request containing part wins.
		synchronized (StubServer.received) {
			for (String r : StubServer.received) {
				if (r.contains(part)) {
					return r;
				}
			}
		}
		return null;
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void scanToLogin() throws Exception {
		String qr = openSession("title=web") + ":127.0.0.1:" + StubServer.PORT;
		Scan.getInstance().startScan("Game", "ex-login", "QQ", false, null, null, true);
		showQr(scanner(), qr);

		await(() -> unity().size() >= 3);
		assertEquals(Arrays.asList("Game.onScanFinish(" + qr + ")", "Game.onActionFinish()", "Game.onActionFinish()"), unity());
		// The scan report goes to path / and carries the custominfo given to startScan.
		String scanFinish = request("\"command\":\"ScanFinish\"");
		assertTrue(scanFinish, scanFinish.startsWith("/ ") && scanFinish.contains("\"custominfo\":\"ex-login\""));
		assertTrue(request("/login ") != null);
		// The game is not logged in, so the SDK login runs first; its uid and token, the loginType
		// and the connectionid all reach the LoginOK command.
		String loginOK = request("\"command\":\"LoginOK\"");
		assertTrue(loginOK, loginOK.contains("\"uid\":\"100001\"") && loginOK.contains("\"token\":\"tk-100001\"")
				&& loginOK.contains("\"loginType\":\"QQ\"") && loginOK.contains(qr.split(":")[0]));
	}

	@Test
	public void scanToPay() throws Exception {
		// In a pay session the form carries order and role fields, and ext is URL-encoded JSON.
		String qr = openSession("userId=100001&amount=6&productName=Gems&customInfo=ci7&productId=p-60&serverId=7"
				+ "&serverName=S1&roleId=r1&roleName=Ann&roleLevel=12&createRoleTime=1700000000&channelName=u8"
				+ "&ext=%7B%22productDesc%22%3A%2260+gems%22%2C%22goodsNum%22%3A%221%22%7D") + ":127.0.0.1:" + StubServer.PORT;
		Scan.getInstance().startScan("Game", "ex-pay", "", false, null, null, true);
		showQr(scanner(), qr);

		// one action for the login, one for the pay, which the billing stand-in answers unpaid
		await(() -> unity().size() == 3);
		assertEquals(Arrays.asList("Game.onScanFinish(" + qr + ")", "Game.onActionFinish()", "Game.onActionFinish()"), unity());
		assertTrue(ShadowLog.getLogsForTag("U8Pay").size() > 0);
		assertTrue(request("/login ") != null);
		String prepay = request("/prepay ");
		assertTrue(prepay, prepay.contains("productId=p-60") && prepay.contains("ci7"));
		// The role name from the pay form is stored in User.
		assertEquals("Ann", com.taltevel.helper.utils.User.roleName);
		assertEquals(null, request("LoginOK"));
	}

	@Test
	public void payScanWithoutRoleLevelPaysAndBrokenRepliesNeitherCrashNorPayAgain() throws Exception {
		// This form has no roleLevel or createRoleTime and a smaller ext, yet it still reaches
		// prepay.
		String qr = openSession("userId=100001&amount=6&productName=Gems&customInfo=ci9&productId=p-62&serverId=7"
				+ "&serverName=S1&roleId=r1&roleName=Cy&channelName=u8&ext=%7B%22goodsNum%22%3A%221%22%7D") + ":127.0.0.1:" + StubServer.PORT;
		Scan.getInstance().startScan("Game", "ex-pay", "", false, null, null, true);
		showQr(scanner(), qr);
		await(() -> unity().size() == 3);
		assertTrue(request("/prepay ") != null);

		for (final String reply : new String[] { "not json", "{\"result\":\"1\"}" }) {
			StubServer.received.clear();
			// route returns the previous handler, which is restored in finally so later scans and
			// tests get normal replies again.
			StubServer.Reply old = StubServer.route("/", body -> reply);
			try {
				Scan.getInstance().startScan("Game", "ex-pay", "", false, null, null, true);
				showQr(scanner(), qr);
				await(() -> request("ScanFinish") != null);
				// Two sleeps around an idle give late replies time to trigger any login before the
				// check.
				Thread.sleep(300);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(300);
			} finally {
				StubServer.route("/", old);
			}
			assertEquals(null, request("/login "));
		}
		String scan = "Game.onScanFinish(" + qr + ")", action = "Game.onActionFinish()";
		// After the first flow's three messages, the two broken replies add two onScanFinish and a
		// single onActionFinish between them.
		assertEquals(Arrays.asList(scan, action, action, scan, scan, action), unity());
	}

	@Test
	public void cancelAndRefusedScanNeitherLogInNorPay() throws Exception {
		final List<String> calls = new ArrayList<>();
		Listener.GameListener listener = new Listener.GameListener() {
			public void onActionFinish() {
				calls.add("action");
			}

			public void onScanFinish(String scanInfo) {
				calls.add("scan " + scanInfo);
			}
		};
		Scan.getInstance().startScan(game, null, false, null, null, "ex", true, listener);
		CaptureActivity capture = scanner();
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		// Backing out reports an empty scan result and no action.
		assertEquals(Arrays.asList("scan "), calls);

		calls.clear();
		Scan.getInstance().startScan(game, null, false, null, null, "ex", true, listener);
		// An unknown connectionid still gets a ScanFinish report but leads to no action, login or
		// LoginOK.
		showQr(scanner(), "nosuchid:127.0.0.1:" + StubServer.PORT);
		await(() -> request("ScanFinish") != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("scan nosuchid:127.0.0.1:" + StubServer.PORT), calls);
		assertEquals(null, request("/login "));
		assertEquals(null, request("LoginOK"));
	}

	@Test
	public void payWithAnotherAccountThanTheWebPageIsRefused() throws Exception {
		// userId 200002 differs from the uid 100001 that the SDK login yields in the other flows.
		String qr = openSession("userId=200002&amount=6&productName=Gems&customInfo=ci8&productId=p-61&serverId=7"
				+ "&serverName=S1&roleId=r1&roleName=Bob&roleLevel=12&createRoleTime=1700000000&channelName=u8&ext=%7B%7D")
				+ ":127.0.0.1:" + StubServer.PORT;
		Scan.getInstance().startScan("Game", "ex-pay", "", false, null, null, true);
		showQr(scanner(), qr);

		await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		// The refusal is an alert dialog with this title, and no prepay follows.
		assertEquals("请使用pc端的账号进行充值！", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The role name is stored even though the pay is refused.
		assertEquals("Bob", com.taltevel.helper.utils.User.roleName);
		assertEquals(null, request("/prepay "));
	}

	@Test
	public void loggedInGameSkipsSdkLoginAndNoActionSkipsServer() throws Exception {
		String qr = openSession("title=web") + ":127.0.0.1:" + StubServer.PORT;
		// The game is already logged in with uid u-77 and token tk-77, so LoginOK uses them and no
		// /login request is made.
		Scan.getInstance().startScan("Game", "ex", "WX", true, "u-77", "tk-77", true);
		showQr(scanner(), qr);
		await(() -> unity().size() >= 3);
		String loginOK = request("LoginOK");
		assertTrue(loginOK, loginOK.contains("\"uid\":\"u-77\"") && loginOK.contains("\"loginType\":\"WX\""));
		assertEquals(null, request("/login "));

		StubServer.received.clear();
		// With the last argument false, Unity still gets onScanFinish as its fourth message, but
		// no ScanFinish is sent and no action follows.
		Scan.getInstance().startScan("Game", "ex", "WX", true, "u-77", "tk-77", false);
		showQr(scanner(), qr);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Game.onScanFinish(" + qr + ")", unity().get(3));
		assertEquals(4, unity().size());
		assertEquals(null, request("ScanFinish"));
	}
}
