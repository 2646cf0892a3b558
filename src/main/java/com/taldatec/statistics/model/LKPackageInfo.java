/*
 * Reads this app's own package name, version code, version name and first install time from the
 * PackageManager once, when getInstance first runs, and keeps them as strings. Later getInstance
 * calls return that instance and ignore their context. toMap exports the four values through one
 * reused map and toString formats them for logs.
 */
package com.taldatec.statistics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class LKPackageInfo {

	private static volatile LKPackageInfo _instance = null;

	private String packageName = "";
	private String versionCode = "";
	private String versionName = "";
	private String firstInstallTime = "";

	/**
	 * Package-private and reused: each toMap call clears and refills it.
	 */
	Map<String, String> packageInfo = new HashMap<String, String>();

	private LKPackageInfo(Context context) {

		PackageInfo pi = null;

		try {

			// Flag 0 asks for the basic package record only; a NameNotFoundException is caught and
			// printed.
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		this.versionCode = String.valueOf(pi.versionCode);
		this.versionName = pi.versionName;
		this.packageName = pi.packageName;
		// firstInstallTime is milliseconds since the epoch, stored as its decimal text.
		this.firstInstallTime = String.valueOf(pi.firstInstallTime);
	}

	public static LKPackageInfo getInstance(Context context) {

		if (_instance == null) {

			synchronized (LKPackageInfo.class) {
				if (_instance == null)
					_instance = new LKPackageInfo(context);
			}
		}
		return _instance;
	}

	public String getFirstInstallTime() {
		return firstInstallTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public Map<String, String> toMap() {

		packageInfo.clear();

		packageInfo.put("packageName", this.packageName);
		packageInfo.put("versionCode", this.versionCode);
		packageInfo.put("versionName", this.versionName);
		packageInfo.put("firstInstallTime", this.firstInstallTime);

		return packageInfo;
	}

	@Override
	public String toString() {
		return "LKPackageInfo [packageName=" + packageName + ", versionCode="
				+ versionCode + ", versionName=" + versionName
				+ ", firstInstallTime=" + firstInstallTime + "]";
	}

}
