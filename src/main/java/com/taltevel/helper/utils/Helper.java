/*
 * Static helpers for the SDK. They read the splash image, manifest meta-data and config properties
 * from assets, check connectivity, and show a splash dialog or toast. They also send form-encoded
 * POST requests for login and pre-order. The request methods build their body with serializeParams
 * and run on a new thread or the shared ThreadPoolManager executor. They report results only
 * through the listener, which is therefore called off the UI thread. MD5 turns text into the
 * lowercase hex digest that LoginInfo and PrePayInfo use for request signatures.
 */
package com.taltevel.helper.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * SDK帮助类
 */
@SuppressLint("NewApi")
public class Helper {

	/**
	 * Callbacks from LoginAuth. Both run on the background request thread, so UI work must be
	 * posted to the main thread, for example with showToast.
	 */
	public interface LoginAuthListener {
		void onLoginSuccess(String loginResult);

		void onloginFailed(String errorStr);
	}
	
	
	public interface PrePayWithJavaListener {
		void onPrePayFinish(String preOrderId);
	}

	/**
	 * 预下单回调接口
	 */
	@Deprecated
	public interface PrePayListener {
		void onPrePayFinish(String preOrderId);
	}

	/**
	 * Decodes the splash asset, sets it as the view's background and returns the orientation its
	 * shape implies. A 1280x720 image gives landscape, while 720x1280 or a square image gives
	 * portrait. Returns -1000 when the asset cannot be opened.
	 */
	public static int loadSplasView(Context ctx, View rl) {
		// 根据闪屏图片宽高判断横竖屏
		try {
			InputStream is = ctx.getAssets().open("channel_splash.png");
			if (is != null) {
				// 1.decode getOrientation
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				is.close();

				rl.setBackground(new BitmapDrawable(bm));

				// These sizes are filled in by the full decode above, so they hold the image's
				// pixel dimensions.
				int height = options.outHeight;
				int width = options.outWidth;
				if (width > height) {
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png image");
		}

		return -1000;
	}

	/**
	 * 服务器登陆验证 <br>
	 *
	 * @param listener
	 */
	public static void LoginAuth(final String loginUrl, final Map<String, String> reqParams,
			final LoginAuthListener listener) {
		// Each call starts its own thread, and the result reaches the caller only through
		// listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(loginUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					InputStream is = null;
					connection.setReadTimeout(10 * 1000);
					connection.setConnectTimeout(15 * 1000);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					// For example, a map {appId=3} becomes the body "appId=3&".
					String body = Helper.serializeParams(reqParams);
					Logger.i("POST");
					Logger.i("POST URL : " + loginUrl);
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.write(body.getBytes("utf-8"));
					dos.flush();
					// This call sends the written body and waits for the status line, bounded by
					// the 15 s connect and 10 s read timeouts set above.
					int responseCode = connection.getResponseCode();// 这里会发送请求
					Logger.i("The responseCode is: " + responseCode);
					// Only HTTP 200 counts as success. The body is read in 1 KB chunks until no
					// more bytes arrive, then decoded as UTF-8.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = connection.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) > 0) {
							baos.write(buffer, 0, len);
						}
						byte[] data = baos.toByteArray();
						String result = new String(data, "utf-8");
						Logger.d("result=" + result);
						listener.onLoginSuccess(result);
					} else {
						// Any other status is reported as text, for example "responseCode=500".
						listener.onloginFailed("responseCode=" + responseCode);
					}
					connection.disconnect();// 断开连接
					if (is != null)
						is.close();
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Malformed URLs, I/O errors and timeouts all land here, and the message
					// passed on may be null.
					listener.onloginFailed(e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 新的预下单请求
	 * 
	 * @param prePayInfo
	 * @param listener
	 */
	@Deprecated
	public static void prePayRequest(final String prePayUrl, final PrePayInfo prePayInfo,
			final PrePayListener listener) {
		// Posts one form field "data" holding prePayInfo.toString(), which is Base64 JSON with a
		// signature. prePayInfo.getPrePayUrl must have run first so its sign key is loaded;
		// otherwise the field is an empty string. A null result means a non-200 status or an
		// exception.
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpPost request = new HttpPost(prePayUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("data", prePayInfo.toString()));
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(request);
					Logger.d("===" + response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						Logger.d("result=" + result);
						listener.onPrePayFinish(result);
					} else {
						listener.onPrePayFinish(null);
					}
				} catch (Exception e) {
					Logger.d(e.toString());
					listener.onPrePayFinish(null);
				}
			}
		});
	}

	/**
	 * 新的预下单请求2
	 * 
	 * @param prePayUrl 地址
	 * @param reqParams 请求参数map
	 * @param listener
	 */
	public static void prePayRequestWithJava(final String prePayUrl, final Map<String, String> reqParams,
			final PrePayWithJavaListener listener) {
		// Same request flow as LoginAuth, except that the 200 body must parse as JSON. A parse
		// failure falls into the catch and reports null, and the listener receives the
		// re-serialized JSON rather than the raw text.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(prePayUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					InputStream is = null;
					connection.setReadTimeout(10 * 1000);
					connection.setConnectTimeout(15 * 1000);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					String body = Helper.serializeParams(reqParams);
					Logger.i("POST");
					Logger.i("POST URL : " + prePayUrl);
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					dos.write(body.getBytes("utf-8"));
					dos.flush();
					int responseCode = connection.getResponseCode();// 这里会发送请求
					Logger.i("The responseCode is: " + responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = connection.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) > 0) {
							baos.write(buffer, 0, len);
						}
						byte[] data = baos.toByteArray();
						String result = new String(data, "utf-8");
						Logger.d("------------" + result);
						JSONObject jb = new JSONObject(result);
						Logger.i(jb.toString());
						listener.onPrePayFinish(jb.toString());
					} else {
						listener.onPrePayFinish(null);
					}
					connection.disconnect();// 断开连接
					if (is != null)
						is.close();
					dos.close();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onPrePayFinish(null);
				}
			}
		}).start();
	}

	/**
	 * Returns a manifest meta-data value as a string and strips a leading "<a>", so "<a>123"
	 * yields "123". Returns an empty string when the package info, the meta-data bundle or the key
	 * is missing.
	 */
	public static String getMeteDataByKey(Context mContext, String channelKey) {
		try {
			ApplicationInfo info = mContext.getApplicationContext().getPackageManager()
					.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object obj = info.metaData.get(channelKey);
				if (obj != null) {
					String str = obj.toString();
					if (str.startsWith("<a>"))
						str = str.substring(3);
					return str;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Not find " + channelKey + "in manifest.");
		}
		return "";
	}

	/**
	 * Looks up key in the assets file ok_config.cfg. Returns null when the key is absent, and also
	 * when the file cannot be read, because props is then empty.
	 */
	public static String getPrePayUrl(Context mContext, String key) {
		String prePayUrl = "";
		Properties props = new Properties();
		try {
			props.load(mContext.getAssets().open("ok_config.cfg"));
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		try {
			prePayUrl = props.getProperty(key);
		} catch (Exception e) {
			Logger.e("Exception: not find " + key + " on ok_config.cfg file !");
		}
		return prePayUrl;
	}

	/**
	 * True as soon as any network reported by the ConnectivityManager is CONNECTED. False when
	 * none is, or when the service is unavailable.
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			// 如果仅仅是用来判断网络连接,则可以使用cm.getActiveNetworkInfo().isAvailable();
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shows the splash asset in a full-screen translucent dialog and dismisses it after delTimer
	 * milliseconds. The Handler binds to the calling thread's Looper, so callers must be on a
	 * Looper thread, normally the UI thread. If the image is missing, the dialog still appears,
	 * just without a background.
	 */
	public static void showChannelSplash(final Context context, long delTimer) {
		RelativeLayout relativeLayout = new RelativeLayout(context);
		try {
			InputStream is = context.getAssets().open("channel_splash.png");
			relativeLayout.setBackground(new BitmapDrawable(is));
			is.close();

		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png picture !");
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		      dialog.dismiss();
		    }
		  }, delTimer);
	}

	/**
	 * Builds a 14-digit yyyyMMddHHmmss timestamp followed by (int)((r*9+1)*1000) with r in [0,1),
	 * which always falls between 1000 and 9999. The result is therefore 18 characters, and the
	 * loop ends on its first pass.
	 */
	@Deprecated
	public static String getOrderId() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String orderId = "";
		do {
			orderId = format.format(System.currentTimeMillis()) + String.valueOf((int) ((Math.random() * 9 + 1) * 1000));
		} while (orderId.length() < 18);
		return orderId;
	}

	/**
	 * Posts the toast to the activity's UI thread, so it can be called from the background request
	 * callbacks.
	 */
	public static void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Joins entries as key=value& in the map's iteration order, URL-encoding only the values as
	 * UTF-8 and leaving a trailing "&". Null values become empty. For example, {note=a b} gives
	 * "note=a+b&", and an empty map gives "".
	 */
	public static String serializeParams(Map<String, String> params) {
		StringBuffer reqParams = new StringBuffer();
		Set<Entry<String, String>> paramsSet = params.entrySet();
		Iterator<Entry<String, String>> paramsIterator = paramsSet.iterator();
		while (paramsIterator.hasNext()) {
			Entry<String, String> aParam = paramsIterator.next();
			reqParams.append(aParam.getKey()).append("=");
			String param = aParam.getValue();
			if (param == null)
				param = "";
			try {
				reqParams.append(URLEncoder.encode(param, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			reqParams.append("&");
		}
		String str = reqParams.toString();
		// Only the logged copy has its userId and data values replaced by ***; the returned string
		// is unchanged.
		Logger.d("reqParams:" + str.replaceAll("(^|&)(userId|data)=[^&]*", "$1$2=***"));
		return str;
	}

	/**
	 * MD5加密 加密后的结果为小写十六进制字符串
	 */
	public static class MD5 {

		/**
		 * Indexed by a nibble value from 0 to 15.
		 */
		private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
				'5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		/**
		 * Hashes the text's bytes in the platform default charset and returns 32 lowercase hex
		 * characters. If MD5 is unavailable, the input comes back unchanged.
		 */
		public static String getHash(String string) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(string.getBytes());
				string = toHexString(digest.digest());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return string;
		}

		public static final String getMD5(String info) {
			return getHash(info);
		}

		public static String toHexString(byte[] bytes) {
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				// Masking before the unsigned shift keeps the index between 0 and 15 even for
				// negative bytes; for example, byte 0xA5 (-91) yields "a" and then "5".
				sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);// 取高4位
				sb.append(HEX_DIGITS[bytes[i] & 0x0f]);// 取低4位
			}
			return sb.toString();
		}
	}

}
