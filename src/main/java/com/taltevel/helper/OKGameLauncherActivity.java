/*
 * Launcher activity that picks one of two paths from the incoming intent. If the flags are exactly
 * NEW_TASK plus SINGLE_TOP and extras are present, it forwards the same intent to the game's main
 * activity and finishes. Otherwise it shows a splash view, either at once or after a two-second
 * delay, and then starts the next activity. The next activity is the alternate entry activity when
 * its name resource exists, and the game start class otherwise. Every target class name is read
 * from a string resource whose resource name is held as bytes in Define.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

/**
 *
 * 欢迎页启动类
 */
public class OKGameLauncherActivity extends Activity {

    /**
     * Decodes the bytes with the platform default charset and resolves them as a string resource
     * name in this package; 0 means no such resource.
     */
    private int getResId(byte[] name) {
        return getResources().getIdentifier(new String(name), "string", getPackageName());
    }

    /**
     * 切换到默认游戏启动页,如果有动画界面，则显示后关闭OK动画界面，启动游戏默认启动界面
     */
    private void switch2NextView() {
        // getString throws when the identifier is 0, so this path requires the game class name
        // resource to exist.
        String classname = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));
        String url = getIntent().getDataString();
        Intent intent = null;
        // Only a data URI with this prefix is copied, into both the "uc_data" and "data" extras;
        // every other launch starts the game with an empty intent and no extras.
        if(url!=null&&url.startsWith("aligames://gamecenter/startapp")){//表示一定从UC渠道直接启动
            Logger.d("test","data="+url);
            intent=new Intent();
            intent.putExtra("uc_data",url);
            intent.putExtra("data",url);
        }else{
            intent=new Intent();
        }
        intent.setClassName(getPackageName(), classname);
        startActivity(intent);
        // Finishing takes the launcher out of the back stack, so pressing back from the game does
        // not return to the splash.
        finish();
    }

    /**
     * 切换到移动mm启动页,如果有动画界面，则显示后关闭OK动画界面，启动mm
     */
    private void switchCMCCView() {
        String classname = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), classname);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + intent);
        Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());
        Bundle b = intent.getExtras();
        // The flags must match exactly; one more flag bit, or missing extras, sends the launch
        // down the splash path instead.
        if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && null != b) {
            if (getResId(Define.gameMainName) != 0) {
                String className = getString(getResId(Define.gameMainName));
                if (!TextUtils.isEmpty(className)) {
                    // The incoming intent is reused with its extras and retargeted at the main
                    // class; setFlags replaces all flags with REORDER_TO_FRONT, so an existing
                    // instance is brought forward.
                    intent.setClassName(OKGameLauncherActivity.this, className);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Logger.d("startActivity: " + className);
                } else {
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            } else {
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            // Finishes in every case of this branch, including when the class name resource is
            // missing or empty.
            finish();
        } else {
            // BEHIND follows the orientation of the activity underneath until a splash orientation
            // is applied.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            SplashView sv = new SplashView(this); //springboard view
            final int orientation = Helper.loadSplasView(this, sv);
            // A return of -1000 is treated as "no splash to show", so the hand-off happens
            // immediately.
            if (orientation == -1000) {
                // The presence of the entry-name resource alone selects the alternate entry
                // activity over the game start class.
                if (getResId(Define.cmccEnterName) == 0) {
                    switch2NextView();
                } else {
                    switchCMCCView();
                }
            } else {
                //设置启动页方向
                setRequestedOrientation(orientation);
                //设置启动页图片
                setContentView(sv);
                //延时显示，显示切换页面
                Handler handler = new Handler();
                // Runs on the main thread's looper after 2000 ms, which keeps the splash on screen
                // for two seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getResId(Define.cmccEnterName) == 0) {
                            switch2NextView();
                        } else {
                            switchCMCCView();
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only logged; it does not trigger another launch.
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }


}
