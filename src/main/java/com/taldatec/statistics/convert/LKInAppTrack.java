/*
 * Routes tracking events, named by fixed strings, to handlers that parse a JSON payload into
 * static info holders and hand the data to reporting clients. runInBackground is the only public
 * way into most handlers. The "lk_sdk_active" event has to come first, because only onInit stores
 * the activity, fills the info fields, points UrlConfig at the configured server, registers the
 * battery receiver and starts the HTTP client, and the handlers use those fields without null
 * checks. All state is static, so the process holds one set of account, role, pay, device and
 * logout data, and each event overwrites only the fields its handler sets. onResume and onPause
 * stamp session times (onPause also sends a logout report), and onDestroy releases the receiver,
 * HTTP client and database.
 */
package com.taldatec.statistics.convert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taldatec.statistics.config.UrlConfig;
import com.taldatec.statistics.db.DBManager;
import com.taldatec.statistics.db.DBOperator;
import com.taldatec.statistics.model.LKAccountInfo;
import com.taldatec.statistics.model.LKAppInfo;
import com.taldatec.statistics.model.LKDeviceInfo;
import com.taldatec.statistics.model.LKLogoutExtInfo;
import com.taldatec.statistics.model.LKPackageInfo;
import com.taldatec.statistics.model.LKPayInfo;
import com.taldatec.statistics.model.LKRoleInfo;
import com.taldatec.statistics.net.LKStringHttpClient;
import com.taldatec.statistics.net.warp.LKAccountClient;
import com.taldatec.statistics.net.warp.LKActiveClient;
import com.taldatec.statistics.net.warp.LKActivityClient;
import com.taldatec.statistics.net.warp.LKCustomEventClient;
import com.taldatec.statistics.net.warp.LKGameRoleClient;
import com.taldatec.statistics.net.warp.LKInitClient;
import com.taldatec.statistics.net.warp.LKPassClient;
import com.taldatec.statistics.net.warp.LKPayClient;
import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App内部使用的数据上报SDK
 */
public class LKInAppTrack {

    /**
     * Activity from the last activation event; every report call gets it through getContext. Null
     * until onInit runs.
     */
    private static Activity mActivity;
    /**
     * These holders are assigned together in onInit from each class's getInstance, and the
     * handlers below write into them directly, so any event other than activation needs activation
     * to have run first.
     */
    private static LKAccountInfo accountInfo;
    private static LKAppInfo appInfo;
    private static LKDeviceInfo deviceInfo;
    private static LKPayInfo payInfo;
    private static LKRoleInfo roleInfo;
    private static LKPackageInfo packageInfo;
    private static LKLogoutExtInfo logoutExtInfo;
    /**
     * Derived in onInit from the package name; stays null before that.
     */
    private static String databaseName;
    /**
     * Kept so the next onInit or onDestroy can unregister the same receiver object it registered.
     */
    private static DeviceUtils.BatteryReceiver receiver;
    
    /**
	 * 得到安卓上下文
	 * @return
	 */
    public static Context getContext() {
        // Returns the stored Activity as a Context, so it is null before activation.
        return mActivity;
    }

    /**
	 * 得到账户信息类的实例
	 * @return
	 */
    public static LKAccountInfo getAccountInfo() {
        // Before onInit the field is null and the getter falls back to getInstance, so callers get
        // an object rather than null; the other getters below follow the same rule.
        return accountInfo == null ? LKAccountInfo.getInstance() : accountInfo;
    }

    /**
	 * 得到APP相关信息类的实例
	 * @return
	 */
    public static LKAppInfo getAppInfo() {
        return appInfo == null ? LKAppInfo.getInstance() : appInfo;
    }

    /**
	 * 得到设备相关信息类的实例
	 * @return
	 */
    public static LKDeviceInfo getDeviceInfo() {
        // The fallback passes mActivity, which is still null if activation has not happened.
        return deviceInfo == null ? LKDeviceInfo.getInstance(mActivity) : deviceInfo;
    }

    /**
	 * 得到登出拓展信息类的实例
	 * @return
	 */
    public static LKLogoutExtInfo getLogoutExtInfo() {
        return logoutExtInfo == null ? LKLogoutExtInfo.getInstance() : logoutExtInfo;
    }

    /**
	 * 得到游戏内角色信息类的实例
	 * @return
	 */
    public static LKRoleInfo getRoleInfo() {
        return roleInfo == null ? LKRoleInfo.getInstance() : roleInfo;
    }

    /**
	 * 得到安装包相关信息类的实例
	 * @return
	 */
    public static LKPackageInfo getPackageInfo() {
        return packageInfo == null ? LKPackageInfo.getInstance(mActivity) : packageInfo;
    }

    /**
	 * 得到数据库名
	 * @return
	 */
    public static String getDataBaseName() {
        return databaseName;
    }
    
    /**
     * 初始化
     * @param activity
     */
    private static void onInit(Activity activity) {
    	// Stored first because the info lookups, the package-name read, the receiver registration
    	// and the HTTP client start all read mActivity.
    	mActivity = activity;

        deviceInfo = LKDeviceInfo.getInstance(mActivity);
        accountInfo = LKAccountInfo.getInstance();
        appInfo = LKAppInfo.getInstance();
        payInfo = LKPayInfo.getInstance();
        roleInfo = LKRoleInfo.getInstance();
        packageInfo = LKPackageInfo.getInstance(mActivity);
        logoutExtInfo = LKLogoutExtInfo.getInstance();

        // String.replace swaps every dot, so a package named "com.example.game" gives
        // "com_example_game_statistics.db".
        databaseName = Utils.getPackgeName(mActivity).replace(".", "_") + "_statistics.db";

        //初始化时删除7天前的数据
        DBOperator.getInstance().deleteDaysAgo(7);

        // Battery Info
        if (receiver != null) {
            // Unregistering goes through the application context because registration below uses
            // it too; Android rejects unregistering a receiver on a context it was not registered
            // with.
            mActivity.getApplicationContext().unregisterReceiver(receiver);
        }
        receiver = new DeviceUtils.BatteryReceiver();
        // onDestroy unregisters this receiver from the same application context.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Each call registers a new receiver in place of the one an earlier call left.
        mActivity.getApplicationContext().registerReceiver(receiver, filter);

        //初始化动态配置的上报URL
        UrlConfig.setUrl(Utils.getConfigUrl(mActivity));

        // 启动上报HTTP客户端
        LKStringHttpClient.getInstance().start(mActivity);
    }

    /**
     * 激活
     * @param eventValues
     */
    private static void onActivation(String eventValues) {
        // A payload that fails to parse is only logged: the app and GPU fields keep their old
        // values, and the ad id lookup and LKInitClient call still run.
        try {
            JSONObject jsonObject = new JSONObject(eventValues);

            // optString returns "" for an absent key, so an id missing from this payload replaces
            // any earlier value with an empty string.
            appInfo.setLkAdId(jsonObject.optString("lk_track_ad_id"));
            appInfo.setGameId(jsonObject.optString("lk_track_game_id"));
            appInfo.setChannelId(jsonObject.optString("lk_track_channel_id"));
            appInfo.setAppId(jsonObject.optString("lk_track_app_id"));

            //GPU Info
            if (jsonObject.has("lk_track_gpu_model") ||
                    jsonObject.has("lk_track_gpu_memory_size") ||
                    jsonObject.has("lk_track_gpu_version")) {
                // All three GPU fields are written once any one key is present; a payload with
                // only "lk_track_gpu_model" sets memory size and version to "".
                deviceInfo.setGPUModle(jsonObject.optString("lk_track_gpu_model"));
                deviceInfo.setGPUMemorySize(jsonObject.optString("lk_track_gpu_memory_size"));
                deviceInfo.setGPUVersion(jsonObject.optString("lk_track_gpu_version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //获取GoogleId(需要异步获取)
        DeviceUtils.getGoogleId(mActivity,new DeviceUtils.GoogleAdIdListener() {
            @Override
            public void onComplete(String googleId) {
                // The activation report is sent from this callback, only once the ad id has been
                // stored, so it is sent after the lookup completes; which thread runs it is up to
                // DeviceUtils.
                deviceInfo.setGoogleAdId(googleId);
                LKActiveClient.onActive(mActivity,appInfo);
            }
        });
        // Runs without waiting for the callback above, so this call does not depend on the ad id.
        LKInitClient.onInit(appInfo.getAppId());
    }

    /**
     * 登录方法
     * @param status
     * @param eventValues
     */
    private static void onSDKLogin(String status, String eventValues) {
        // status is "1", "0" or "2" as mapped by runInBackground for success, fail and cancel;
        // only "1" writes the account fields, the others read just an error message.
        try {
            String message = "";
            if (!TextUtils.isEmpty(eventValues)) {
                JSONObject jsonObject = new JSONObject(eventValues);
                // Callers always pass a string literal, so the switch never sees a null status.
                switch (status) {
                    case "1":
                        accountInfo.setPassportId(jsonObject.optString("lk_track_passport_id"));
                        accountInfo.setPassportName(jsonObject.optString("lk_track_passport_name"));
                        accountInfo.setPassportType(jsonObject.optString("lk_track_passport_type"));
                        accountInfo.setPassportBalance(jsonObject.optString("lk_track_passport_balance"));
                        break;
                    default:
                        message = jsonObject.optString("lk_track_message");
                        break;
                }
            }

            // The login time is stamped for every status, failures and cancels included, and also
            // when the payload is empty.
            logoutExtInfo.setLoginTime(String.valueOf(DeviceUtils.getNowTime()));

            Logger.i("status=" + status + ", message=" + message);
            // Only the status and message go to the client; with an empty payload or a success the
            // message is "".
            LKAccountClient.onSDKLogin(getContext(), status, message);
        } catch (Exception e) {
            // The broad catch covers JSON parse errors and anything thrown by the client, so the
            // caller never sees an exception from here.
            e.printStackTrace();
        }
    }

    /**
     * 登出方法
     * @param eventValues
     */
    private static void onSDKLogout(String eventValues) {
        try {
        	// The logout time is stamped before parsing, but because the report call sits inside
        	// the same try, a payload that fails to parse skips the report.
        	logoutExtInfo.setLogoutTime(String.valueOf(DeviceUtils.getNowTime()));

            if (!TextUtils.isEmpty(eventValues)) {
                JSONObject jsonObject = new JSONObject(eventValues);

                // These fields change only for a non-empty payload; onPause passes "", so its
                // logout report reuses the last values.
                logoutExtInfo.setMoney1(jsonObject.optString("lk_track_money1"));
                logoutExtInfo.setMoney2(jsonObject.optString("lk_track_money2"));
                logoutExtInfo.setExperience(jsonObject.optString("lk_track_exprience"));
            }

            LKAccountClient.onSDKLogout(getContext(), accountInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色
     * @param eventValues
     */
    private static void onCreateRole(String eventValues) {
        try {
            // Unlike onRoleUpgrade, the report below runs even after a parse failure, sending
            // whatever roleInfo held from earlier events.
            JSONObject jsonObject = new JSONObject(eventValues);

            // Level, union, balance and faction are not touched here, so they carry over from any
            // earlier enter-game or upgrade event.
            roleInfo.setServerId(jsonObject.optString("lk_track_server_id"));
            roleInfo.setServerName(jsonObject.optString("lk_track_server_name"));
            roleInfo.setRoleId(jsonObject.optString("lk_track_role_id"));
            roleInfo.setRoleName(jsonObject.optString("lk_track_role_name"));
            roleInfo.setCreateRoleTime(jsonObject.optString("lk_track_role_create_time"));
            roleInfo.setRoleCareer(jsonObject.optString("lk_track_role_career"));
            roleInfo.setRoleGender(jsonObject.optString("lk_track_role_gender"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LKGameRoleClient.onCreateRole(getContext(), roleInfo);
    }

    /**
     * 进入游戏
     * @param eventValues
     */
    private static void onEnterGame(String eventValues) {
        // All eleven role fields are overwritten; any key absent from the payload becomes "".
        try {
            JSONObject jsonObject = new JSONObject(eventValues);

            roleInfo.setServerId(jsonObject.optString("lk_track_server_id"));
            roleInfo.setServerName(jsonObject.optString("lk_track_server_name"));
            roleInfo.setRoleId(jsonObject.optString("lk_track_role_id"));
            roleInfo.setRoleName(jsonObject.optString("lk_track_role_name"));
            roleInfo.setRoleLevel(jsonObject.optString("lk_track_role_level"));
            roleInfo.setCreateRoleTime(jsonObject.optString("lk_track_role_create_time"));
            roleInfo.setRoleUnion(jsonObject.optString("lk_track_role_union"));
            roleInfo.setRoleBalance(jsonObject.optString("lk_track_role_balance"));
            roleInfo.setRoleCareer(jsonObject.optString("lk_track_role_career"));
            roleInfo.setRoleGender(jsonObject.optString("lk_track_role_gender"));
            roleInfo.setRoleFaction(jsonObject.optString("lk_track_role_faction"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LKGameRoleClient.onEnterGame(getContext(), roleInfo);
    }

    /**
     * 角色升级
     * @param eventValues
     */
    private static void onRoleUpgrade(String eventValues) {
        try {
            JSONObject jsonObject = new JSONObject(eventValues);

            // Only these four fields change; server and role identity stay as the last create-role
            // or enter-game event left them.
            roleInfo.setRoleLevel(jsonObject.optString("lk_track_role_level"));
            roleInfo.setRoleBalance(jsonObject.optString("lk_track_role_balance"));
            roleInfo.setRoleUnion(jsonObject.optString("lk_track_role_union"));
            roleInfo.setRoleFaction(jsonObject.optString("lk_track_role_faction"));

            // Sits inside the try, so no upgrade report is sent when the payload fails to parse.
            LKGameRoleClient.onRoleUpgrade(getContext(), roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     * @param status
     * @param eventValues
     */
    private static void onPayment(String status, String eventValues) {
        // payInfo is passed for every status, so a fail or cancel report carries the amount and
        // product from the last successful payment.
        try {
            String message = "";
            if (!TextUtils.isEmpty(eventValues)) {
                JSONObject jsonObject = new JSONObject(eventValues);
                // Any status other than "1" takes the message branch, matching the "0" and "2"
                // values runInBackground passes.
                if (status.equals("1")) {
                    payInfo.setAmount(jsonObject.optString("lk_track_money_amount"));
                    payInfo.setProductId(jsonObject.optString("lk_track_product_id"));
                    payInfo.setProductName(jsonObject.optString("lk_track_product_name"));
                } else {
                    message = jsonObject.optString("lk_track_message");
                }
            }

            Logger.i("status=" + status + ", message=" + message);
            LKPayClient.onPayment(getContext(), status, message, payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件
     * @param eventValues
     */
    public static void onCustomEvent(String eventValues) {
        // Public, unlike the other handlers, so it can be called directly as well as through
        // runInBackground.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(eventValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A payload that does not parse ends the call without any report.
        if (jsonObject == null) {
            return;
        }
        // optString yields "" when "customInfo" is absent, and the value's text form when it is a
        // nested object or number.
        String customInfo = jsonObject.optString("customInfo");

        LKCustomEventClient.onEvent(getContext(), customInfo);
    }

    /**
     * 关卡进入
     * @param eventValues
     */
    private static void passEnter(String eventValues){
        // A null or empty payload is skipped silently, with no log and no report.
        if (!TextUtils.isEmpty(eventValues)){
            try {

                JSONObject jsonObject = new JSONObject(eventValues);
                // Payload keys are renamed to the short map keys the pass client receives; missing
                // keys map to "".
                Map<String,String> map = new HashMap<>();
                map.put("enterTime",jsonObject.optString("lk_track_enter_time"));
                map.put("passId",jsonObject.optString("lk_track_pass_id"));
                map.put("key1",jsonObject.optString("lk_track_key1"));
                map.put("key2",jsonObject.optString("lk_track_key2"));
                map.put("key3",jsonObject.optString("lk_track_key3"));
                LKPassClient.passEnter(getContext(), map);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 关卡结果回传
     * @param eventValues
     */
    private static void passResult(String eventValues){
        if (!TextUtils.isEmpty(eventValues)){
            try {
                JSONObject jsonObject = new JSONObject(eventValues);
                Map<String,String> map = new HashMap<>();
                // Carries the same enter time and pass id keys as passEnter, plus the result id
                // and time.
                map.put("enterTime",jsonObject.optString("lk_track_enter_time"));
                map.put("passId",jsonObject.optString("lk_track_pass_id"));
                map.put("resultId",jsonObject.optString("lk_track_result_id"));
                map.put("resultTime",jsonObject.optString("lk_track_result_time"));
                map.put("key1",jsonObject.optString("lk_track_key1"));
                map.put("key2",jsonObject.optString("lk_track_key2"));
                map.put("key3",jsonObject.optString("lk_track_key3"));
                LKPassClient.passResult(getContext(), map);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 固定事件
     * @param eventValues
     */
    private static void fixedEvent(String eventValues){
        // Unlike the pass handlers, an empty payload is logged as an error before being dropped.
        if (TextUtils.isEmpty(eventValues)){
            Logger.e("fixedEvent eventValues is empty !");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(eventValues);
                // The three event keys become "eventPid", "eventGid" and "eventDesc"; absent ones
                // are sent as "".
                Map<String,String> map = new HashMap<>();
                map.put("eventPid",jsonObject.optString("lk_track_event_pid"));
                map.put("eventGid",jsonObject.optString("lk_track_event_gid"));
                map.put("eventDesc",jsonObject.optString("lk_track_event_desc"));
                LKCustomEventClient.fixedEventInfo(getContext(), map);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 活动事件
     * @param eventValues
     */
    private static void activity(String eventValues){
        if (TextUtils.isEmpty(eventValues)){
            Logger.e("Activity eventValues is empty !");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(eventValues);
                Map<String,String> map = new HashMap<>();
                // Most source keys carry the "lk_track_product_" prefix, but the operation type is
                // read from "lk_track_operation_type".
                map.put("activityId",jsonObject.optString("lk_track_product_activity_id"));
                map.put("activityTime",jsonObject.optString("lk_track_product_activity_time"));
                map.put("operationType",jsonObject.optString("lk_track_operation_type"));
                map.put("activityType1",jsonObject.optString("lk_track_product_activity_type1"));
                map.put("activityType2",jsonObject.optString("lk_track_product_activity_type2"));
                map.put("activityType3",jsonObject.optString("lk_track_product_activity_type3"));
                map.put("key1",jsonObject.optString("lk_track_key1"));
                map.put("key2",jsonObject.optString("lk_track_key2"));
                map.put("key3",jsonObject.optString("lk_track_key3"));
                LKActivityClient.activity(getContext(), map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销广播接收者并释放资源
     */
    public static void onDestroy(Activity activity) {
        // The receiver is cleared after unregistering so a second onDestroy, or a later onInit,
        // does not unregister it again.
        if (receiver != null && mActivity != null) {
            mActivity.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        // The client and database are released whether or not a receiver was registered; onInit is
        // the only place the client is started again.
        LKStringHttpClient.getInstance().stop();
        DBManager.closeDB();
    }
    
    /**
     * onResume调用
     * @param activity
     */
    public static void onResume(Activity activity) {
    	// The null check lets this run before activation without effect; once active, each resume
    	// restarts the login time.
    	if(logoutExtInfo != null){
    		logoutExtInfo.setLoginTime(DeviceUtils.getNowTime() + "");
    	}
    }
    
    /**
     * onPause调用
     * @param activity
     */
    public static void onPause(Activity activity) {
    	 if (logoutExtInfo != null) {
    		 // Stamps the logout time, then onSDKLogout stamps it again and sends a logout report,
    		 // so every pause after activation reports a logout.
    		 logoutExtInfo.setLogoutTime(DeviceUtils.getNowTime() + "");
             LKInAppTrack.onSDKLogout("");
         }
    }
    
    /**
     * 子线程运行的任务
     * @param activity
     * @param eventName
     * @param eventValues
     */
    public static void runInBackground(Activity activity, String eventName, String eventValues) {
        // Event names are matched exactly and unknown names are ignored; the activity argument is
        // used only by "lk_sdk_active", all other events use the activity stored then.
        if (eventName.equals("lk_sdk_active")) {
            LKInAppTrack.onInit(activity);
            LKInAppTrack.onActivation(eventValues);
        } else if (eventName.equals("lk_sdk_login_success")) {
            LKInAppTrack.onSDKLogin("1", eventValues);
        } else if (eventName.equals("lk_sdk_login_fail")) {
            LKInAppTrack.onSDKLogin("0", eventValues);
        } else if (eventName.equals("lk_sdk_login_cancel")) {
            LKInAppTrack.onSDKLogin("2", eventValues);
        } else if (eventName.equals("lk_sdk_logout")) {
            LKInAppTrack.onSDKLogout(eventValues);
        } else if (eventName.equals("lk_sdk_create_role")) {
            LKInAppTrack.onCreateRole(eventValues);
        } else if (eventName.equals("lk_sdk_enter_game")) {
            LKInAppTrack.onEnterGame(eventValues);
        } else if (eventName.equals("lk_sdk_role_upgrade")) {
            LKInAppTrack.onRoleUpgrade(eventValues);
        } else if (eventName.equals("lk_sdk_purchase_success")) {
            LKInAppTrack.onPayment("1", eventValues);
        } else if (eventName.equals("lk_sdk_purchase_fail")) {
            LKInAppTrack.onPayment("0", eventValues);
        } else if (eventName.equals("lk_sdk_purchase_cancel")) {
            LKInAppTrack.onPayment("2", eventValues);
        } else if (eventName.equals("lk_sdk_custom")) {
            LKInAppTrack.onCustomEvent(eventValues);
        } else if (eventName.equals("lk_sdk_pass_enter")){
            LKInAppTrack.passEnter(eventValues);
        } else if (eventName.equals("lk_sdk_pass_result")){
            LKInAppTrack.passResult(eventValues);
        } else if (eventName.equals("lk_sdk_fixed_event")){
            LKInAppTrack.fixedEvent(eventValues);
        } else if (eventName.equals("lk_sdk_activity")){
            LKInAppTrack.activity(eventValues);
        }
    }

}
