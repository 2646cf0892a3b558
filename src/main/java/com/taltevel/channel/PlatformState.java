/*
 * Bridges a game's plugin listeners to the U8 channel SDK. init registers one IU8SDKListener whose
 * callbacks send login, logout and pay outcomes both to the listeners held in fields and to
 * PluginInterface. Login runs in two stages: login() stores the listener and starts U8User login,
 * then onAuthResult posts the token to the server at login_url through loginAuth. Payment also
 * runs in two stages: pay() sends a pre-pay request, and its response is packed into a Bundle for
 * mHandler, which builds U8 PayParams and calls U8Pay. init must run before login or pay, because
 * the callbacks are only registered there; the lifecycle methods simply forward to U8SDK.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.collect.Login;
import com.taltevel.helper.modle.PayParams;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.LoginInfo;
import com.taltevel.helper.utils.PrePayInfoWithJava;
import com.taltevel.helper.utils.User;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayResult;
import com.u8.sdk.SDKTools;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PlatformState _instanceSingle = null;
	/**
	 * Static so the IU8SDKListener registered in init can reach these; mInitListener and mActivity
	 * are set inside init's UI-thread runnable, and mLoginListener is set by login and read in
	 * onAuthResult.
	 */
	public static Listener.InitListener mInitListener;
	public static Activity mActivity;
	public static Listener.LoginListener mLoginListener;
	/**
	 * Set at the start of pay and read by onPayResult and by result code 11.
	 */
	public Listener.PayListener mPayListener;
	/**
	 * Holds the server payment id copied out of the Bundle in mHandler, later reported in PayInfo
	 * on success; the orderId inside onPrePayFinish is a separate local.
	 */
	private String orderId;
	/**
	 * Assigned in mHandler just before U8Pay.pay, so onPayResult reads the parameters of the
	 * payment most recently started.
	 */
	private PayParams mPayParams;
	/**
	 * Reset to null at the start of every pre-pay response before being parsed again.
	 */
	private String code;
	private String expandInfo;
	/**
	 * Read from config in pay and reused by mHandler, so both requests carry the same URL.
	 */
	private String notifyUrl;

	public static PlatformState getInstance() {
		if (_instanceSingle == null) {
			_instanceSingle = new PlatformState();
		}
		return _instanceSingle;
	}

	/**
	 * 登录验证
	 * 
	 * @param mActivity
	 * @param userID
	 * @param extension
	 * @param listener
	 */
	private void loginAuth(Context mActivity, final String userID, JSONObject extension, final Listener.LoginListener listener) {
		// A null listener returns before any request, so neither the server nor PluginInterface
		// hears about this login.
		if (listener == null) {
			Logger.d("LoginListener is null");
			return;
		}

		String loginUrl = Helper.getPrePayUrl(mActivity, "login_url");
		Logger.d("loginUrl=" + loginUrl);
		final LoginInfo mLoginInfo = new LoginInfo(mActivity, "", userID, extension);
		Helper.LoginAuth(loginUrl, mLoginInfo.getLoginInfo(), new Helper.LoginAuthListener() {

			@Override
			public void onLoginSuccess(String response) {
				// If the response is not valid JSON the empty object stays, optInt gives
				// ret_status 0, and the failure branch runs.
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject = new JSONObject(response);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				int ret_status = mJsonObject.optInt("ret_status");
				if (ret_status == 1) {
					JSONObject data = mJsonObject.optJSONObject("data");
					AuthInfo mAuthInfo = null;
					int result = data.optInt("result");
					// Only result 1 counts as success; token and userId from data form the
					// AuthInfo, then the caller, PluginInterface and the Login event are told in
					// that order.
					if (result == 1) {
						String token = data.optString("token");
						String uid = data.optString("userId");
						mAuthInfo = new AuthInfo(uid, token);
						if (listener != null) {
							listener.onLoginSuccess(mAuthInfo);
							Logger.d("authInfo:" + mAuthInfo.toString());
							PluginInterface.getInstance().notifyLoginSuccess(mAuthInfo);
							Login.loginEvent(Login.LOGIN_SUCCESS, User.gameId, "");
						}
					} else {
						// Both failure branches send the same text to listeners; the
						// distinguishing value goes only to the log and to the Login event detail.
						Logger.d("LOGIN_FAIL:result=" + result);
						listener.onloginFailed("loginAuth  is fail");
						PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
						Login.loginEvent(Login.LOGIN_FAILED, User.gameId, "result=" + result);
					}
				} else {
					Logger.d("LOGIN_FAIL:ret_status=" + ret_status);
					listener.onloginFailed("loginAuth  is fail");
					PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
					Login.loginEvent(Login.LOGIN_FAILED, User.gameId, "ret_status=" + ret_status);
				}

			}

			@Override
			public void onloginFailed(String reason) {
				// A failed request passes its reason on to the Login event but not to the
				// listeners.
				Logger.d("LOGIN_FAIL:reason=" + reason);
				listener.onloginFailed("loginAuth  is fail");
				PluginInterface.getInstance().notifyLoginFailed("loginAuth  is fail");
				Login.loginEvent(Login.LOGIN_FAILED, User.gameId, reason);
			}
		});

	}

	/**
	 * url编码
	 * 
	 * @param str
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String urlEncode(String str) {
		// Stays empty if UTF-8 is unsupported; otherwise URLEncoder gives form encoding, so "a b"
		// becomes "a+b".
		String strEncode = "";
		try {
			strEncode = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
			Logger.d("strEncode=" + strEncode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strEncode;
	}

	/*********************** 大家都有的东东 ***********************/
	public void exit(final Activity mActivity, final Listener.ExitListener listener) {

		// Runs on the UI thread and submits data type 5 before asking U8User to exit.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.d("exit...");
				PlatformState.getInstance().submit(5);
				U8User.getInstance().exit();
			}
		});

	}

	public void init(final Activity mActivity, final Listener.InitListener listener) {
		Logger.d("---init !");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mInitListener = listener;
				PlatformState.mActivity = mActivity;
				Logger.d("onCreate...");
				// Registered before U8SDK.init so callbacks raised during initialization already
				// reach this listener.
				U8SDK.getInstance().setSDKListener(new IU8SDKListener() {

					@Override
					public void onSwitchAccount(String oldMsg) {
					}

					@Override
					public void onSwitchAccount() {
					}

					@Override
					public void onResult(final int code, final String msg) {
						// Codes are handled on the main thread; only 5, 8 and 11 act beyond
						// logging.
						U8SDK.getInstance().runOnMainThread(new Runnable() {

							@Override
							public void run() {
								Logger.d("code=" + code + "-----------onResult:" + msg);
								switch (code) {
								case 1:
									Logger.d("初始化成功");
									break;
								case 2:
									Logger.d("初始化失败=" + msg);
									break;
								case 5:
									Logger.d("登录失败=" + msg);
									PluginInterface.getInstance().notifyLoginFailed(msg);
									Logger.d("login faile:" + msg);
									break;
								case 8:
									U8Analytics.getInstance().logout();
									break;
								case 10:
									Logger.d("支付成功=" + msg);

									break;
								case 11:
									Logger.d("支付失败" + msg);
									mPayListener.onPayFailed(msg);
									PluginInterface.getInstance().notifyPayFailed(msg);
									break;
								case 23:
									Logger.d("分享成功=" + msg);
									break;
								case 24:
									Logger.d("分享失败=" + msg);
									break;

								default:
									Logger.d("其他=" + msg);
									break;
								}
							}
						});
					}

					@Override
					public void onPayResult(PayResult result) {
						// Builds PayInfo from mPayParams and the orderId field, both written by
						// mHandler before U8Pay.pay, so it depends on a payment having gone
						// through that path.
						mPayListener.onPaySuccess(new PayInfo(mPayParams.getAmount(), mPayParams.getProductId(), orderId));
						PluginInterface.getInstance().notifyPaySuccess(
								new PayInfo(mPayParams.getAmount(), mPayParams.getProductId(), orderId));
						Logger.d("pay success...");
					}

					@Override
					public void onLogout() {
						// Logout is forwarded to the listener saved in init and to PluginInterface
						// on the UI thread.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Logger.d("logout...");
								if (mInitListener != null) {
									mInitListener.onLogoutSuccess();
								}
								PluginInterface.getInstance().notifyLogout();

							}
						});
					}

					@Override
					public void onAuthResult(final UToken token) {

						// On success the token is wrapped as {"token": ...} for the server, and
						// the user id becomes a string by concatenation.
						if (token.isSuc()) {
							String strToken = token.getToken();

							final String uid = token.getUserID() + "";
							Logger.d("获取Token成功");

							/***********************************
							 * 登录校验
							 **************************************/
							Logger.d("U8SDK", "the login test url is " + SDKTools.getMetaData(mActivity, "U8_LOGIN_GAME_URL"));

							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("token", strToken);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If login was never called, mLoginListener is null and loginAuth
							// returns after logging.
							loginAuth(mActivity, uid, jsonObject, mLoginListener);

						} else {

							Logger.d("获取Token失败");
							if (mLoginListener != null) {
								mLoginListener.onloginFailed("token is fail");
							}
							PluginInterface.getInstance().notifyLoginFailed("token is fail");

						}
					};

					@Override
					public void onLoginResult(String result) {
					}

					@Override
					public void onInitResult(InitResult result) {

					}
				});

				// 初始化
				U8SDK.getInstance().init(mActivity);
				U8SDK.getInstance().onCreate();
				InitInfo mInitInfo = null;
				// Exit support is queried after the SDK init call; the first InitInfo flag is
				// always false here.
				if (U8User.getInstance().isSupport("exit")) {
					mInitInfo = new InitInfo(false, true); // 不是渠道登录，支持退出
				} else {
					mInitInfo = new InitInfo(false, false); // 不是渠道登录，不支持退出
				}
				// Called right after the init calls return, without waiting for onResult code 1.
				listener.onInitSuccess(mInitInfo);
			}
		});

	}

	/**
	 * 登录功能
	 */
	public void login(final Activity mActivity, final Listener.LoginListener listener) {
		Logger.d("login......");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Stored on the UI thread before U8User login starts, so onAuthResult finds it.
				mLoginListener = listener;
				U8User.getInstance().login();
			}
		});

	}

	/**
	 * 注销功能
	 */
	public void logout(final Activity mActivity, Listener.LogoutListener listener) {
		Logger.d("logout...");
		// When the SDK handles logout, the outcome arrives later through onLogout; otherwise the
		// listener and PluginInterface are told at once.
		if (U8User.getInstance().isSupport("logout")) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					U8User.getInstance().logout();
				}
			});
		} else {
			listener.onLogoutSuccess();
			PluginInterface.getInstance().notifyLogout();
		}
	}

	/**
	 * Activity结果回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onActivityResult...");
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Activity mActivity) {

	}

	public void onDestory(Activity mActivity) {
		U8SDK.getInstance().onDestroy();
	}

	public void onNewIntent(Intent intent) {
		U8SDK.getInstance().onNewIntent(intent);
	}

	public void onPause(Activity mActivity) {
		U8SDK.getInstance().onPause();
	}

	public void onRestart(Activity mActivity) {
		U8SDK.getInstance().onRestart();
	}

	public void onResume(Activity mActivity) {
		U8SDK.getInstance().onResume();
	}

	public void onStart(Activity mActivity) {
		U8SDK.getInstance().onStart();
	}

	public void onStop(Activity mActivity) {
		U8SDK.getInstance().onStop();
	}

	/**
	 * Bound to the main looper, so U8Pay.pay runs on the main thread whatever thread
	 * onPrePayFinish ran on.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			Logger.d("start pay...");
			Bundle data = msg.getData();
			// Overwrites the field with the payment id so onPayResult can report it.
			orderId = data.getString("orderId");
			String u8OrderID = data.getString("u8OrderID");
			String u8Extension = data.getString("u8Extension");
			PayParams payParams = (PayParams) data.get("payParams");
			mPayParams = payParams;

			com.u8.sdk.PayParams u8PayParams = new com.u8.sdk.PayParams();
			// Integer.valueOf parses the string fields; price is the amount as given, so amount
			// "6" gives price 6 here but money 600 in the pre-pay request.
			u8PayParams.setBuyNum(Integer.valueOf(payParams.getGoodsNum())); // 设置购买数量
			u8PayParams.setExtension(u8Extension); // 设置扩展信息，角色自定义信息
			u8PayParams.setPrice(Integer.valueOf(payParams.getAmount()));
			u8PayParams.setProductId(payParams.getProductId());
			u8PayParams.setProductName(payParams.getProductName());
			u8PayParams.setProductDesc(payParams.getProductDesc());
			u8PayParams.setRoleId(User.roleId);
			u8PayParams.setRoleName(User.roleName);
			u8PayParams.setServerId(User.serverId);
			u8PayParams.setServerName(User.serverName);
			u8PayParams.setPayNotifyUrl(notifyUrl);
			u8PayParams.setOrderID(u8OrderID);
			Logger.d("u8PayParams=" + u8PayParams.toString());
			U8Pay.getInstance().pay(u8PayParams);
		};
	};

	/**
	 * 支付：先发起预支付请求获取订单信息，再通过U8SDK发起支付
	 * 
	 * @param mActivity
	 * @param payParams
	 * @param listener
	 */
	public void pay(final Activity mActivity, final PayParams payParams, final Listener.PayListener listener) {
		// Stored before the UI-thread runnable so every callback can reach the listener.
		mPayListener = listener;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				notifyUrl = Helper.getPrePayUrl(mActivity, "notifyUrl");

				JSONObject js = new JSONObject();
				try {
					js.put("userID", User.channelUserId);
					js.put("productID", payParams.getProductId());
					js.put("productName", urlEncode(payParams.getProductName()));
					js.put("productDesc", urlEncode(payParams.getProductDesc()));
					// The amount is scaled by 100 for the server: "6" becomes 600; a non-numeric
					// amount throws NumberFormatException, which the JSONException catch does not
					// handle.
					js.put("money", Integer.valueOf(payParams.getAmount()) * 100);
					js.put("roleID", User.roleId);
					js.put("roleName", urlEncode(User.roleName));
					js.put("serverID", User.serverId);
					js.put("serverName", urlEncode(User.serverName));
					js.put("notifyUrl", notifyUrl);
					Logger.d("pay js=" + js.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON built above travels as the last argument alongside the raw product
				// fields and "MD5".
				PrePayInfoWithJava mPrePayInfo = new PrePayInfoWithJava(mActivity, payParams.getProductId(), payParams.getProductName(),
						payParams.getProductDesc(), payParams.getAmount(), payParams.getGoodsNum(), "MD5", payParams.getAttach(), js.toString());
				HashMap<String, String> prePayInfo = mPrePayInfo.getPrePayInfo();
				String prePayUrl = mPrePayInfo.getPrePayUrl("pre_pay_url");
				Logger.d("prePayUrl : " + prePayUrl + ",notifyUrl=" + notifyUrl);

				// 预支付请求
				Helper.prePayRequestWithJava(prePayUrl, prePayInfo, new Helper.PrePayWithJavaListener() {

					@Override
					public void onPrePayFinish(String response) {

						// 从服务器获取支付订单号
						String orderId = null;
						// Clearing these makes a null response leave code null, so it falls to the
						// failure path below.
						code = null;
						expandInfo = null;
						if (response != null) { 
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject = new JSONObject(response);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							orderId = jsonObject.optString("payMentId");
							expandInfo = jsonObject.optString("expandInfo");
							code = jsonObject.optString("result");
						}

						Logger.d("code  : " + code);
						// Success needs result "1" in any case; a missing expandInfo comes back
						// from optString as "", which makes new JSONObject throw and also falls
						// through to failure.
						if ("1".equalsIgnoreCase(code) && expandInfo != null) {
							try {
								JSONObject mJsonObject = new JSONObject(expandInfo);
								String u8OrderID = mJsonObject.optString("orderID");
								String u8Extension = mJsonObject.optString("extension");
								Bundle mBundle = new Bundle();
								mBundle.putParcelable("payParams", payParams); // 传递的PayParams
																				// Parcelable需要注意public
																				// final
																				// class
								mBundle.putString("orderId", orderId);
								mBundle.putString("u8OrderID", u8OrderID);
								mBundle.putString("u8Extension", u8Extension);
								Message msg = mHandler.obtainMessage();
								msg.setData(mBundle);
								mHandler.sendMessage(msg);
								// Returning here skips the failure notification below.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached for a null response, a result other than "1", or expandInfo that
						// is not a JSON object.
						listener.onPayFailed("prePay is fail");
						PluginInterface.getInstance().notifyPayFailed("prePay is fail");

					}
				});

			}
		});

	}

	/**
	 * The caller chooses the data type; exit sends 5.
	 */
	public void submit(int type) {
		try {
			Logger.d("submit dataType=" + type);
			UserExtraData extraData = new UserExtraData();
			extraData.setDataType(type);
			extraData.setRoleID(User.roleId);
			extraData.setRoleLevel(User.roleLevel + "");
			extraData.setRoleName(User.roleName);
			// A non-numeric serverId throws here; every exception is caught below, so nothing is
			// submitted.
			extraData.setServerID(Integer.valueOf(User.serverId));
			extraData.setServerName(User.serverName);
			extraData.setRoleCreateTime(User.createRoleTime);
			// Level-up time reuses the role creation time, and the fields after vip are fixed
			// values.
			extraData.setRoleLevelUpTime(User.createRoleTime); // 等级提升时间
			extraData.setVip(User.roleVip + ""); // vip等级
			extraData.setRoleGender(2);
			extraData.setProfessionID("0");
			extraData.setPartyName("无");
			extraData.setPower("0");
			extraData.setPartyID("0");
			extraData.setPartyMasterID("0");
			extraData.setPartyMasterName("无");
			Logger.d("extraData=" + extraData.toString());
			U8User.getInstance().submitExtraData(extraData);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
