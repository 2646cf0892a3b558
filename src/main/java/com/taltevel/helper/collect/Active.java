package com.taltevel.helper.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Active {
    private static String mCheckUrl = "http://activation.example/tempSdkApi/activation.php";
    public static Context mContext = null;

    public interface CheckListener {
        void onFinish(String str);
    }

    public static final void check(final Context context, final String gameId) {
        mContext = context;
        if (context != null && !context.getFileStreamPath("lk-check-config").exists()
                && !getSharedPreferences(context)) {
            Logger.d(String.valueOf((Object) null) + ":" + context);
            check(context, -1161903906, null, new CheckListener() {
                @Override
                public void onFinish(String result) {
                    if (result == null) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.put("gameid", gameId);
                        result = jsonObject.toString();
                    } catch (Exception e) {
                        Logger.d("Check():json object error!");
                    }

                    HttpURLConnection connection = null;
                    InputStream in = null;
                    OutputStream out = null;
                    int responseCode;
                    try {
                        Logger.d("active url=" + getActivateUrl(context));
                        final URL url = new URL(getActivateUrl(context));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");

                        final byte[] mydata = result.getBytes("UTF-8");
                        connection.setRequestProperty("Content-length", "" + mydata.length);
                        connection.setRequestProperty("Content-Type", "text/plain");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Charset", "UTF-8");

                        /*
                         * Write data
                         */
                        out = connection.getOutputStream();
                        out.write(mydata);
                        out.close();

                        /*
                         * Get results
                         */
                        responseCode = connection.getResponseCode();
                        Logger.d("responseCode=" + responseCode);
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            in = connection.getInputStream();
                            final ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
                            byte[] temp = new byte[1024];
                            int size = 0;
                            while ((size = in.read(temp)) > 0) {
                                tempOut.write(temp, 0, size);
                            }
                            temp = tempOut.toByteArray();

                            final String responseText = new String(temp, "utf-8");
                            Logger.d("result=" + responseText);
                            Logger.d("upload check result successful!");
                            try {
                                final FileOutputStream fos = context.openFileOutput(
                                        "lk-check-config", Context.MODE_PRIVATE);
                                final String initData = "init";
                                fos.write(initData.getBytes("UTF-8"));
                                fos.close();
                            } catch (Exception e) {
                                Logger.d(e.toString());
                            }
                        } else {
                            Logger.d("upload check result failed!" + responseCode);
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        Logger.d("Exception: " + e.getCause());
                        saveSharedPreferences(context);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                }
            });
        }
    }

    public static void check(final Context context, final int action, final String ext,
            final CheckListener checkListener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("action", action);
                    boolean isHandle = true;
                    switch (action) {
                        // collect device information for activation
                        case -1161903906:
                            String checkData = checkInternal(context, ext);
                            Logger.i("checkResult=" + checkData);
                            if (null != checkListener) {
                                checkListener.onFinish(checkData);
                            }
                            break;
                        default:
                            isHandle = false;
                            break;
                    }
                    if (!isHandle) {
                        Logger.d(json.toString());
                        if (null != checkListener) {
                            checkListener.onFinish(json.toString());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    private static final String checkInternal(final Context context, final String ext) {
        if (null == context) {
            return null;
        }
        JSONObject obj2Jsp = new JSONObject();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int pWidth = dm.widthPixels;
        int pHeight = dm.heightPixels;
        int pDpi = dm.densityDpi;
        try {
            obj2Jsp.put("screen", pWidth + ":" + pHeight + ":" + pDpi);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            obj2Jsp.put("wifi", AppUtils.isWiFi(context));
            obj2Jsp.put("phonenumber", "null");
            obj2Jsp.put("gameId", User.gameId);
            obj2Jsp.put("activationSDKTime", AppUtils.timedate(System.currentTimeMillis()));
            obj2Jsp.put("timestamp", (int) (System.currentTimeMillis() / 1000));
            String installId = DeviceUtils.id(context);
            if (TextUtils.isEmpty(installId)) {
                obj2Jsp.put("installid", "null");
            } else {
                obj2Jsp.put("installid", installId);
            }
            try {
                TelephonyManager telMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = telMgr.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    obj2Jsp.put("deviceid", "null");
                } else {
                    obj2Jsp.put("deviceid", deviceId);
                }
                String pCountry = telMgr.getNetworkCountryIso();
                if (TextUtils.isEmpty(pCountry)) {
                    obj2Jsp.put("country", "null");
                } else {
                    obj2Jsp.put("country", pCountry);
                }
                String pOpCode = telMgr.getNetworkOperator();
                if (TextUtils.isEmpty(pOpCode)) {
                    obj2Jsp.put("opcode", "null");
                } else {
                    obj2Jsp.put("opcode", pOpCode);
                }
                String pOpName = telMgr.getNetworkOperatorName();
                if (TextUtils.isEmpty(pOpName)) {
                    obj2Jsp.put("opname", "null");
                } else {
                    obj2Jsp.put("opname", pOpName);
                }
                int pNetType = telMgr.getNetworkType();
                obj2Jsp.put("nwtype", pNetType);
                if (null == ext) {
                    int pDeviceType = telMgr.getPhoneType();
                    obj2Jsp.put("devicetype", pDeviceType);
                    String pSimCounty = telMgr.getSimCountryIso();
                    if (TextUtils.isEmpty(pSimCounty)) {
                        obj2Jsp.put("simcountry", "null");
                    } else {
                        obj2Jsp.put("simcountry", pSimCounty);
                    }
                    String pSimOpCode = telMgr.getSimOperator();
                    if (TextUtils.isEmpty(pSimOpCode)) {
                        obj2Jsp.put("simopcode", "null");
                    } else {
                        obj2Jsp.put("simopcode", pSimOpCode);
                    }
                    String pSimOpName = telMgr.getSimOperatorName();
                    if (TextUtils.isEmpty(pSimOpName)) {
                        obj2Jsp.put("simopname", "null");
                    } else {
                        obj2Jsp.put("simopname", pSimOpName);
                    }
                    String imsi = telMgr.getSubscriberId();
                    if (TextUtils.isEmpty(imsi)) {
                        obj2Jsp.put("imsi", "null");
                    } else {
                        obj2Jsp.put("imsi", imsi);
                    }
                    obj2Jsp.put("product", Build.PRODUCT);
                    obj2Jsp.put("industrial", Build.DEVICE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            obj2Jsp.put("sdk", Build.VERSION.SDK_INT);
            obj2Jsp.put("model", Build.MODEL);
            Logger.d(obj2Jsp.toString());
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        return obj2Jsp.toString();
    }

    private static String getActivateUrl(Context context) {
        String checkUrl = BaseApplication.okconfig.getProperty("activate.url");
        if (TextUtils.isEmpty(checkUrl)) {
            return mCheckUrl;
        } else {
            return checkUrl;
        }

    }

    private static boolean getSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE);
        return preferences.getBoolean("init", false);
    }

    private static void saveSharedPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lk-check-config", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("init", true);
        editor.commit();
    }

}
