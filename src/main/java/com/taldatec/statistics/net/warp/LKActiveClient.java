/*
 * Sends a one-time activation event, tracked by a boolean in a private SharedPreferences file. The
 * flag is cleared only in onRequestSuccess, so a failed attempt leaves it true and onActive sends
 * again on its next call. It posts through requestByPost directly, not handleData, so the
 * cache-only mode does not delay it. When offline, requestByPost stores the body, and a stored
 * copy sent later by requestCache has no callback, so it does not clear the flag.
 */
package com.taldatec.statistics.net.warp;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.convert.LKInAppTrack;
import com.taldatec.statistics.model.LKAppInfo;
import com.taldatec.statistics.model.LKEvent;
import com.taldatec.statistics.net.LKHttpClient;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LKActiveClient {
	
	private static final String SPRE_FILE_NAME = "spre_statistics";
	private static final String KEY_NAME = "isFristLaucher";
	
	public static void onActive(final Context context, LKAppInfo appInfo){
		SharedPreferences settings = context.getSharedPreferences(SPRE_FILE_NAME, Context.MODE_PRIVATE);
		//Check if it is first start
		boolean isFristLaucher = settings.getBoolean(KEY_NAME, true);
		if (!isFristLaucher) {
			Logger.d("This not first laucher, not execute active event.");
		} else {
			
			Map<String, String> params = new HashMap<String, String>();
			params.putAll(appInfo.toMap());
			params.putAll(LKInAppTrack.getDeviceInfo().toMap());
			params.putAll(LKInAppTrack.getPackageInfo().toMap());
			LKEvent event = new LKEvent(context);
			event.setEventId("lk_sdk_active");
			event.setEventTime(String.valueOf(DeviceUtils.getNowTime()));
			// logId is taken from the event and put before the map is frozen into the event's JSON
			// value.
			params.put("logId", event.getLogId());
			event.setEventValue(new JSONObject(params));
			String requestParams = event.toString();
			LKStringHttpClient.getInstance().requestByPost(UrlConfig.getUrl(), requestParams, new LKHttpClient.RequestCallback() {
				
				@Override
				public void onRequestSuccess(String response) {
					Logger.d("The first laucher, active event request success.");
					SharedPreferences settings = context.getSharedPreferences(SPRE_FILE_NAME, Context.MODE_PRIVATE);
					// Runs on a pool thread; commit writes synchronously there, so the next
					// onActive reads false.
					settings.edit().putBoolean(KEY_NAME, false).commit();
				}
				
				@Override
				public void onRequestFailed(String reason) {
					Logger.i("onRequestFailed. reason=" + reason);
				}
			});
			
		}
	}

}
