/*
 * Builds the pre-pay form as a string map from the static User fields and the order arguments,
 * then signs it.
 */
package com.taltevel.helper.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * 预下单请求-入参(表单), 签名方式与LoginInfo相同
 */
public class PrePayInfoWithJava {
	private HashMap<String, String> prePayInfo = new HashMap<String, String>();

	private Context mContext;

	public PrePayInfoWithJava(Context ctx, String productId, String productName, String productDesc, String amount,
			String goodsNum, String signType, String attach, String data) {
		mContext = ctx;
		// User fields are read now, so they must be set first; userId comes from
		// User.channelUserId.
		prePayInfo.put("channelId", User.channelId);
		prePayInfo.put("gameId", User.gameId);
		prePayInfo.put("appId", User.appId);
		prePayInfo.put("version", User.channelVersion);
		prePayInfo.put("userId", User.channelUserId);
		prePayInfo.put("productId", productId);
		prePayInfo.put("productName", productName);
		prePayInfo.put("productDesc", productDesc);
		prePayInfo.put("amount", amount);
		prePayInfo.put("goodsNum", goodsNum);
		prePayInfo.put("signType", signType);
		prePayInfo.put("attach", attach);
		prePayInfo.put("data", data);
		// Computed last so it covers every other field; later changes through getPrePayInfo's map
		// are not re-signed.
		prePayInfo.put("sign", LoginInfo.getSign(prePayInfo));
	}

	public HashMap<String, String> getPrePayInfo() {
		return prePayInfo;
	}

	public String getPrePayUrl(String type) {
		return Helper.getPrePayUrl(mContext, type);
	}
}
