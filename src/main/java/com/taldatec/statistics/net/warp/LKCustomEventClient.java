/*
 * Sends fixed and custom events through one request method that merges app, account, role and
 * package maps, device ids and ip into the payload, adds the event's logId and passes the
 * serialized event to LKStringHttpClient.handleData. The two public methods differ only in event
 * id and in where the starting map comes from.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKCustomEventClient {
	
	/**
	 * The caller's map is used as the payload and modified in place; it may be null.
	 */
	public static void fixedEventInfo(Context context, Map<String, String> params){
		request(context, "lk_sdk_fixed_event", UrlConfig.getUrl(), params);
	}
	
	public static void onEvent(Context context, String eventValue){
		Map<String, String> params = new HashMap<String, String>();
		// The value is carried as one string under customInfo, not parsed as JSON, so it appears
		// in the payload as an escaped string.
		params.put("customInfo", eventValue);
		request(context, "lk_sdk_custom", UrlConfig.getUrl(), params);
	}
	
	private static void request(Context context, String eventId, String url, Map<String, String> params){

		if (null == params) {
			params = new HashMap<String, String>();
		}
		// Each putAll overwrites same-named keys, so later maps take precedence over the caller's
		// entries.
		params.putAll(LKInAppTrack.getAppInfo().toMap());
		params.putAll(LKInAppTrack.getAccountInfo().toMap());
		params.putAll(LKInAppTrack.getRoleInfo().toMap());
		params.putAll(LKInAppTrack.getPackageInfo().toMap());
		params.putAll(LKInAppTrack.getDeviceInfo().getDeviceIds());
		params.put("ip", LKInAppTrack.getDeviceInfo().getIp());
		LKEvent event = new LKEvent(context);
		event.setEventId(eventId);
		event.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
		// Put after all merges, so logId always comes from this event.
		params.put("logId", event.getLogId());
		event.setEventValue(new JSONObject(params));
		String requestParams = event.toString();
		LKStringHttpClient.getInstance().handleData(requestParams);
	}

}
