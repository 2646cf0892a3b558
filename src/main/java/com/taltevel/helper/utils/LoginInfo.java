/*
 * Builds the parameter map for a login request from the static User fields, the given app and user
 * ids, and the JSON data. It then adds a "sign" entry computed over all the other entries. getSign
 * adds one fixed value under "key", sorts the keys, and joins the unencoded key=value pairs with
 * "&". It returns the lowercase MD5 hex of that string.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginInfo {
	private HashMap<String, String> loginInfo = new HashMap<String, String>();

	public LoginInfo(Context mContext, String appId, String userId, JSONObject data) {
		loginInfo.put("channelId", User.channelId);
		loginInfo.put("gameId", User.gameId);
		loginInfo.put("appId", appId);
		loginInfo.put("version", User.channelVersion);
		loginInfo.put("userId", userId);
		loginInfo.put("data", data.toString());
		// The sign is added last, so it is not part of its own input.
		loginInfo.put("sign", getSign(loginInfo));
	}

	public HashMap<String, String> getLoginInfo() {
		return loginInfo;
	}

	public static String getSign(Map<String, String> valuesMap) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.putAll(valuesMap);
		map.put("key", "SIGN_SALT_PLACEHOLDER");//加密盐密钥
		Set<String> set = map.keySet();
		List<String> keylist = new ArrayList<String>(set);
		// Sorting makes the signature independent of HashMap order. For example, {userId=7,
		// appId=3} plus key gives "appId=3&key=…&userId=7". Unlike serializeParams, values here
		// are not URL-encoded.
		Collections.sort(keylist);
		StringBuffer reqParams = new StringBuffer();
		for (int i = 0; i < keylist.size(); i++) {

			String key = keylist.get(i);
			String value = map.get(keylist.get(i));
			// 不在日志中输出盐值、用户ID和登录数据
			Logger.d("key键---值=" + key + ":" + ("key".equals(key) || "userId".equals(key) || "data".equals(key) ? "***" : value));
			reqParams.append(key).append("=");
			try {
				reqParams.append(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (i != keylist.size() - 1) {
				reqParams.append("&");
			}
		}
		String str = reqParams.toString();
		Logger.d("sign reqParams=" + str.replace("key=" + map.get("key"), "key=***").replace("userId=" + map.get("userId"), "userId=***")
				.replace("data=" + map.get("data"), "data=***"));
		return Helper.MD5.getMD5(str);
	}

}
