/*
 * Reads an advertising id from the ADID key of a properties file bundled in the app's assets,
 * giving an empty string when no activity is passed or the file cannot be opened or read.
 */
package com.taltevel.helper;

import android.app.Activity;

import com.taltevel.helper.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 广告统计
 */
public class AdHelper {
    public static final String FILE_NAME = "ok_adid.cfg";

    /**
     * 文件存放路径 "assets/ok_adid.cfg";
     * 得到ADID
     */
    public String getAdId(Activity context) {
        String adId = "";
        if (context == null) {
            Logger.d("Please pass in Context is available !");
            adId = "";
        } else {
            try {
                InputStream is = context.getAssets().open(FILE_NAME);
                Properties p = new Properties();
                p.load(is);
                is.close();
                // getProperty returns null rather than an empty string when the file exists but
                // has no ADID key, so callers can get null here.
                adId = p.getProperty("ADID");
            } catch (IOException e) {
                Logger.e(FILE_NAME + " is not exist !");
            }
        }
        return adId;
    }
}
