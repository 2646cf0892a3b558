/*
 * Process-wide holder of the IMEIs of two SIM slots: setCTelephoneInfo reads both through the
 * latest context's TelephonyManager, and the getters return the last values read, "" until the
 * first read.
 */
package com.taldatec.statistics.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 双卡手机的IMEI信息(卡槽1, 卡槽2)
 */
public class CTelephoneInfo {

	private static CTelephoneInfo instance;
	private Context mContext;
	private String imeiSIM1 = "";
	private String imeiSIM2 = "";

	private CTelephoneInfo(Context context) {
		mContext = context;
	}

	public static synchronized CTelephoneInfo getInstance(Context context) {
		if (instance == null) {
			instance = new CTelephoneInfo(context);
		}
		// Every call swaps in the caller's context, so setCTelephoneInfo uses whichever context
		// was passed last.
		instance.mContext = context;
		return instance;
	}

	/**
	 * 重新读取两个卡槽的IMEI, 读取失败的卡槽为空字符串.
	 */
	public void setCTelephoneInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		imeiSIM1 = getImeiBySlot(telephonyManager, 0);
		imeiSIM2 = getImeiBySlot(telephonyManager, 1);
	}

	public String getImeiSIM1() {
		return imeiSIM1;
	}

	public String getImeiSIM2() {
		return imeiSIM2;
	}

	private static String getImeiBySlot(TelephonyManager telephonyManager, int slot) {
		String imei = null;
		try {
			// O and later use getImei(slot), M to N getDeviceId(slot); older releases read only
			// slot 0, so slot 1 stays "". A thrown exception also yields "".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				imei = telephonyManager.getImei(slot);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				imei = telephonyManager.getDeviceId(slot);
			} else if (slot == 0) {
				imei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Logger.w("Acquire imei of slot " + slot + " failed.");
		}
		return imei == null ? "" : imei;
	}
}
