package com.taltevel.helper.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.telephony.TelephonyManager;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Login {

    /**
     * 网络连接超时时间
     */
    private static final int CONNECT_TIME_OUT = 3000;

    /**
     * 网络读取超时时间
     */
    private static final int READ_TIME_OUT = 3000;

    public static String getAndroidId(Context context) {
        String androidId;
        try {
            androidId = context == null ? "" : Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.w("Acquire ANDROID_ID failed.");
            androidId = "";
        }
        return androidId;
    }

    public static String getDvid(Context context) {

        String deviceId = "";

        if (context == null) {
            return deviceId;
        }
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            Logger.w("Acquire deviceId failed.");
        }

        return deviceId;
    }

    static int mRetry = 0;

    /**
     * POST 请求，失败时按重试次数重新请求
     *
     * @param mUrl     url
     * @param mJsonreq 请求信息
     * @param retry    重试次数
     * @return 请求响应结果
     */
    private static byte[] getHttpResponseContentByPost(final URL mUrl, final String mJsonreq,
            final int retry) {
        byte[] content = null;
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        // 记录剩余的重试次数
        mRetry = retry;
        try {

            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                conn.setRequestProperty("Connection", "close");
            }

            out = conn.getOutputStream();
            out.write(mJsonreq.getBytes("UTF-8"));
            out.flush();

            int code = conn.getResponseCode();

            Logger.i("Response code is: " + code);

            if (HttpURLConnection.HTTP_OK == code) {
                in = conn.getInputStream();
                final ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
                byte[] temp = new byte[1024];
                int size = 0;
                while ((size = in.read(temp)) > 0) {
                    tempOut.write(temp, 0, size);
                }
                temp = tempOut.toByteArray();
                content = temp;
            } else if (retry > 0) {
                content = getHttpResponseContentByPost(mUrl, mJsonreq, retry - 1);
            } else {
                Logger.d("Retry " + mRetry + " times, but still failed.");
            }

            if (in != null) {
                in.close();
            }
            out.close();
        } catch (Exception e) {
            Logger.w("exception: " + e.getMessage());
            if (retry > 0) {
                content = getHttpResponseContentByPost(mUrl, mJsonreq, retry - 1);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return content;
    }


    public static final String url = "http://sdkdata.example";

    private static String getLoginEventUrl() {
        String eventUrl = BaseApplication.okconfig.getProperty("login.event.url");
        if (TextUtils.isEmpty(eventUrl)) {
            return url;
        } else {
            return eventUrl;
        }
    }


    private static synchronized void request(final String url, final String requestInfo) {

        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL nurl = new URL(url);
                    final byte[] content = getHttpResponseContentByPost(nurl, requestInfo, 0);
                    if (null == content) {
                        Logger.d("submit event failed.");
                    } else {
                        Logger.d("submit event success.");
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static final String LOGIN_FAILED = "0";
    public static final String LOGIN_SUCCESS = "1";
    public static final String LOGIN_CANCEL = "2";

    public static final void loginEvent(final String status, final String gameId, final String message) {
        LKEvent loginEvent = new LKEvent();
        loginEvent.setEventId("lk_sdk_login");
        loginEvent.setEventTime(String.valueOf(System.currentTimeMillis()));
        loginEvent.setStatus(status);
        loginEvent.setMessage(message);

        JSONObject json = null;
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put("logId", loginEvent.getLogId());
        eventValue.put("gameId", gameId);
        eventValue.put("androidId", getAndroidId(Active.mContext));
        eventValue.put("imei", getDvid(Active.mContext));
        eventValue.put("idfa", "");
        json = new JSONObject(eventValue);
        loginEvent.setEventValue(json);
        request(getLoginEventUrl(), loginEvent.toString());
    }

}
