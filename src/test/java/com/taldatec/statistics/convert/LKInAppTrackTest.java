/*
 * Robolectric tests of the LKInAppTrack statistics SDK against the local StubServer. Events given
 * to runInBackground are encrypted and posted to /statis. They are kept as EventHistory rows in
 * the SQLite database, through DBOperator, when the device is offline, when the post fails or when
 * the server config asks for cache-only, and they are resent later. activate() sends
 * lk_sdk_active, which sets the data URL and database and fetches parameters, so every test calls
 * it first. tearDown undoes the shared static state: it destroys the SDK, waits for the polling
 * thread, empties and closes the database, restores the URL and clears the server log, so no test
 * leaks into the next.
 */
package com.taldatec.statistics.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.db.DBHelper;
import com.taldatec.statistics.db.DBManager;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.db.EventHistory;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.SecurityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LKInAppTrackTest {

	/**
	 * The data URL the SDK is expected to use; tearDown restores it after a test points the SDK
	 * elsewhere.
	 */
	private static final String DATA_URL = "http://127.0.0.1:" + StubServer.PORT + "/statis";
	/**
	 * Activation parameters; lk_track_app_id and lk_track_game_id come back as appId and gameId in
	 * the posted event value.
	 */
	private static final String ACTIVE = "{\"lk_track_app_id\":\"1001\",\"lk_track_game_id\":\"2269\","
			+ "\"lk_track_channel_id\":\"18\",\"lk_track_ad_id\":\"10086\",\"lk_track_gpu_model\":\"Mali\"}";

	private Activity activity;
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.PORT);
		// Server config "0" lets events be posted directly; serverConfigMakesEventsCacheOnly
		// switches it to "1".
		StubServer.statisSendMethod = "0";
		// This static flag outlives a test, so it is reset before the SDK reads the server config
		// again.
		LKStatus.priorityCeche = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Kept so that setOnline(true) can restore the same network info that setOnline(false)
		// removed.
		network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	@After
	public void tearDown() throws InterruptedException {
		try {
			// A test that already destroyed the SDK makes this call throw
			// IllegalArgumentException; the HTTP client is then stopped directly, so its polling
			// thread still ends.
			LKInAppTrack.onDestroy(activity);
		} catch (IllegalArgumentException alreadyDestroyed) {
			LKStringHttpClient.getInstance().stop();
		}
		// the stopped polling thread may be amid a pass: let it end before its database is closed
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("LKStringHttpClient$ThreadSafe")) {
				t.join(10000);
			}
		}
		// Deletes every cached row by id, so the next test starts with an empty event table.
		ArrayList<Integer> ids = new ArrayList<>();
		for (EventHistory h : DBOperator.getInstance().queryAll()) {
			ids.add(h.getId());
		}
		DBOperator.getInstance().deleteByIds(ids);
		DBManager.closeDB();
		// Undoes the refused URL set by failedPostIsCachedAndWeekOldRowsArePurgedAtInit.
		UrlConfig.setUrl(DATA_URL);
		StubServer.received.clear();
	}

	private void activate() {
		// Clears the server log first, so counts taken after a second activation ignore earlier
		// requests.
		StubServer.received.clear();
		LKInAppTrack.runInBackground(activity, "lk_sdk_active", ACTIVE);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so work
		// posted to it runs too.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Asserts the condition itself, so a timeout fails the test instead of letting it go on.
		assertTrue(done.getAsBoolean());
	}

	/** Events the stand-in server received at data.url, decrypted with the SDK's own key. */
	private static List<JSONObject> posted(String eventId) {
		List<JSONObject> list = new ArrayList<>();
		// Reads a copy, because server threads may add entries while the list is being read.
		for (String r : new ArrayList<>(StubServer.received)) {
			// Entries are "path body". The prefix ends in a space, so /statis/getParameter
			// requests are not taken as events, and its 8 characters are cut off before the body
			// is decrypted.
			if (r.startsWith("/statis ")) {
				try {
					JSONObject event = new JSONObject(SecurityUtil.Decrypt(r.substring(8), "YOUR_ENCRYPT_KEY"));
					if (event.getString("eventId").equals(eventId)) {
						list.add(event);
					}
				} catch (Exception e) {
					// A body that does not decrypt to JSON with an eventId fails the test and
					// shows the raw entry.
					throw new AssertionError(r, e);
				}
			}
		}
		return list;
	}

	/**
	 * Counts requests whose entry starts with prefix; for example, "/statis/getParameter " counts
	 * parameter fetches.
	 */
	private static int count(String prefix) {
		int n = 0;
		for (String r : new ArrayList<>(StubServer.received)) {
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info is the offline state these tests rely on.
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void activationInitsAndIsSentOncePerInstall() throws Exception {
		activate();
		// Activation posts lk_sdk_active once and fetches parameters once.
		waitFor(() -> posted("lk_sdk_active").size() == 1 && count("/statis/getParameter ") == 1);
		JSONObject value = posted("lk_sdk_active").get(0).getJSONObject("eventValue");
		assertEquals("1001", value.getString("appId"));
		assertEquals("2269", value.getString("gameId"));
		assertEquals("com.taldatec.ss", value.getString("packageName"));
		assertEquals(DATA_URL, UrlConfig.getUrl());
		// The database name is the package name with dots replaced by underscores, followed by
		// _statistics.db.
		assertEquals("com_taldatec_ss_statistics.db", LKInAppTrack.getDataBaseName());
		assertTrue(new File(DBHelper.mDBPath).isFile());
		// Waits until isFristLaucher turns false, the condition under which the second activation
		// below posts no lk_sdk_active.
		waitFor(() -> !activity.getSharedPreferences("spre_statistics", 0).getBoolean("isFristLaucher", true));

		// After destroy, a new activation fetches parameters again but does not post lk_sdk_active
		// for the same install; the sleep gives a wrong post time to arrive.
		LKInAppTrack.onDestroy(activity);
		activate();
		waitFor(() -> count("/statis/getParameter ") == 1);
		Thread.sleep(500);
		assertEquals(0, posted("lk_sdk_active").size());
	}

	@Test
	public void gameEventsArePostedWithTheirFields() throws Exception {
		activate();
		waitFor(() -> posted("lk_sdk_active").size() == 1);
		// Event ids with their lk_track_ fields; the posted values use shorter camelCase keys such
		// as passportName and roleId.
		String[][] calls = {
				{"lk_sdk_login_success", "{\"lk_track_passport_id\":\"p7\",\"lk_track_passport_name\":\"ann\"}"},
				{"lk_sdk_login_fail", "{\"lk_track_message\":\"bad password\"}"},
				{"lk_sdk_create_role", "{\"lk_track_server_id\":\"s1\",\"lk_track_role_id\":\"r1\"}"},
				{"lk_sdk_enter_game", "{\"lk_track_server_id\":\"s1\",\"lk_track_role_level\":\"3\"}"},
				{"lk_sdk_role_upgrade", "{\"lk_track_role_level\":\"4\"}"},
				{"lk_sdk_purchase_success", "{\"lk_track_money_amount\":\"6\",\"lk_track_product_id\":\"gem\"}"},
				{"lk_sdk_purchase_cancel", "{\"lk_track_message\":\"closed\"}"},
				{"lk_sdk_custom", "{\"customInfo\":\"boss\"}"},
				{"lk_sdk_fixed_event", "{\"lk_track_event_pid\":\"e1\"}"},
				{"lk_sdk_pass_enter", "{\"lk_track_pass_id\":\"9\"}"},
				{"lk_sdk_pass_result", "{\"lk_track_pass_id\":\"9\",\"lk_track_result_id\":\"win\"}"},
				{"lk_sdk_activity", "{\"lk_track_product_activity_id\":\"a5\"}"},
				{"lk_sdk_logout", "{\"lk_track_money1\":\"100\"}"}};
		for (String[] call : calls) {
			LKInAppTrack.runInBackground(activity, call[0], call[1]);
		}
		// login_success and login_fail are both posted as lk_sdk_login, and purchase_success and
		// purchase_cancel both as lk_sdk_purchase, told apart by status.
		waitFor(() -> posted("lk_sdk_login").size() == 2 && posted("lk_sdk_purchase").size() == 2
				&& posted("lk_sdk_logout").size() == 1 && posted("lk_sdk_activity").size() == 1
				&& posted("lk_sdk_pass_result").size() == 1 && posted("lk_sdk_role_upgrade").size() == 1);

		// The two login posts can arrive in either order, so the one with status "1" is picked.
		JSONObject login = posted("lk_sdk_login").get(0).getString("status").equals("1")
				? posted("lk_sdk_login").get(0) : posted("lk_sdk_login").get(1);
		assertEquals("ann", login.getJSONObject("eventValue").getString("passportName"));
		for (JSONObject pay : posted("lk_sdk_purchase")) {
			assertEquals("gem", pay.getJSONObject("eventValue").getString("productId"));
			// Status "2" marks the cancel, whose message is "closed"; the success has an empty
			// message; both carry the product id.
			assertEquals(pay.getString("status").equals("2") ? "closed" : "", pay.getString("message"));
		}
		assertEquals("r1", posted("lk_sdk_create_role").get(0).getJSONObject("eventValue").getString("roleId"));
		assertEquals("3", posted("lk_sdk_enter_game").get(0).getJSONObject("eventValue").getString("roleLevel"));
		assertEquals("4", posted("lk_sdk_role_upgrade").get(0).getJSONObject("eventValue").getString("roleLevel"));
		assertEquals("boss", posted("lk_sdk_custom").get(0).getJSONObject("eventValue").getString("customInfo"));
		assertEquals("e1", posted("lk_sdk_fixed_event").get(0).getJSONObject("eventValue").getString("eventPid"));
		assertEquals("9", posted("lk_sdk_pass_enter").get(0).getJSONObject("eventValue").getString("passId"));
		assertEquals("win", posted("lk_sdk_pass_result").get(0).getJSONObject("eventValue").getString("resultId"));
		assertEquals("a5", posted("lk_sdk_activity").get(0).getJSONObject("eventValue").getString("activityId"));
		// Logout carries the passport id p7 from the earlier login_success, not from its own
		// parameters.
		assertEquals("p7", posted("lk_sdk_logout").get(0).getJSONObject("eventValue").getString("passportId"));
		assertEquals("100", posted("lk_sdk_logout").get(0).getJSONObject("eventValue").getString("money1"));
		// Every event carries the SDK version.
		assertEquals("1.3.3", posted("lk_sdk_custom").get(0).getString("SDKVersion"));
	}

	@Test
	public void offlineEventIsCachedThenResentAndDeleted() throws Exception {
		activate();
		waitFor(() -> posted("lk_sdk_active").size() == 1);
		setOnline(false);
		// While offline, the event is written to the database before runInBackground returns and
		// is not posted, so the row can be read at once.
		LKInAppTrack.runInBackground(activity, "lk_sdk_custom", "{\"customInfo\":\"offline\"}");
		List<EventHistory> cached = DBOperator.getInstance().queryAll();
		assertEquals(1, cached.size());
		assertEquals(0, posted("lk_sdk_custom").size());

		setOnline(true);
		// Back online, polling sends the cached row and deletes it. The posted body equals the
		// stored logdata, so the cache holds the event already encrypted.
		waitFor(() -> DBOperator.getInstance().queryAll().isEmpty());
		assertTrue(StubServer.received.contains("/statis " + cached.get(0).getLogdata()));
		assertEquals("offline", posted("lk_sdk_custom").get(0).getJSONObject("eventValue").getString("customInfo"));
	}

	@Test
	public void lifecycleReportsLogoutOnPauseAndDestroyStopsSending() throws Exception {
		activate();
		waitFor(() -> posted("lk_sdk_active").size() == 1);
		// loginTime and logoutTime are compared with this, showing that onResume and onPause stamp
		// the current time.
		long before = System.currentTimeMillis();
		LKInAppTrack.onResume(activity);
		LKInAppTrack.onPause(activity);
		waitFor(() -> posted("lk_sdk_logout").size() == 1);
		JSONObject logout = posted("lk_sdk_logout").get(0).getJSONObject("eventValue");
		assertTrue(Long.parseLong(logout.getString("loginTime")) >= before);
		assertTrue(Long.parseLong(logout.getString("logoutTime")) >= Long.parseLong(logout.getString("loginTime")));

		// After destroy, a pause still records a logout, but only in the database; 3.5 seconds
		// later nothing more has been posted, so the stopped polling sends no cached rows.
		LKInAppTrack.onDestroy(activity);
		setOnline(false);
		LKInAppTrack.onPause(activity);
		assertEquals(1, DBOperator.getInstance().queryAll().size());
		setOnline(true);
		Thread.sleep(3500);
		assertEquals(1, posted("lk_sdk_logout").size());
	}

	@Test
	public void serverConfigMakesEventsCacheOnly() throws Exception {
		// Config "1" makes the SDK set LKStatus.priorityCeche, after which events are cached
		// instead of posted.
		StubServer.statisSendMethod = "1";
		activate();
		waitFor(() -> LKStatus.priorityCeche && posted("lk_sdk_active").size() == 1);
		LKInAppTrack.onDestroy(activity);
		// The cached event goes out only after the next activation, which also empties the table.
		LKInAppTrack.runInBackground(activity, "lk_sdk_custom", "{\"customInfo\":\"later\"}");
		assertEquals(1, DBOperator.getInstance().queryAll().size());

		activate();
		waitFor(() -> posted("lk_sdk_custom").size() == 1 && DBOperator.getInstance().queryAll().isEmpty());
	}

	@Test
	public void failedPostIsCachedAndWeekOldRowsArePurgedAtInit() throws Exception {
		activate();
		waitFor(() -> !activity.getSharedPreferences("spre_statistics", 0).getBoolean("isFristLaucher", true));
		// Port 1 refuses the connection, so the post fails and the event is cached.
		UrlConfig.setUrl("http://127.0.0.1:1/statis");
		LKInAppTrack.runInBackground(activity, "lk_sdk_custom", "{\"customInfo\":\"refused\"}");
		waitFor(() -> DBOperator.getInstance().queryAll().size() == 1);

		LKInAppTrack.onDestroy(activity);
		EventHistory old = new EventHistory();
		old.setLogdata("old");
		// Eight days old, more than the week after which rows are purged at init.
		old.setLogtime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		DBManager.getDBManager(activity, true).add(old);
		// The purge runs inside activation, so the old row is already gone when activate returns.
		activate();
		for (EventHistory row : DBOperator.getInstance().queryAll()) {
			assertFalse(row.getLogdata().equals("old"));
		}
		// Activation sets the data URL again, so the cached refused event is resent and then
		// deleted.
		waitFor(() -> posted("lk_sdk_custom").size() == 1 && DBOperator.getInstance().queryAll().isEmpty());
	}

	@Test
	public void invalidInputSendsNothingOrPreviousValues() throws Exception {
		activate();
		waitFor(() -> posted("lk_sdk_active").size() == 1);
		// Invalid JSON for create_role reposts the previous values, roleName mage. Invalid or
		// empty input for custom, role_upgrade and fixed_event, and an unknown id, post nothing;
		// the sleep lets any wrong post arrive before the count.
		LKInAppTrack.runInBackground(activity, "lk_sdk_create_role", "{\"lk_track_role_name\":\"mage\"}");
		waitFor(() -> posted("lk_sdk_create_role").size() == 1);
		LKInAppTrack.runInBackground(activity, "lk_sdk_custom", "not json");
		LKInAppTrack.runInBackground(activity, "lk_sdk_role_upgrade", "not json");
		LKInAppTrack.runInBackground(activity, "lk_sdk_fixed_event", "");
		LKInAppTrack.runInBackground(activity, "lk_sdk_unknown", "{}");
		LKInAppTrack.runInBackground(activity, "lk_sdk_create_role", "not json");
		waitFor(() -> posted("lk_sdk_create_role").size() == 2);
		Thread.sleep(300);
		assertEquals("mage", posted("lk_sdk_create_role").get(1).getJSONObject("eventValue").getString("roleName"));
		assertEquals(0, posted("lk_sdk_custom").size() + posted("lk_sdk_role_upgrade").size()
				+ posted("lk_sdk_fixed_event").size());
	}

	@Test
	public void repeatedGpsReadWithoutLastFixKeepsOneListener() throws Exception {
		activate();
		waitFor(() -> posted("lk_sdk_active").size() == 1);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled but no last fix, two reads leave a single network-provider listener
		// instead of one per call.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DeviceUtils.getGPS(activity);
		DeviceUtils.getGPS(activity);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}
}
