/*
 * Runs a QR-code scan for a game host. startScan opens CaptureActivity with a listener. When the
 * caller asks for an action and the plugin interface loads by reflection, a finished scan is
 * reported to the server named in the scanned text. The server's scanType then picks one of two
 * paths: a phone-login report (loginOK, then loginMethod) or a charge (payOK, which logs in,
 * enters the game and pays). The steps share state through static fields and the singleton's
 * instance fields, so a new scan overwrites the values of the one before. Results reach the caller
 * through Listener.GameListener. The Unity overload of startScan turns them into UnitySendMessage
 * calls.
 */
package com.lk.plugin.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.helper.Listener;
import com.lk.helper.ScanHelper;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.modle.EnterGameParams;
import com.taltevel.helper.modle.LoginParams;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {

	/**
	 * startScan creates one of these and hands it to CaptureActivity.setScanListener. Its
	 * onScanFinish forwards the result to the game and may start the server step.
	 */
	public interface OnScanListener {

		void onScanCancel(String scanInfo);

		void onScanFinish(String scanInfo, String scanExtra);
	}

	public static final String ACTION_FINISH = "onActionFinish";
	public static final int SCAN_REQUEST_CODE = 2;
	public static final String SCAN_FINISH = "onScanFinish";

	private static final String TAG = SCAN_FINISH;

	/**
	 * ScanFinish sets connectionid and loginUrl from the scanned text, and loginMethod reads them
	 * later, so a login report depends on an earlier ScanFinish in the same flow.
	 */
	private static String connectionid;
	private static String loginUrl;
	private static String imei;

	/**
	 * Starts as "login" but each accepted ScanFinish reply replaces it with the server's scanType.
	 * A missing scanType becomes "" through optString, and then neither branch at the end of
	 * ScanFinish runs.
	 */
	private static String type = "login";
	// Unity game object that receives the messages sent by sendMessageToUnity
	public static String mGameObj;

	/**
	 * Only checkPluginInterface sets this. payOK and loginOK use it, and they are reached only
	 * after that check returned true.
	 */
	private PluginInterface mPluginInterface;

	/**
	 * payOK fills these charge fields from the server's sdkinfo, and its login callback reads them
	 * afterwards. optString leaves "" for any key that is absent.
	 */
	private String userId;
	private String serverId;
	private String amount;
	private String productName;
	private String customInfo;
	private String productId;
	private String channelName;
	private String ext;

	private String roleLevel;
	private String roleName;
	private String roleId;
	private String createRoleTime;
	private String serverName;

	private Activity mActivity;
	private Listener.GameListener mGameListener;

	/**
	 * The holder class creates INSTANCE on the first getInstance call, and JVM class
	 * initialization makes that creation happen once even across threads.
	 */
	private static final class ScanHolder {
		public static final Scan INSTANCE = new Scan();
	}

	public static final Scan getInstance() {
		return ScanHolder.INSTANCE;
	}

	/**
	 * @param listener
	 *            客户端回调时注册
	 */
	private void ScanFinish(final String extra, LoginParams.LoginType loginType, final String scanInfo,
			final boolean status, final String userId, final String token, final Listener.GameListener listener) {

		// Read on every scan and sent as phonemac in both the ScanFinish and the LoginOK requests.
		imei = ScanHelper.getImei(mActivity);

		try {
			if (TextUtils.isEmpty(scanInfo)) {
				Log.d(TAG, "qrcode data is error.");
			}

			String[] props = scanInfo.split(":");

			connectionid = props[0];
			loginUrl = "http://" + props[1] + ":" + props[2] + "/";

			JSONObject json = new JSONObject();

			json.put("command", "ScanFinish");
			json.put("phonemac", imei);
			json.put("connectionid", connectionid);
			json.put("custominfo", extra);

			Log.d(TAG, "ScanFinishJson:" + json.toString());

			new ScanHelper().ScanFinishWithHttps(loginUrl, json.toString(), new ScanHelper.ScanLoginListener() {

				@Override
				public void ScanLoginFinish(final String result) {

					if (TextUtils.isEmpty(result)) {
						Log.d(TAG, "result is null!");
						return;
					}

					JSONObject json = null;
					String code = null;
					String sdkinfo = null;

					try {

						json = new JSONObject(result);
						// If "result" is missing, getString throws and code stays null, so the
						// else branch below ends the flow. sdkinfo comes from optString and is ""
						// when absent.
						code = json.getString("result");
						sdkinfo = json.optString("sdkinfo");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d(TAG, "Scan success and request server callback code=" + code);

					// Only code "1" goes on. The game is told onActionFinish here, before the
					// login or charge step, and those steps call onActionFinish again, so one scan
					// can produce several notices.
					if ("1".equals(code)) {
						if (listener != null) {
							Log.d(TAG, "Request server success, notify game client.");
							listener.onActionFinish();
						}
					} else {
						Log.d(TAG, "Scan finish, but request server faield.");
						return;
					}

					JSONObject sdkInfoObject = null;

					try {

						// An empty or malformed sdkinfo fails to parse here and ends the flow
						// without telling the game.
						sdkInfoObject = new JSONObject(sdkinfo);
						Scan.type = sdkInfoObject.optString("scanType");

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					if (type.equals("charge")) {
						payOK(loginType, sdkInfoObject);

					} else if (type.equals("login")) {
						loginOK(status, userId, token, loginType, listener);
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void callTALTEVELPayMethod(PayParams payparams) {

		// Success, failure and cancel all end in the same mGameListener.onActionFinish, so the
		// game learns that the payment ended but not how.
		mPluginInterface.TALTEVELPay(mActivity, payparams, new com.taltevel.helper.Listener.PayListener() {

			@Override
			public void onPaySuccess(PayInfo payInfo) {

				Log.d(TAG, "payInfo=" + payInfo.toString());
				if (mGameListener != null) {
					mGameListener.onActionFinish();
				}
			}

			@Override
			public void onPayFailed(String reason) {
				Log.d(TAG, "Pay failed, reason=" + reason);
				if (mGameListener != null) {
					mGameListener.onActionFinish();
				}
			}

			@Override
			public void onPayCancel() {
				Log.d(TAG, "Pay cancel.");
				if (mGameListener != null) {
					mGameListener.onActionFinish();
				}
			}

		});

	}

	/**
	 * Loading PluginInterface and calling its static getInstance through reflection turns a
	 * missing class into a false return instead of a crash. On success, the instance is cached in
	 * mPluginInterface for loginOK and payOK.
	 */
	private boolean checkPluginInterface() {
		boolean exist = false;
		try {
			Class<?> clasz = Class.forName("com.taltevel.helper.PluginInterface");
			Method method = clasz.getMethod("getInstance");
			mPluginInterface = (PluginInterface) method.invoke(null);
			exist = true;
		} catch (Exception e) {
			Logger.w("Not find com.taltevel.helper.PluginInterface.");
		}
		return exist;
	}

	// Reports the phone login to the server the scanned QR code points to.
	private void loginMethod(LoginParams.LoginType loginType, final String userId, String token,
			final Listener.GameListener listener) {

		// Builds the LoginOK body from the connectionid and imei saved by ScanFinish, the game id
		// in User, and the credentials passed in. sdkVersion is always sent empty.
		JSONObject json = new JSONObject();
		try {

			json.put("command", "LoginOK");
			json.put("connectionid", connectionid);
			json.put("phonemac", imei);
			json.put("gameid", User.gameId);
			json.put("uid", userId);
			json.put("token", token);
			json.put("sdkVersion", "");
			json.put("loginType", loginType);

			Log.i(TAG, "login: uid=" + userId + ", loginType=" + loginType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Code "1" and any other code both call onActionFinish, and only the log line differs. An
		// empty reply or a parse failure returns without notifying the game.
		new ScanHelper().LoginOKWithHttps(loginUrl, json.toString(), new ScanHelper.ScanLoginOKListener() {

			public void ScanLoginOKFinish(String result) {

				try {
					String code = null;
					if (TextUtils.isEmpty(result)) {
						Log.d(TAG, "result is null!");
						return;
					}

					JSONObject json = new JSONObject(result);
					code = json.getString("result");

					Log.d(TAG, "Login success and request server callback code=" + code);

					if (code.equals("1")) {

						if (listener != null) {
							listener.onActionFinish();
						}
						Log.d(TAG, "Request server success, notify game client.");

					} else {

						if (listener != null) {
							listener.onActionFinish();
						}

						Log.d(TAG, "Request server failed, notify game client.");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 *
	 * @param status
	 *            客户端是否登录成功，否则重新构建登录，用户确认登录
	 */
	private void loginOK(boolean status, String userId, String token, final LoginParams.LoginType loginType,
			final Listener.GameListener listener) {

		Log.d(TAG, "Call loginOK.");
		// When the game reports that it is not logged in, or lacks userId or token, the flow logs
		// in through the plugin first and then reports the channel user id and token from
		// authInfo. Otherwise it reports the credentials it was given.
		if (!status || null == userId || null == token) {
			Log.d(TAG, "Executor Login opration.");
			mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType),
					new com.taltevel.helper.Listener.LoginListener() {

				@Override
				public void onLoginSuccess(AuthInfo authInfo) {
					Logger.d("loginSuccess=" + authInfo);
					loginMethod(loginType, authInfo.getChannelUserId(), authInfo.getToken(), listener);
				}

				@Override
				public void onloginFailed(String reason) {
					Log.d(TAG, "onloginFailed, reason=" + reason);
					if (listener != null) {
						listener.onActionFinish();
					}
				}

				@Override
				public void onLoginCancel() {
					Log.d(TAG, "Login cancel.");
					if (listener != null) {
						listener.onActionFinish();
					}
				}

			});
		} else {
			Log.d(TAG, "Already login, current userId=" + userId);
			loginMethod(loginType, userId, token, listener);
		}
	}

	/**
	 * Copies the charge parameters from sdkinfo into instance fields, then logs in through the
	 * plugin. On login success it enters the game with the role values, checks the account and
	 * starts the payment.
	 */
	private void payOK(LoginParams.LoginType loginType, JSONObject sdkinfo) {

		try {
			Logger.d("sdkinfo:" + sdkinfo.toString());
			userId = sdkinfo.optString("userId");
			amount = sdkinfo.optString("amount");
			productName = sdkinfo.optString("productName");
			customInfo = sdkinfo.optString("customInfo");
			productId = sdkinfo.optString("productId");
			serverId = sdkinfo.optString("serverId");
			ext = sdkinfo.optString("ext");
			roleLevel = sdkinfo.optString("roleLevel");
			roleName = sdkinfo.optString("roleName");
			roleId = sdkinfo.optString("roleId");
			createRoleTime = sdkinfo.optString("createRoleTime");
			channelName = sdkinfo.optString("channelName");
			serverName = sdkinfo.optString("serverName");

			Logger.d("From server obtain params: userId=" + userId + ", serverId=" + serverId + ", amount=" + amount
					+ "productId=" + productId + ", productName=" + productName + ", customInfo=" + customInfo
					+ ", channelName=" + channelName + ", ext=" + ext + ", serverName=" + serverName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType),
				new com.taltevel.helper.Listener.LoginListener() {

			@Override
			public void onLoginSuccess(AuthInfo authInfo) {

				Logger.d("authInfo=" + authInfo);
				// Empty role values become 0. For example, roleLevel "" gives level 0 and "12"
				// gives 12, and createRoleTime is handled the same way as a long.
				int level = TextUtils.isEmpty(roleLevel) ? 0 : Integer.parseInt(roleLevel);
				long createTime = TextUtils.isEmpty(createRoleTime) ? 0 : Long.parseLong(createRoleTime);
				EnterGameParams egParams = new EnterGameParams(authInfo.getUserId(), userId, serverId, serverName,
						roleId, roleName, level, createTime, 0);
				mPluginInterface.TALTEVELEnterGame(egParams);

				// An empty channel user id is only logged and the payment goes ahead. A channel
				// user id that differs from User.channelUserId stops the charge with a dialog,
				// unless channelName is "wdj" or "uc".
				if (TextUtils.isEmpty(authInfo.getChannelUserId())) {
					Logger.d("Channel userId is empty !");
				} else if (!authInfo.getChannelUserId().equals(User.channelUserId) && !channelName.equals("wdj")
						&& !channelName.equals("uc")) {

					Logger.d("The moblie phone account is not consistent with web.");

					final AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);

					adb.setTitle("请使用pc端的账号进行充值！");

					adb.setMessage("手机端账号与网页端不一致");

					adb.setCancelable(true);

					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}

					});

					// the login answer may come on a worker thread: the dialog is shown on the UI thread
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							adb.show();
						}
					});

					// This path ends after showing the dialog and never calls mGameListener, so
					// the game gets no onActionFinish for it.
					return;
				}

				try {
					// Waits 2000 ms on the callback's thread before building the pay request. Any
					// exception in this block, such as an ext that is not a JSON object text, is
					// reported to the game only as onActionFinish.
					Thread.sleep(2000);
					JSONObject extJson = new JSONObject(ext);
					PayParams payparams = new PayParams(amount, customInfo, productName, productId,
							extJson.optString("productDesc"), extJson.optString("goodsNum"));
					callTALTEVELPayMethod(payparams);

				} catch (Exception e) {
					if (mGameListener != null) {
						mGameListener.onActionFinish();
					}
				}

			}

			@Override
			public void onloginFailed(String reason) {
				Log.d(TAG, "onloginFailed, reason=" + reason);
				if (mGameListener != null) {
					mGameListener.onActionFinish();
				}
			}

			@Override
			public void onLoginCancel() {
				Log.d(TAG, "onLoginCancel.");
				if (mGameListener != null) {
					mGameListener.onActionFinish();
				}
			}

		});
	}

	/**
	 * Finds UnityPlayer.UnitySendMessage by reflection and calls it with mGameObj as the target
	 * object name. Because the method is static, the receiver argument has no effect. mGameObj
	 * must already be set, which the Unity overload of startScan does. Failures are only printed.
	 */
	private static void sendMessageToUnity(String methodName, String message) {

		try {
			Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
			Method method = classtype.getMethod("UnitySendMessage",
					new Class[] { String.class, String.class, String.class });

			method.invoke(method, mGameObj, methodName, message);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @return unity 获得当前Activity
	 */
	public Activity getUnityCurrentActivity() {

		// Reads the static UnityPlayer.currentActivity field and returns null when the class or
		// the field cannot be found.
		Activity activity = null;
		try {
			Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
			Field field = classtype.getField("currentActivity");
			activity = (Activity) field.get(null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return activity;

	}

	/**
	 * 
	 * @param activity
	 * @param loginType
	 *            平台单独登录分渠道处理
	 * @param status
	 *            在游戏内调用时手机端已经登录的状态是否是已经登录
	 * @param userId
	 *            在访问服务器的userId
	 * @param token
	 *            在访问服务器的token
	 * @param extra
	 *            扫描出来后信息,带到服务器验证的字段值
	 * @param isAction
	 *            扫描成功是否需要jar包后续操作，扫描出来就完成就是false，否则true
	 * @param listener
	 *            返回接口
	 */
	public void startScan(Activity activity, final LoginParams.LoginType loginType, boolean status, String userId,
			String token, final String extra, final boolean isAction, Listener.GameListener listener) {

		Log.d(TAG, "activity=" + activity + ", loginType=" + loginType + ", status=" + status + ", userId=" + userId
				+ ", extra=" + extra + ", isAction=" + isAction);

		// The activity and the listener are kept on the singleton, so each call replaces the ones
		// that the login and pay callbacks of an earlier scan would use.
		mActivity = activity;

		mGameListener = listener;

		// A finished scan is always forwarded to the game first, and the server step follows only
		// when isAction is true and the plugin interface is found. A cancel is also forwarded as
		// onScanFinish, with the cancel's scanInfo.
		final OnScanListener scanListener = new OnScanListener() {

			@Override
			public void onScanFinish(String scanInfo, String scanExtra) {

				if (listener != null) {
					Log.d(TAG, "onScanFinish scanInfo=" + scanInfo + ", extra=" + scanExtra);
					listener.onScanFinish(scanInfo);
				}

				if (isAction) {
					if (checkPluginInterface()) {
						ScanFinish(scanExtra, loginType, scanInfo, status, userId, token, listener);
					} else {
						Logger.d("Not find \"com.taltevel.helper.PluginInterface\" class, Not exector action.");
					}
				} else {
					Logger.d("Not exec request server.");
				}
			}

			@Override
			public void onScanCancel(String scanInfo) {
				Logger.d("Scan cancel.");
				if (listener != null) {
					listener.onScanFinish(scanInfo);
				}
			}
		};

		// Runs on the UI thread. The listener is registered right after startActivity in the same
		// runnable, before the scan screen can deliver a result.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				intent.putExtra("extra", extra);
				activity.startActivity(intent);

				CaptureActivity.setScanListener(scanListener);
			}
		};

		activity.runOnUiThread(runnable);

	}

	/**
	 * 
	 * @param mGameObj
	 *            Unity Parent object name
	 * @param extra
	 *            扫描出来后信息,带到服务器验证的字段值
	 * @param loginTypeSDK
	 *            平台单独登录分渠道处理 QQ/WX,暂只用到这两个，如果其它登录方式其实写什么都可以
	 * @param status
	 *            在游戏内调用时手机端已经登录的状态是否是已经登录
	 * @param userId
	 *            在访问服务器的userId
	 * @param token
	 *            在访问服务器的token
	 * @param isAction
	 *                 扫描成功是否需要jar包后续操作，扫描出来就完成就是false，否则true
	 */
	public void startScan(String mGameObj, String extra, String loginTypeSDK, boolean status, String userId,
			String token, boolean isAction) {

		Logger.d("startScan loginType=" + loginTypeSDK);

		Scan.mGameObj = mGameObj;

		// Any value other than "QQ" or "WX", in any letter case, maps to COMMON, and so does null,
		// because equalsIgnoreCase is called on the literal.
		LoginParams.LoginType loginType = LoginParams.LoginType.COMMON;
		if ("QQ".equalsIgnoreCase(loginTypeSDK)) {
			loginType = LoginParams.LoginType.QQ;
		} else if ("WX".equalsIgnoreCase(loginTypeSDK)) {
			loginType = LoginParams.LoginType.WX;
		}

		// The listener maps onActionFinish to ACTION_FINISH with an empty message, and
		// onScanFinish to SCAN_FINISH with the scanned text, both sent to mGameObj.
		startScan(getUnityCurrentActivity(), loginType, status, userId, token, extra, isAction,
				new Listener.GameListener() {
			@Override
			public void onActionFinish() {

				Log.d(TAG, "UnitySendMessage onActionFinish");
				Scan.sendMessageToUnity(Scan.ACTION_FINISH, "");

			}

			@Override
			public void onScanFinish(String mybarcode) {

				Log.d(TAG, "UnitySendMessage onScanFinish: " + mybarcode);
				Scan.sendMessageToUnity(Scan.SCAN_FINISH, mybarcode);

			}

		});
	}

}
