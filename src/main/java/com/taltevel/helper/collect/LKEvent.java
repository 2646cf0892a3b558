package com.taltevel.helper.collect;

import com.taltevel.helper.utils.Helper;

import org.json.JSONObject;

public class LKEvent {
    private String SDKVersion = "1.3.3";
    private String eventId;
    private JSONObject eventValue;
    private String eventTime;
    private String status = "1";
    private String message = "";
    private String logId = "";

    public LKEvent() {
        super();
        this.logId = Helper.MD5.getMD5(System.currentTimeMillis()
                + String.valueOf((int) (Math.random() * 9000.0 + 1000.0)));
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
        JSONObject eObject = new JSONObject();
        String result = null;
        try {
            eObject.put("SDKVersion", SDKVersion);
            eObject.put("eventId", eventId);
            eObject.put("eventValue", eventValue);
            eObject.put("eventTime", eventTime);
            eObject.put("status", status);
            eObject.put("message", message);
            result = SecurityUtil.Encrypt(eObject.toString(), "YOUR_AES_KEY_16B").replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
