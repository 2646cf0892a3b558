/*
 * Gathers a snapshot of device, SIM, hardware and storage details once, when the first getInstance
 * call builds the shared instance, and keeps them as strings. Nearly all values come from
 * DeviceUtils in the constructor, but the Google advertising id is fetched on a pool thread and
 * may arrive after construction. dvid is picked from the identifiers at construction time, and
 * toMap or getDeviceIds export values through one shared map. Only the GPU fields and googleAdId
 * can be changed afterwards, through setters.
 */
package com.taldatec.statistics.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taldatec.statistics.util.DeviceUtils;
import com.taldatec.statistics.util.Logger;
import com.taldatec.statistics.util.ThreadPoolManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LKDeviceInfo {

	/**
	 * volatile, so under double-checked locking a thread that sees a non-null instance also sees
	 * its fully built fields.
	 */
	private static volatile LKDeviceInfo _instance = null;

	private String countryCode = "";
	private String language = "";
	private String serviceProvider = "";
	private String macAddr = "";
	private String imei = "";
	private String imei2 = "";
	private String IMSI = "";
	private String phoneModel = "";
	private String brandName = "";
	private String serial = "";
	/**
	 * Device id chosen once in the constructor from the identifiers below; see the fallback chain
	 * there.
	 */
	private String dvid = "";
	private String androidId = "";
	private String idfa = "";
	private String idfv = "";
	private String screenResolution = "";
	private String phoneRadio = "";
	private String OS = "";
	private String OSVersion = "";
	private String OSCode = "";
	private String GPS = "";
	private String networkType = "";
	private String jailbreak = "";

	private String cpuType = "";
	private String cpuModel = "";
	private String simCountry = "";
	private String simOperator = "";
	private String simOperatorName = "";
	private String simSerialNumber = "";
	/**
	 * volatile because the pool thread started in the constructor writes it while other threads
	 * read it.
	 */
	private volatile String googleAdId = "";
	private String CPUCores = "";
	private String CPUFreq = "";
	private String batteryCapacity = "";
	private String batteryLevel = "";
	private String frontCamera = "";
	private String backCamera = "";
	private String RAMTotal = "";
	private String RAMAvail = "";
	private String ROMTotal = "";
	private String ROMAvail = "";
	private String SDCardTotal = "";
	private String SDCardAvail = "";
	private String ip = "";
	private String GPUModle = "";
	private String GPUMemorySize = "";
	private String GPUVersion = "";
	/**
	 * Shared by toMap and getDeviceIds: each call clears it, so a map returned by one call is
	 * emptied and refilled by the next call to either method.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private LKDeviceInfo(final Activity activity) {
		// ---------获取GoogleAdId------------------
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// The advertising id client is looked up by name through reflection, so any
					// failure, such as the class being absent, lands in the catch below and leaves
					// googleAdId as it was.
					Class<?> AdvertisingIdClient = Class
							.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
					Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod(
							"getAdvertisingIdInfo", Context.class);
					Object returnObj;
					// Method.invoke ignores its first argument when the target method is static;
					// the activity is passed as the Context parameter.
					returnObj = getAdvertisingIdInfo.invoke(
							getAdvertisingIdInfo, activity);
					String adInfo = returnObj.toString();
					if (!TextUtils.isEmpty(adInfo)) {
						// Takes the text between the first '{' and the first '}' of the result's
						// toString; a result printing as Info{abc} gives abc. If there is no '}',
						// or it comes before the '{', substring throws and the catch turns that
						// into a warning.
						LKDeviceInfo.this.googleAdId = adInfo.substring(
								adInfo.indexOf("{") + 1, adInfo.indexOf("}"));
						Logger.d("------------------------googleadid=" + LKDeviceInfo.this.googleAdId);
					}
				} catch (Exception e) {
					Logger.w("Acquire phone google adid failed.");
				}
			}
		};
		// The id lookup is handed to the pool rather than run here, so construction does not wait
		// for it; the fields below are filled on the calling thread.
		ThreadPoolManager.EXECUTOR.execute(runnable);

		countryCode = DeviceUtils.getCountryCode();
		language = DeviceUtils.getLanguage();
		serviceProvider = DeviceUtils.getServiceProvider(activity);
		macAddr = DeviceUtils.getMacAdrr();
		imei = DeviceUtils.getImei(activity);
		imei2 = DeviceUtils.getIMEI2(activity);
		IMSI = DeviceUtils.getIMSI(activity);
		phoneModel = DeviceUtils.getPhoneModel();
		brandName = DeviceUtils.getBrandName();
		serial = DeviceUtils.getSerial();
		androidId = DeviceUtils.getAndroidId(activity);
		idfa = "";
		idfv = "";
		screenResolution = DeviceUtils.getScreenResolution(activity);
		phoneRadio = DeviceUtils.getPhoneRadio(activity);
		OS = DeviceUtils.getOS();
		OSVersion = DeviceUtils.getOSVersion();
		OSCode = DeviceUtils.getOSCode();
		GPS = DeviceUtils.getGPS(activity);
		networkType = DeviceUtils.getNetworkType(activity);
		// Stored as the text form of the boolean, "true" or "false".
		jailbreak = String.valueOf(DeviceUtils.isJailBreak());

		cpuType = DeviceUtils.getCpuType();
		cpuModel = DeviceUtils.getCpuModel();
		simCountry = DeviceUtils.getSimCountryIso(activity);
		simOperator = DeviceUtils.getSimOperator(activity);
		simSerialNumber = DeviceUtils.getSimSerialNumber(activity);

		// dvid takes the first non-empty of imei, imei2, googleAdId and androidId, in that order;
		// for example an empty imei with imei2 "A" gives "A". googleAdId here is whatever the pool
		// task has written so far, so if that task has not finished, the choice falls to androidId
		// even if an ad id arrives later, and dvid is not recomputed.
		if (TextUtils.isEmpty(imei)) {

			if (TextUtils.isEmpty(imei2)) {

				if (TextUtils.isEmpty(googleAdId)) {
					dvid = androidId;
				} else {
					dvid = googleAdId;
				}

			} else {

				dvid = imei2;
			}

		} else {
			dvid = imei;
		}

		CPUCores = "" + DeviceUtils.getNumCores();
		CPUFreq = DeviceUtils.getCurCpuFreq();
		// Battery values are read from static DeviceUtils fields as they stand at this moment and
		// suffixed with units; a total of 3000 yields "3000mAh" and a percent of 80 yields "80%".
		batteryCapacity = DeviceUtils.total + "mAh";
		batteryLevel = DeviceUtils.percent + "%";
		RAMTotal = DeviceUtils.getTotalMemorySize(activity);
		RAMAvail = DeviceUtils.getAvailableMemory(activity);
		ROMTotal = DeviceUtils.getInternalMemorySize(activity);
		ROMAvail = DeviceUtils.getAvailableInternalMemorySize(activity);
		SDCardTotal = DeviceUtils.getExternalMemorySize(activity);
		SDCardAvail = DeviceUtils.getAvailableExternalMemorySize(activity);
	}

	/**
	 * Only the first call's activity is used, to build the instance; later calls return the
	 * existing instance and ignore the argument.
	 */
	public static LKDeviceInfo getInstance(Activity activity) {

		if (_instance == null) {

			synchronized (LKDeviceInfo.class) {

				if (_instance == null) {

					_instance = new LKDeviceInfo(activity);
				}
			}
		}
		return _instance;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getBackCamera() {
		return backCamera;
	}

	public String getBatteryCapacity() {
		return batteryCapacity;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCPUCores() {
		return CPUCores;
	}

	public String getCPUFreq() {
		return CPUFreq;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCpuModel() {
		return cpuModel;
	}

	public String getCpuType() {
		return cpuType;
	}

	/**
	 * Fills the shared map with just the identifier fields; idfa is always "" here, since the
	 * constructor sets it so and the class has no setter for it.
	 */
	public Map<String, String> getDeviceIds() {

		deviceInfo.clear();

		deviceInfo.put("imei", this.imei);
		deviceInfo.put("imei2", this.imei2);
		deviceInfo.put("androidId", this.androidId);
		deviceInfo.put("googleAdId", this.googleAdId);
		deviceInfo.put("idfa", this.idfa);

		return deviceInfo;
	}

	public String getDvid() {
		return dvid;
	}

	public String getFrontCamera() {
		return frontCamera;
	}

	public String getGPS() {
		return GPS;
	}

	public String getGPUMemorySize() {
		return GPUMemorySize;
	}

	public String getGPUModle() {
		return GPUModle;
	}

	public String getGPUVersion() {
		return GPUVersion;
	}

	public String getGoogleAdId() {
		return googleAdId;
	}

	public String getIMSI() {
		return IMSI;
	}

	public String getIdfa() {
		return idfa;
	}

	public String getIdfv() {
		return idfv;
	}

	public String getImei() {
		return imei;
	}

	public String getImei2() {
		return imei2;
	}

	public String getIp() {
		return ip;
	}

	public String getJailbreak() {
		return jailbreak;
	}

	public String getLanguage() {
		return language;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getOS() {
		return OS;
	}

	public String getOSCode() {
		return OSCode;
	}

	public String getOSVersion() {
		return OSVersion;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public String getPhoneRadio() {
		return phoneRadio;
	}

	public String getRAMAvail() {
		return RAMAvail;
	}

	public String getRAMTotal() {
		return RAMTotal;
	}

	public String getROMAvail() {
		return ROMAvail;
	}

	public String getROMTotal() {
		return ROMTotal;
	}

	public String getSDCardAvail() {
		return SDCardAvail;
	}

	public String getSDCardTotal() {
		return SDCardTotal;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public String getSerial() {
		return serial;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public String getSimCountry() {
		return simCountry;
	}

	public String getSimOperator() {
		return simOperator;
	}

	public String getSimSerialNumber() {
		return simSerialNumber;
	}

	/**
	 * GPU fields are not filled by the constructor; they hold "" until these setters are called.
	 */
	public void setGPUMemorySize(String gPUMemorySize) {
		GPUMemorySize = gPUMemorySize;
	}

	public void setGPUModle(String gPUModle) {
		GPUModle = gPUModle;
	}

	public void setGPUVersion(String gPUVersion) {
		GPUVersion = gPUVersion;
	}

	/**
	 * Lets a caller overwrite the id written by the background lookup; dvid is not updated by
	 * this.
	 */
	public void setGoogleAdId(String googleAdId) {
		this.googleAdId = googleAdId;
	}

	/**
	 * Clears and refills the same map getDeviceIds uses, with every field under a key spelled like
	 * the field name, so the result always has 45 entries.
	 */
	public Map<String, String> toMap() {

		deviceInfo.clear();

		deviceInfo.put("countryCode", this.countryCode);
		deviceInfo.put("language", this.language);
		deviceInfo.put("serviceProvider", this.serviceProvider);
		deviceInfo.put("macAddr", this.macAddr);
		deviceInfo.put("imei", this.imei);
		deviceInfo.put("imei2", this.imei2);
		deviceInfo.put("IMSI", this.IMSI);
		deviceInfo.put("phoneModel", this.phoneModel);
		deviceInfo.put("brandName", this.brandName);
		deviceInfo.put("serial", this.serial);
		deviceInfo.put("dvid", this.dvid);
		deviceInfo.put("androidId", this.androidId);
		deviceInfo.put("idfa", this.idfa);
		deviceInfo.put("idfv", this.idfv);
		deviceInfo.put("screenResolution", this.screenResolution);
		deviceInfo.put("phoneRadio", this.phoneRadio);
		deviceInfo.put("OS", this.OS);
		deviceInfo.put("OSVersion", this.OSVersion);
		deviceInfo.put("OSCode", this.OSCode);
		deviceInfo.put("GPS", this.GPS);
		deviceInfo.put("networkType", this.networkType);
		deviceInfo.put("jailbreak", this.jailbreak);
		deviceInfo.put("cpuType", this.cpuType);
		deviceInfo.put("cpuModel", this.cpuModel);
		deviceInfo.put("simCountry", this.simCountry);
		deviceInfo.put("simOperator", this.simOperator);
		deviceInfo.put("simOperatorName", this.simOperatorName);
		deviceInfo.put("simSerialNumber", this.simSerialNumber);
		deviceInfo.put("googleAdId", this.googleAdId);
		deviceInfo.put("CPUCores", this.CPUCores);
		deviceInfo.put("CPUFreq", this.CPUFreq);
		deviceInfo.put("batteryCapacity", this.batteryCapacity);
		deviceInfo.put("batteryLevel", this.batteryLevel);
		deviceInfo.put("frontCamera", this.frontCamera);
		deviceInfo.put("backCamera", this.backCamera);
		deviceInfo.put("RAMTotal", this.RAMTotal);
		deviceInfo.put("RAMAvail", this.RAMAvail);
		deviceInfo.put("ROMTotal", this.ROMTotal);
		deviceInfo.put("ROMAvail", this.ROMAvail);
		deviceInfo.put("SDCardTotal", this.SDCardTotal);
		deviceInfo.put("SDCardAvail", this.SDCardAvail);
		deviceInfo.put("ip", this.ip);
		deviceInfo.put("GPUModle", this.GPUModle);
		deviceInfo.put("GPUMemorySize", this.GPUMemorySize);
		deviceInfo.put("GPUVersion", this.GPUVersion);

		return deviceInfo;

	}

	/**
	 * Lists the same fields as toMap except simOperatorName, for logging.
	 */
	@Override
	public String toString() {
		return "LKDeviceInfo [countryCode=" + countryCode + ", language="
				+ language + ", serviceProvider=" + serviceProvider
				+ ", macAddr=" + macAddr + ", imei=" + imei + ", imei2="
				+ imei2 + ", IMSI=" + IMSI + ", phoneModel=" + phoneModel
				+ ", brandName=" + brandName + ", serial=" + serial + ", dvid="
				+ dvid + ", androidId=" + androidId + ", idfa=" + idfa
				+ ", idfv=" + idfv + ", screenResolution=" + screenResolution
				+ ", phoneRadio=" + phoneRadio + ", OS=" + OS + ", OSVersion="
				+ OSVersion + ", OSCode=" + OSCode + ", GPS=" + GPS
				+ ", networkType=" + networkType + ", jailbreak=" + jailbreak
				+ ", cpuType=" + cpuType + ", cpuModel=" + cpuModel
				+ ", simCountry=" + simCountry + ", simOperator=" + simOperator
				+ ", simSerialNumber=" + simSerialNumber + ", googleAdId="
				+ googleAdId + ", CPUCores=" + CPUCores + ", CPUFreq="
				+ CPUFreq + ", batteryCapacity=" + batteryCapacity
				+ ", batteryLevel=" + batteryLevel + ", frontCamera="
				+ frontCamera + ", backCamera=" + backCamera + ", RAMTotal="
				+ RAMTotal + ", RAMAvail=" + RAMAvail + ", ROMTotal="
				+ ROMTotal + ", ROMAvail=" + ROMAvail + ", SDCardTotal="
				+ SDCardTotal + ", SDCardAvail=" + SDCardAvail + ", ip=" + ip
				+ ", GPUModle=" + GPUModle + ", GPUMemorySize=" + GPUMemorySize
				+ ", GPUVersion=" + GPUVersion + "]";
	}

}
