/*
 * Reports level-enter and level-result events. Each public method passes a fixed event id to
 * request. request merges the caller's extra parameters with app, device, role and account info
 * from LKInAppTrack, stores them as JSON in an LKEvent and hands its string form to the shared
 * LKStringHttpClient.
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

/**
 * 关卡相关
 * 
 */
public class LKPassClient {

	/**
	 * 关卡进入
	 * 
	 * @param context
	 * @param extraMap 附加参数,可为 null
	 */
	public static void passEnter(Context context, Map<String, String> extraMap) {
		request(context, "lk_sdk_pass_enter", UrlConfig.getUrl(), extraMap);
	}
	
	/**
	 * 关卡结束
	 * 
	 * @param context
	 * @param extraMap 附加参数,可为 null
	 */
	public static void passResult(Context context, Map<String, String> extraMap) {
		request(context, "lk_sdk_pass_result",UrlConfig.getUrl(), extraMap);
	}
	
	private static void request(Context context,String eventId ,String url,Map<String, String> extraMap) {
		Map<String, String> map;
		if (extraMap != null) {
			// A non-null map is used as is, so the caller's own map receives every entry added
			// below.
			map = extraMap;
		} else {
			map = new HashMap<String, String>();
		}
		// Common entries are written after the caller's, so a caller key of the same name, such as
		// roleId, is overwritten.
		map.putAll(LKInAppTrack.getAppInfo().toMap()); // 通用消息
		map.putAll(LKInAppTrack.getDeviceInfo().getDeviceIds());
		map.put("serverId", LKInAppTrack.getRoleInfo().getServerId());
		map.put("roleId", LKInAppTrack.getRoleInfo().getRoleId());
		map.put("roleLevel", LKInAppTrack.getRoleInfo().getRoleLevel());
		map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
		map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
		LKEvent event = new LKEvent(context);
		event.setEventId(eventId);
		event.setEventTime(DeviceUtils.getNowTime() + "");
		
		// logId comes from the event, so it can only be added once the LKEvent exists and before
		// the map becomes JSON.
		map.put("logId", event.getLogId());
		JSONObject jsonObj = new JSONObject(map);
		event.setEventValue(jsonObj);
		LKStringHttpClient.getInstance().handleData(event.toString());
	}

}
