/*
 * Static helpers for connectivity, timestamps, package info and the storage permission; each reads
 * fresh from the system and keeps no state.
 */
package com.taltevel.helper.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用与网络信息工具类
 */
public class AppUtils {

	/**
	 * 当前网络是否为WiFi
	 */
	public static boolean isWiFi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service or no active network gives false; unlike getNetworkType, the network need
		// not be connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String timedate(long time) {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe; output uses
		// the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 应用版本名 versionName
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName is whatever the manifest declares, and may itself be null.
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Not find package " + context.getPackageName());
			return "";
		}
	}

	/**
	 * 应用名称
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 网络类型: WIFI, 移动网络子类型名(如 LTE), 无网络时为 NONE
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// An active network that is not yet connected, e.g. still connecting, also reports NONE.
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getSubtypeName();
	}

	/**
	 * 检测SD卡写权限, 未授予时请求
	 */
	public static void checkSDPermission(Activity activity) {
		// Below M the permission is granted at install, so nothing is requested; the result
		// reaches the activity's onRequestPermissionsResult with request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
	}
}
