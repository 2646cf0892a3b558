/*
 * Builds a JSON result for each SDK callback (init, switch account, login, pay, logout, exit) and
 * delivers it to a named Unity game object through UnityPlayer.UnitySendMessage, using one fixed
 * Unity method name per callback. Each method starts from the caller's message parsed as a JSON
 * object, or from an empty object, then writes a "code" field chosen from the State (1 success, 2
 * cancel, -1 failed). It logs the text and sends it. The methods keep no state between calls, and
 * all are final, so subclasses inherit this delivery unchanged.
 */
package com.taltevel.helper.base;

import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnitySendMessage {
	/**
	 * Outcome of an SDK operation; each method turns it into the numeric "code" value Unity
	 * receives.
	 */
	public enum State{
		SUCCESS, CANCEL, FAILED
	}

	/**
	 * Unity method names; the script on the target game object must declare a method spelled
	 * exactly like each of these to receive the JSON string.
	 */
	private static final String ON_INIT_FINISH = "onInitFinish";
	private static final String ON_SWITCH_ACCOUNT_FINISH = "onSwitchAccountFinish";
	private static final String ON_LOGIN_FINISH = "onLoginFinish";
	private static final String ON_PAY_FINISH = "onPayFinish";
	private static final String ON_LOGOUT_FINISH = "onLogoutFinish";
	private static final String ON_EXIT_FINISH = "onExitFinish";

	/**
	 * 初始化回调
	 * @param state
	 * @param gameObject
	 * @param msg
	 */
	public final void onInitFinish(State state, String gameObject, String msg){
		JSONObject json;
		try {
			// TextUtils.isEmpty treats null and "" alike, so both start from {}; for example, a
			// null msg with SUCCESS sends {"code":1}.
			if(!TextUtils.isEmpty(msg)){
				json = new JSONObject(msg);
			}else{
				json = new JSONObject();
			}

			// put replaces any "code" already present in msg, so msg {"code":5,"x":1} with CANCEL
			// is sent as {"code":2,"x":1}.
			switch (state) {
				case SUCCESS:
					json.put("code", 1);
					break;

				case CANCEL:
					json.put("code", 2);
					break;

				case FAILED:
					json.put("code", -1);
					break;

				// Reached only if State gains a new constant; that case is reported as a failure
				// here.
				default:
					json.put("code", -1);
					break;
			}

			Logger.d("UnitySendMessage onInitFinish : "+json.toString());
			// The same serialized text that was logged is passed as the single string argument
			// Unity delivers to the method.
			UnityPlayer.UnitySendMessage(gameObject, ON_INIT_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换帐号回调
	 * @param state
	 * @param gameObject
	 * @param obj
	 */
	public final void onSwitchAccountFinish(State state, String gameObject, Object obj){
		JSONObject json = null ;
		try {
			// obj may be JSON text or an Integer code; any other type, null included, is logged
			// and the method returns without notifying Unity.
			if (obj instanceof String) {
				String str = (String) obj;
				if(!TextUtils.isEmpty(str)){
					json = new JSONObject(str);
				}else{
					json = new JSONObject();
				}
			} else if(obj instanceof Integer){
				int code = (Integer)obj;
				// A bare Integer is wrapped as a one-field object, for example 401 becomes
				// {"code":401}.
				String str = String.format("{\"code\":%d}", code);
				json = new JSONObject(str);
			} else {
				Logger.e("params: "+obj+" not callback game !");
				return;
			}

			switch (state) {
				case SUCCESS:
					json.put("code", 1);
					break;

				case CANCEL:
					json.put("code", 2);
					break;

				case FAILED:
					// 保留已有的code字段
					if (!json.has("code")) {
						json.put("code", -1);
					}
					break;

				default:
					json.put("code", -1);
					break;
			}

			Logger.d("UnitySendMessage "+"onSwitchAccountFinish"+" : "+json.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_SWITCH_ACCOUNT_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录回调
	 * @param state
	 * @param gameObject
	 * @param obj
	 */
	public final void onLoginFinish(State state, String gameObject, Object obj){
		// Same parsing and code rules as onSwitchAccountFinish, delivered to the login method name
		// instead.
		JSONObject json = null ;
		try {
			if (obj instanceof String) {
				String str = (String) obj;
				if(!TextUtils.isEmpty(str)){
					json = new JSONObject(str);
				}else{
					json = new JSONObject();
				}
			} else if(obj instanceof Integer){
				int code = (Integer)obj;
				String str = String.format("{\"code\":%d}", code);
				json = new JSONObject(str);
			} else {
				Logger.e("params: "+obj+" not callback game !");
				return;
			}

			switch (state) {
				case SUCCESS:
					json.put("code", 1);
					break;

				case CANCEL:
					json.put("code", 2);
					break;

				case FAILED:
					// 保留已有的code字段
					if (!json.has("code")) {
						json.put("code", -1);
					}
					break;

				default:
					json.put("code", -1);
					break;
			}

			Logger.d("UnitySendMessage "+"onLoginFinish"+" : "+json.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_LOGIN_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


    /**
     * 支付回调
     * @param state
     * @param gameObject
     * @param msg
     */
    public final void onPayFinish(State state, String gameObject, String msg){
        JSONObject json ;
        try {
            if(!TextUtils.isEmpty(msg)){
            	json = new JSONObject(msg);
            }else{
            	json = new JSONObject();
            }

            // Unlike login, FAILED always forces -1 here, overwriting any code the msg carried.
            switch (state) {
                case SUCCESS:
                    json.put("code", 1);
                    break;

                case CANCEL:
                    json.put("code", 2);
                    break;

                case FAILED:
                    json.put("code", -1);
                    break;

                // An unknown state is reported as success here, whereas onInitFinish reports it as
                // -1.
                default:
                    json.put("code", 1);
                    break;
            }

            Logger.d("UnitySendMessage "+"onPayFinish"+" : "+json.toString());
            UnityPlayer.UnitySendMessage(gameObject, ON_PAY_FINISH, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 登出回调
	 * @param state
	 * @param gameObject
	 * @param msg
	 */
	public final void onLogoutFinish(State state, String gameObject, String msg){
		JSONObject json ;
		try {
			if(!TextUtils.isEmpty(msg)){
				json = new JSONObject(msg);
			}else{
				json = new JSONObject();
			}

			switch (state) {
				case SUCCESS:
					json.put("code", 1);
					break;

				case CANCEL:
					json.put("code", 2);
					break;

				case FAILED:
					json.put("code", -1);
					break;

				default:
					// As in onPayFinish, an unknown state counts as success.
					json.put("code", 1);
					break;
			}

			Logger.d("UnitySendMessage "+"onLogoutFinish"+" : "+json.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_LOGOUT_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出游戏回调
	 * @param state
	 * @param gameObject
	 * @param msg
	 */
	public final void onExitFinish(State state, String gameObject, String msg){
		JSONObject json;
		try {
			if(!TextUtils.isEmpty(msg)){
				json = new JSONObject(msg);
			}else{
				json = new JSONObject();
			}

			switch (state) {
				case SUCCESS:
					json.put("code", 1);
					break;

				case CANCEL:
					json.put("code", 2);
					break;

				case FAILED:
					json.put("code", -1);
					break;

				default:
					// Parse errors skip delivery, so the game never hears the exit result.
					json.put("code", 1);
					break;
			}

			Logger.d("UnitySendMessage "+"onExitFinish"+" : "+json.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_EXIT_FINISH, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
