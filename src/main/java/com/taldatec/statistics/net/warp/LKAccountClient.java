/*
 * Builds login and logout events and hands them to LKStringHttpClient.handleData. Both go through
 * request, which merges account, app, device and package maps into the payload, adds the event's
 * logId and wraps the map as the event's JSON value. Logout also carries logout extra info and
 * role info in the map, while login carries status and message as event fields.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKAccountInfo;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKAccountClient{
	
	public static void onSDKLogin(Context context, String status, String message){
		LKEvent event = new LKEvent(context);
		event.setEventId("lk_sdk_login");
		event.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
		event.setStatus(status);
		event.setMessage(message);
		request(event, null);
	}
	
	public static void onSDKLogout(Context context, LKAccountInfo accountInfo){
		LKEvent event = new LKEvent(context);
		event.setEventId("lk_sdk_logout");
		event.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
		Map<String, String> params = new HashMap<String, String>();
		// putAll overwrites existing keys, so on a clash the maps that request adds afterwards win
		// over logout and role values.
		params.putAll(LKInAppTrack.getLogoutExtInfo().toMap());
		params.putAll(LKInAppTrack.getRoleInfo().toMap());
		request(event, params);
	}
	
	private static void request(LKEvent event, Map<String, String> params){
		
		// Login passes null, so its payload holds only the maps merged here plus logId.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.putAll(LKInAppTrack.getAccountInfo().toMap());
		params.putAll(LKInAppTrack.getAppInfo().toMap());
		params.putAll(LKInAppTrack.getDeviceInfo().toMap());
		params.putAll(LKInAppTrack.getPackageInfo().toMap());
		// logId is put last, so it overrides any logId key from the merged maps.
		params.put("logId", event.getLogId());
		event.setEventValue(new JSONObject(params));
		String requestParams = event.toString();
		
		LKStringHttpClient.getInstance().handleData(requestParams);
	}

}
