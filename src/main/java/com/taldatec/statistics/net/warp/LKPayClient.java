/*
 * Reports a purchase event. onPayment fills an LKEvent with the event id, time, status and
 * message. request merges the payment fields with app, account, device and role info from
 * LKInAppTrack, stores them as JSON in the event and sends its string form through
 * LKStringHttpClient.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;

import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.model.LKPayInfo;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKPayClient {

	/**
	 * 充值事件
	 * 
	 * @param context
	 * @param status 
	 * @param message 
	 * @param payInfo
	 */
	public static void onPayment(Context context, String status,
			String message, LKPayInfo payInfo) {
		LKEvent event = new LKEvent(context);
		event.setEventId("lk_sdk_purchase");
		event.setEventTime(DeviceUtils.getNowTime() + "");
		event.setStatus(status);
		event.setMessage(message);
		// payInfo.toMap() is called here, so payInfo must not be null.
		request(event,payInfo.toMap());
	}

	private static void request(LKEvent event, Map<String, String> extraMap) {

		// Payment fields go into a fresh map, leaving the caller's map unchanged, and the putAll
		// calls below overwrite any payment key of the same name.
		Map<String, String> map = new HashMap<String, String>();
		if (extraMap != null) {
			map.putAll(extraMap);
		} 
		map.putAll(LKInAppTrack.getAppInfo().toMap()); // 通用消息
		map.put("passportId", LKInAppTrack.getAccountInfo().getPassportId());
		map.put("passportName", LKInAppTrack.getAccountInfo().getPassportName());
		map.putAll(LKInAppTrack.getDeviceInfo().getDeviceIds());

		map.put("ip", LKInAppTrack.getDeviceInfo().getIp());
		map.putAll(LKInAppTrack.getRoleInfo().toMap());
       
		map.put("logId", event.getLogId());
		
		JSONObject jsonObj = new JSONObject(map);
		event.setEventValue(jsonObj);
		LKStringHttpClient.getInstance().handleData(event.toString());
		
	}
}
