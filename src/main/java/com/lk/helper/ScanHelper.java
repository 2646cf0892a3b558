/*
 * Sends scan commands as JSON POSTs: each public call starts a new thread, post() does the
 * blocking HTTP exchange there, and the reply body, or null on a non-200 status or any exception,
 * reaches the listener on the main thread through mHandler. Two requests share nothing but that
 * handler, so their replies may arrive in either order.
 */
package com.lk.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Posts the scan commands (ScanFinish, LoginOK) to the server the QR code points to.
public class ScanHelper {

	private static final String TAG = "ScanHelper";

	/**
	 * Milliseconds, used for both connect and read, so a slow server can hold a request for about
	 * 10 s to connect plus 10 s per stalled read.
	 */
	private static final int TIME_OUT = 10000;

	public interface ScanLoginListener {
		void ScanLoginFinish(String result);
	}

	public interface ScanLoginOKListener {
		void ScanLoginOKFinish(String result);
	}

	/**
	 * Bound to the main looper whatever thread built this helper, so listener callbacks always run
	 * on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns "" when the telephony call throws or reports no id, so callers never get null.
	 */
	public static String getImei(Activity activity) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Log.w(TAG, "Acquire phone imei failed.");
		}
		return imei == null ? "" : imei;
	}

	public void ScanFinishWithHttps(final String url, final String json, final ScanLoginListener listener) {
		postInBackground(url, json, new Reply() {
			@Override
			public void onReply(String result) {
				listener.ScanLoginFinish(result);
			}
		});
	}

	public void LoginOKWithHttps(final String url, final String json, final ScanLoginOKListener listener) {
		postInBackground(url, json, new Reply() {
			@Override
			public void onReply(String result) {
				listener.ScanLoginOKFinish(result);
			}
		});
	}

	private interface Reply {
		void onReply(String result);
	}

	// Posts off the UI thread and hands the reply body (null on failure) to reply on the main thread.
	private void postInBackground(final String url, final String json, final Reply reply) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking network call; it has to stay on this worker thread, since network I/O
				// on the Android main thread throws.
				final String result = post(url, json);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						reply.onReply(result);
					}
				});
			}
		}).start();
	}

	// Returns the reply body, or null when the request failed.
	private static String post(String url, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");

			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "Response code is: " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Copies the body in 1 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) > 0;) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "Request " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early null return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
