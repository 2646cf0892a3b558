/*
 * Static helpers for the statistics code. They keep the database file under a size cap, produce
 * MD5 hex hashes, read the app label, package name, version, manifest metadata and a URL from an
 * asset config file, and check storage and network state. Most methods catch their own exceptions
 * and fall back to an empty string or false, logging through Logger.
 */
package com.taldatec.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.taldatec.statistics.db.DBOperator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

public class Utils {
	
	/**
	 * 查看数据库大小，如果大于20M，删除最早的50条数据，再接着检查，直到小于20M
	 * @param path
	 */
	public static void checkDBSize(String path){
		File dbFile;
		try {
			dbFile = new File(path);
			if (dbFile.exists() && dbFile.isFile()) {
			    long size = dbFile.length();
			    // Size in megabytes, rounded up to two places. For example, 20,971,521 bytes is
			    // 20.00000095 MB, which rounds up to 20.01 and exceeds 20, so even one byte over
			    // the limit triggers a trim.
			    float megaByteCount = 
			        new BigDecimal(size).divide(new BigDecimal(1048576), 2, BigDecimal.ROUND_UP).floatValue();
			    Logger.i("file size is: " + megaByteCount);
			    if(megaByteCount > 20){
			    	// Deletes the fifty oldest rows, then recurses to measure again; this repeats
			    	// until the measured size is at most 20. Any exception ends the loop.
			    	DBOperator.getInstance().deleteFiftyEarliest();
			    	checkDBSize(path);
			    }
			    
			} else {
			    Logger.i("file doesn't exist or is not a file");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static class MD5 {

		private final static char[] HEX_DIGITS = 
				{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
				'd', 'e', 'f'};


		/**
		 * Hashes the bytes in the platform charset. If MD5 is unavailable, the input is returned
		 * unchanged. A null input throws, because it is not caught.
		 */
		public static String getHash(String data) {
			String result = data;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data.getBytes());

				result = toHexString(digest.digest());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return result;
		}


		public static final String getMD5(String data) {
			return getHash(data);
		}


		/**
		 * 转成十六进制
		 * 
		 * @param bytes
		 * @return
		 */
		public static String toHexString(byte[] bytes) {

			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {

				// Each byte becomes two lowercase hex chars, high nibble first: 0x3A gives '3'
				// then 'a'. The masks keep negative bytes from sign-extending into an invalid
				// index.
				hex.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4])
						.append(HEX_DIGITS[bytes[i] & 0x0f]);
			}
			return hex.toString();

		}
	}
	
	/**
	 * 获取应用名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager pm = context.getPackageManager();
			// If loading the label fails, the result stays the empty string.
			appName = context.getApplicationInfo().loadLabel(pm).toString();
		} catch (Exception e) {
			Logger.w("Acquire appName failed.");
		}
		return appName;
	}
	
    public static String getConfigUrl(Context context) {
    	String dataUrl = "";
        try {
            AssetManager am = context.getAssets();
            // If the asset file is missing, the result stays empty; if the file exists without a
            // data.url key, getProperty returns null.
            InputStream inputStream = am.open("lkstatis.cfg");
            Properties props = new Properties();
            props.load(inputStream);
            dataUrl = props.getProperty("data.url");
            inputStream.close();
        } catch (IOException ioEx) {
            Logger.w("Not find lkstatis.cfg file. default use china url.");
        }
        return dataUrl;
    }
	
    public static String getMeteDataByKey(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(key);
                if (value != null) {
                	String ch =  value.toString();
                	// A leading "<a>" is stripped: "<a>123" comes back as "123". Other values,
                	// including numbers the manifest stores as non-strings, are returned through
                	// toString.
                	if (ch.startsWith("<a>")){
                		ch = ch.substring("<a>".length());
                	}
                    return ch;
                }
            }
        } catch (PackageManager.NameNotFoundException nameEx) {
            Logger.i("Not find " + key + "in manifest.");
        }
        // Missing metadata, a missing key or an unknown package all return the empty string.
        return "";
    }
    
	/**
	 * 获取包名
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackgeName(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w("Not found " + context.getPackageName() + " on device.");
		}
		return packageInfo.packageName;
	}
	
	/**
	 * 判断是否有sdcard挂载
	 * 
	 * @return
	 */
	public static boolean hasSdcard() {
		boolean status = false;
		try {
			// True only when the state is exactly mounted; a read-only mount counts as false.
			status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.w("Not found " + context.getPackageName() + " on device.");
		}
		return packageInfo.versionCode;
	}
	
	/**
     * 获取应用版本
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Not found " + context.getPackageName() + " on device.");
        }
        return packageInfo.versionName;
    }

	/**
	 * 检查是否有正常网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean networkStatusOK(Context context) {
		boolean netStatus = false;
		try {
			if (context != null) {
				ConnectivityManager manager = 
				        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Only the active network is checked, and it must report isConnected. A null
				// context or any exception gives false.
				NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					netStatus = true;
				} else {
					Logger.i("Network exception, please check network.");
				}
			} else {
				Logger.i("Network exception, please check network.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

}
