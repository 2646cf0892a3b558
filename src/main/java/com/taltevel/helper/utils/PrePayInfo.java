/*
 * Collects the fields of a pre-order request, mostly from the static User fields and the
 * manifest's channelCode, and encodes them for Helper.prePayRequest. getPrePayUrl must be called
 * before toString, because it is what loads sign.key from ok_config.cfg. toString then adds an MD5
 * signature over userName, orderidClient, chargeMoney, gatewayId and that key, and returns the
 * JSON as Base64.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 新的预下单请求-入参
 */
@Deprecated
public class PrePayInfo {
	private final String USERNAME = "userName";
	private final String ORDERIDCLIENT = "orderidClient";
	private final String CHARGEMONEY = "chargeMoney";
	private final String GATEWAYID = "gatewayId";
	private final String GAMEID = "gameId";
	private final String CUSTOMINFO = "customInfo";
	private final String PLATNAME = "platName";
	private final String SIGN = "sign";

	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 订单号
	 */
	private String orderidClient;
	/**
	 * 订单金额
	 */
	private String chargeMoney;
	/**
	 * 服务器编号
	 */
	private String gatewayId;
	/**
	 * 游戏id
	 */
	private String gameId;
	/**
	 *自定义参数
	 */
	private String customInfo;
	/**
	 * 渠道编号
	 */
	private String channelCode;
	
	private String signKey;
	
	private Context mContext;

	public PrePayInfo(Context ctx, String customInfo, String chargeMoney, String orderidClient) {
		mContext = ctx;
		userName = User.channelUserId;
		this.orderidClient = orderidClient;
		this.chargeMoney = chargeMoney;
		gatewayId = User.serverId;
		gameId = User.gameId;
		this.customInfo = customInfo;
		channelCode = Helper.getMeteDataByKey(mContext, "channelCode");
		if (TextUtils.isEmpty(channelCode)) {
			// This is an Error, not an Exception, so callers that catch Exception will not
			// intercept it.
			throw new IllegalAccessError("not find mate-data channelCode on AndroieManifest.xml !");
		}
	}

	private String getSign() {
		if (TextUtils.isEmpty(signKey)) {
			throw new IllegalArgumentException("sign.key is empty, please check ok_config.cfg !");
		}
		// Plain concatenation with no separators, for example "u1"+"O9"+"6"+"2"+key.
		return Helper.MD5.getMD5(userName + orderidClient + chargeMoney + gatewayId + signKey);
	}
	
	public String getPrePayUrl(String type){
		String prePayUrl = "";
		Properties props = new Properties();
		try {
			props.load(mContext.getAssets().open("ok_config.cfg"));
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		try {
			// Side effect: stores sign.key for getSign, or null if the key is absent.
			signKey = props.getProperty("sign.key");
			prePayUrl = props.getProperty(type);
		} catch (Exception e) {
			Logger.e("Exception: not find sign.key or "+type+" on ok_config.cfg file !");
		}
		return prePayUrl;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(USERNAME, userName);
			obj.put(ORDERIDCLIENT, orderidClient);
			obj.put(GATEWAYID, gatewayId);
			obj.put(GAMEID, gameId);
			obj.put(CUSTOMINFO, customInfo);
			obj.put(CHARGEMONEY, chargeMoney);
			obj.put(PLATNAME, channelCode);
			obj.put(SIGN, getSign());
			Logger.d("prePayInfo=" + obj.toString());
			// Base64.DEFAULT wraps lines and ends with a newline; the form encoding in
			// prePayRequest escapes these.
			return Base64.encodeToString(obj.toString().getBytes("utf-8"), Base64.DEFAULT);
		} catch (Exception e) {
			// Any failure, including the IllegalArgumentException from getSign when the key is
			// missing, ends here and makes the result an empty string.
			e.printStackTrace();
		}
		return "";
	}
}
