/*
 * Describes one analytics event and turns it into an encrypted one-line JSON string through
 * toString. The log id is taken from DeviceUtils when the event is built, while id, value, time,
 * status and message are set afterwards; status starts at "1" and message at "".
 */
package com.taldatec.statistics.model;

import android.content.Context;

import com.taldatec.statistics.convert.LKBuild;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.SecurityUtil;

import org.json.JSONObject;

public class LKEvent {

	private String SDKVersion = LKBuild.VERSION;// SDK用的版本号
	private String eventId;// 事件ID
	private JSONObject eventValue;// 事件内容
	private String eventTime;
	private String status = "1";
	private String message = "";
	private String logId = "";// 唯一ID

	public LKEvent(Context context) {

		logId = DeviceUtils.getUniqueId(context);
	}

	public String getEventId() {
		return eventId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public JSONObject getEventValue() {
		return eventValue;
	}

	public String getLogId() {
		return logId;
	}

	public String getMessage() {
		return message;
	}

	public String getSDKVersion() {
		return SDKVersion;
	}

	public String getStatus() {
		return status;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public void setEventValue(JSONObject eventValue) {
		this.eventValue = eventValue;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {

		// logId is not written into this JSON; it is only available through getLogId. org.json
		// drops a key whose value is null, so an unset eventId, eventValue or eventTime is left
		// out of the output.
		JSONObject jsonObject = new JSONObject();
		String reqData = null;
		try {
			jsonObject.put("SDKVersion", this.SDKVersion);
			jsonObject.put("eventId", this.eventId);
			jsonObject.put("eventValue", this.eventValue);
			jsonObject.put("eventTime", this.eventTime);
			jsonObject.put("status", this.status);
			jsonObject.put("message", this.message);
			reqData = jsonObject.toString();
			reqData = SecurityUtil.Encrypt(reqData,
					"YOUR_ENCRYPT_KEY");
			// Removes line breaks from the encrypted text so the result is a single line.
			reqData = reqData.replace("\n", "");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return reqData;
	}

}
