/*
 * Asks the server for configuration for one appId. It posts the encrypted JSON text of {"appId":
 * appId} to UrlConfig.GET_CONFIG_URL, and on success sets LKStatus.priorityCeche from the
 * response's logoutSendMethod field, which decides whether later LKStringHttpClient.handleData
 * calls store events or post them at once.
 */
package com.taldatec.statistics.net.warp;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKStatus;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.SecurityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LKInitClient {
	
	public static void onInit(String appId){
		request(appId);
	}
	
	private static void request(String appId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appId);
			String requestParams = SecurityUtil.Encrypt(jsonObject.toString(), "ENCRYPT_KEY_HERE");
			// When offline or without a response, the flag keeps its value; the callback only
			// logs.
			LKStringHttpClient.getInstance().requestByPost(UrlConfig.GET_CONFIG_URL, requestParams, new LKHttpClient.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					Logger.i("onRequestSuccess=" + response);
					try {
						JSONObject object = new JSONObject(response);
						// Only the exact string "1" enables cache-only mode; a missing key makes
						// optString return an empty string, so the flag becomes false.
						LKStatus.priorityCeche = "1".equals(object.optString("logoutSendMethod"));
						Logger.d("priorityCeche=" + LKStatus.priorityCeche);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRequestFailed(String reason) {
					Logger.i("onRequestFailed. reason=" + reason);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
