/*
 * Sets up process-wide state when the Android application starts. attachBaseContext initialises
 * Logger first. onCreate then publishes the instance through getBaseApplication and sets the log
 * mode that getPrintMode reads from the ok_config.cfg asset. It copies metadata values looked up
 * by key into static User fields, initialises CrashHandler with the game id and finally runs the
 * registered creation hooks. Hooks live in an instance list managed by addApplicationCreate and
 * removeApplicationCreate, and only those present when notifyApplicationCreate runs are called.
 */
package com.taltevel.helper.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.exception.CrashHandler;
import com.taltevel.helper.expand.ApplicationObservable;
import com.taltevel.helper.expand.hook.ApplicationHook;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Android Application基类
 */
public class BaseApplication extends Application implements ApplicationObservable.ApplicationCreate {
    /**
     * Filled by getPrintMode and kept static and public, so its keys stay readable after onCreate;
     * it stays empty if the asset can't be opened.
     */
    public static Properties okconfig = new Properties();

    /**
     * Assigned in onCreate, so getBaseApplication returns null before that.
     */
    private static BaseApplication mBaseApplication = null;

    /**
     * Guards crash handler setup so it runs at most once per instance.
     */
    private boolean mCrashHandlerInit = false;

    /**
     * 获取Application实例
     * @return Application实例
     */
    public static final BaseApplication getBaseApplication(){
        return mBaseApplication;
    }

    private List<ApplicationHook.ApplicationCreateHook> applicationCreateHooks = new ArrayList<>();

    @Override
    public void addApplicationCreate(ApplicationHook.ApplicationCreateHook hook) {
        // The check uses equals, so a hook registered twice is still notified only once.
        if (!applicationCreateHooks.contains(hook)) {
            applicationCreateHooks.add(hook);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so Logger is initialised before the logging calls there.
        Logger.init(base);
    }

    /**
     * 获取调试模式, 从ok_config.cfg里面获取print.mode的值
     * @param context 任意Context
     * @return 返回print.mode的值, 默认为1
     */
    public int getPrintMode(Context context) {
        int printMode = 1;
        try {
            InputStream is = context.getAssets().open("ok_config.cfg");

            okconfig.load(is);
            is.close();
            String mode = okconfig.getProperty("print.mode");
            if (!TextUtils.isEmpty(mode)) {
                // For example, print.mode=0 yields 0, while 2.5 throws NumberFormatException and
                // leaves the default 1.
                printMode = Integer.valueOf(mode);
            }
        } catch (IOException | NumberFormatException e) {
            // A missing file keeps the default 1, as does an empty, absent or non-numeric print.mode.
            Logger.w("Not exist ok_config.cfg or no valid print.mode in ok_config.cfg, default is 1.");
        }
        return printMode;
    }

    @Override
    public void notifyApplicationCreate(Application application) {
        for (ApplicationHook.ApplicationCreateHook applicationCreateHook : applicationCreateHooks) {
            applicationCreateHook.onApplicationCreate(application);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("BaseApplication onCreate !");
        // Set before the hooks run, so a hook calling getBaseApplication gets this instance.
        mBaseApplication = this;
        Logger.setLogMode(getPrintMode(this));
        User.appId = Helper.getMeteDataByKey(this, "TALTEVEL_APP_ID");
        User.channelId = Helper.getMeteDataByKey(this, "TALTEVEL_CHANNEL_ID");
        User.gameId = Helper.getMeteDataByKey(this, "TALDATEC_GAME_ID");
        User.channelVersion = Helper.getMeteDataByKey(this, "TALTEVEL_CHANNEL_VERSION");/*渠道版本号*/
        Helper.getMeteDataByKey(this, "TALTEVEL_APP_KEY");
        Logger.d("TALTEVEL_APP_ID=" + User.appId + ", TALTEVEL_CHANNEL_ID=" + User.channelId + ", TALDATEC_GAME_ID="+ User.gameId + ", TALTEVEL_CHANNEL_VERSION=" + User.channelVersion);

        if (!mCrashHandlerInit) {
            CrashHandler ch = CrashHandler.getInstance();
            // Must come after the metadata reads because it receives User.gameId.
            ch.init(getApplicationContext(), User.gameId, String.valueOf(InitInfo.versionCode));
            mCrashHandlerInit = true;
        }
        // Hooks run last, once logging, the User fields and the crash handler are set.
        notifyApplicationCreate(this);
    }

    @Override
    public void removeApplicationCreate(ApplicationHook.ApplicationCreateHook hook) {
        // A hook that isn't registered is ignored, and one matching entry is removed.
        if (applicationCreateHooks.contains(hook)) {
            applicationCreateHooks.remove(hook);
        }
    }
}
