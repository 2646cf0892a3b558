/*
 * Sends the "lk_sdk_activity" event: the caller's map plus app and role maps, device ids,
 * passportId and ip, tagged with the event's logId, serialized and passed to
 * LKStringHttpClient.handleData.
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

public class LKActivityClient {
	
	public static void activity(Context context, Map<String, String> params){
		request(context, "lk_sdk_activity", UrlConfig.getUrl(), params);
	}
	
	private static void request(Context context, String eventId, String url, Map<String, String> params){

		// A caller's map is modified in place; keys it shares with the merged maps are overwritten
		// by them.
		if (null == params) {
			params = new HashMap<String, String>();
		}
		
		params.putAll(LKInAppTrack.getAppInfo().toMap());
		params.putAll(LKInAppTrack.getRoleInfo().toMap());
		// Only device ids and ip are taken here, not the full device map that other clients merge.
		params.putAll(LKInAppTrack.getDeviceInfo().getDeviceIds());
		params.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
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
