/*
 * Opens a Sobot customer-service chat from Unity or from native Android code. Unity calls
 * UnityCallService with a JSON string, and the current Unity activity is found by reflection.
 * callService then parses that JSON on the main thread, fills an Information object and starts the
 * chat. No setup call is needed first, because initService does nothing.
 */
package com.lk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class CustomerService {
    private static final String TAG = CustomerService.class.getSimpleName();

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE, so the singleton
     * is created lazily and once, without locking.
     */
    private static final class CustomerServiceHolder {
        private static CustomerService INSTANCE = new CustomerService();

    }

    private CustomerService() {
    }

    public static final CustomerService getInstance() {
        return CustomerServiceHolder.INSTANCE;
    }

    /**
     * Reads the static field UnityPlayer.currentActivity by reflection, so no compile-time Unity
     * dependency is needed. A missing class or field throws IllegalStateException. Access errors
     * are only logged and then reach the null check, so this method never returns null.
     */
    private Activity getUnityCurrentActivity() {
        Activity activity = null;
        try {
            Class mClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field currentActivity = mClass.getField("currentActivity");
            activity = (Activity) currentActivity.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException("not in unity environment!");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new IllegalStateException("Unity is not offical!");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (activity == null) {
            throw new IllegalStateException("Please call init function after unity has been launched!");
        }
        return activity;
    }

    /**
     * this method for unity calling
     */
    public void UnityCallService(String jsonParams) {
        Log.d(TAG, "UnityCallService: " + jsonParams);
        Activity activity = getUnityCurrentActivity();
        callService(activity, jsonParams);
    }

    /**
     *
     * @param context activity context
     */
    public void callService(final Activity context, final String jsonParams) {
        Log.d(TAG, "callService: " + jsonParams);
        // The chat starts from a Runnable posted to the main looper, so callService may be called
        // from the Unity thread, and it returns before the chat opens.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Information information = new Information();
                try {
                    // optString gives an empty string for a missing key, so absent fields become
                    // empty. Only malformed JSON reaches the catch, which starts no chat. userId
                    // fills both uid and uname.
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    information.setAppKey(jsonObject.optString("appKey"));
                    information.setColor("");
                    information.setUid(jsonObject.optString("userId"));
                    information.setUname(jsonObject.optString("userId"));
                    information.setRealname(jsonObject.optString("nickname"));
                    information.setPhone(jsonObject.optString("phoneNum"));
                    information.setEmail(jsonObject.optString("email"));
                    SobotApi.startSobotChat(context, information);
                    // The listener is registered after each chat start and only logs the unread
                    // count.
                    SobotApi.setMessageListener(new MessageListener() {
                        @Override
                        public void onReceiveMessage(int noReadNum) {
                            Log.i(TAG, "onReceiveMessage :: noReadNum: " + noReadNum);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }; // Runnable

        mainHandler.post(myRunnable);
    }

    /**
     *
     * @param context application context
     * @deprecated
     */
    @Deprecated
    public void initService(Context context) {
        // Do nothing now!
    }

}
