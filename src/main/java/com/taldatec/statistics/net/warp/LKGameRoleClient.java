/*
 * Reports role creation, game entry and role upgrade, each under its own event id. Every public
 * method passes roleInfo.toMap() to request, which adds app and package maps, passport id and
 * name, the device map and logId, then passes the serialized event to
 * LKStringHttpClient.handleData.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.model.LKRoleInfo;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKGameRoleClient {
	
	public static void onCreateRole(Context context, LKRoleInfo roleInfo){
		// toMap returns LKRoleInfo's shared map, so the keys request adds are written into that
		// object and stay there until its next toMap call clears them.
		request(context, "lk_sdk_create_role", UrlConfig.getUrl(), roleInfo.toMap());
	}
	
	public static void onEnterGame(Context context, LKRoleInfo roleInfo){
		request(context, "lk_sdk_enter_game", UrlConfig.getUrl(), roleInfo.toMap());
	}
	
	public static void onRoleUpgrade(Context context, LKRoleInfo roleInfo){
		request(context, "lk_sdk_role_upgrade", UrlConfig.getUrl(), roleInfo.toMap());
	}
	
	private static void request(Context context, String eventId, String url, Map<String, String> params){

		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.putAll(LKInAppTrack.getAppInfo().toMap());
		// Only passport id and name come from the account, not the full account map.
		params.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
		params.put("passportName", LKInAppTrack.getAccountInfo().getPassportName());
		params.putAll(LKInAppTrack.getPackageInfo().toMap());
		params.putAll(LKInAppTrack.getDeviceInfo().toMap());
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
