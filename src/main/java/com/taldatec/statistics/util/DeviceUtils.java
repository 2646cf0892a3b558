/*
 * Collects device, system, storage, memory, CPU, telephony, network, location and identifier
 * details as strings, mostly through static methods that catch their own exceptions, log a warning
 * and return an empty or zero default. Some methods share static state: BatteryReceiver writes the
 * battery fields, getGPS and the listener it registers write the coordinates, and id() caches the
 * installation identifier read from a file it creates on first use. getUniqueId builds on id() and
 * on device info held by LKInAppTrack, while getGoogleId runs on a thread pool and reports back
 * through GoogleAdIdListener.
 */
package com.taldatec.statistics.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.taldatec.statistics.convert.LKInAppTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceUtils {
    /**
     * Battery readings, public and mutable, written only by BatteryReceiver; until the first
     * battery broadcast arrives, readers see these three starting values, which are independent of
     * each other.
     */
    public static int current = 10000;
    public static int total = 100;
    public static int percent = 61;
    /**
     * Name of the file in the app's private files directory that holds the persisted installation
     * identifier.
     */
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Cached installation identifier; stays null until id() first reads the file successfully, and
     * is read and written only inside the class-level lock of id().
     */
    private static String sID = null;
    /**
     * Last known coordinates, shared between getGPS and the listener's callback, which can run
     * after getGPS has returned; both start at 0.0, so getGPS returns "0.0,0.0" before any fix is
     * stored.
     */
    private static double longitude = 0.0D;
    private static double latitude = 0.0D;
    /**
     * Listener registered by the latest getGPS call that found no last fix; it is kept so the next
     * such call can unregister it before registering a new one.
     */
    private static LocationListener locationListener = null;

    /**
     * Must be registered by the caller for battery broadcasts; it ignores other actions and only
     * rewrites the static battery fields.
     */
    public static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }
            // Any failure, such as missing extras or a scale of zero, is swallowed; with a zero
            // scale, current and total are already updated when the division throws, so only
            // percent keeps its old value.
            try {
                current = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);// 获得当前电量
                total = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);// 获得手机总电量
                // Integer division truncates, so level 2 of scale 3 gives 66 and level 45 of scale
                // 100 gives 45.
                percent = current * 100 / total;
            } catch (Exception e) {
            }
        }
    }

    private static String formatIpAddress(int ipAddress) {
        return new StringBuilder().append(ipAddress & 0xFF).append(".")
                .append(ipAddress >> 8 & 0xFF).append(".")
                .append(ipAddress >> 16 & 0xFF).append(".")
                .append(ipAddress >> 24 & 0xFF).toString();
    }

    /**
     * Returns the total size of the primary external storage, formatted by
     * Formatter.formatFileSize with the context's locale units; returns "0GB" when
     * Utils.hasSdcard() is false or when reading the volume throws.
     */
    public static String getExternalMemorySize(Context context) {
        String stringSize = "";
        if (Utils.hasSdcard()) {
            try {
                File externalDir = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalDir.getPath());

                long blockCount = 0L;
                long blockSize = 0L;
                // The long getters exist only from API 18; on older devices the int results are
                // widened into long variables first, so the product is computed in long and does
                // not overflow int on large volumes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockCount = statFs.getBlockCount();
                    blockSize = statFs.getBlockSize();
                } else {
                    blockCount = statFs.getBlockCountLong();
                    blockSize = statFs.getBlockSizeLong();
                }
                stringSize = Formatter.formatFileSize(context, blockCount * blockSize);
            } catch (Exception e) {
                Logger.w("Acquire device external memory size failed.");
                stringSize = "0GB";
            }
        } else {
            Logger.d("Device not install SD card.");
            stringSize = "0GB";
        }
        return stringSize;
    }

    /**
     * Same flow as getExternalMemorySize, but multiplies the blocks available to apps instead of
     * the total block count.
     */
    public static String getAvailableExternalMemorySize(Context context) {
        String stringSize = "";
        if (Utils.hasSdcard()) {
            try {
                File externalDir = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(externalDir.getPath());

                long blockSize = 0L;
                long availableBlocks = 0L;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBlocks = statFs.getAvailableBlocks();
                    blockSize = statFs.getBlockSize();
                } else {
                    availableBlocks = statFs.getAvailableBlocksLong();
                    blockSize = statFs.getBlockSizeLong();
                }
                stringSize = Formatter.formatFileSize(context, availableBlocks * blockSize);
            } catch (Exception e) {
                Logger.w("Acquire device external memory size failed.");
                stringSize = "0GB";
            }
        } else {
            Logger.d("Device not install SD card.");
            stringSize = "0GB";
        }
        return stringSize;
    }

    /**
     * Total size of the data partition; unlike the external variants it has no try/catch, so a
     * StatFs failure propagates to the caller.
     */
    public static String getInternalMemorySize(Context context) {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize, count;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
            count = statFs.getBlockCount();
        } else {
            blockSize = statFs.getBlockSizeLong();
            count = statFs.getBlockCountLong();
        }
        return Formatter.formatFileSize(context, blockSize * count);
    }

    /**
     * Space still available to apps on the data partition, computed the same way and also without
     * a catch.
     */
    public static String getAvailableInternalMemorySize(Context context) {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long availableBlocks, blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = statFs.getAvailableBlocks();
            blockSize = statFs.getBlockSize();
        } else {
            availableBlocks = statFs.getAvailableBlocksLong();
            blockSize = statFs.getBlockSizeLong();
        }
        return Formatter.formatFileSize(context, availableBlocks * blockSize);
    }

    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the country of the default locale, which is "" when the locale has no country set.
     */
    public static String getCountryCode() {
        String str = "";
        try {
            str = Locale.getDefault().getCountry();
        } catch (Exception e) {
            Logger.w("Acquire contry info failed.");
        }
        return str;
    }

    public static String getLanguage() {
        String str = "";
        try {
            str = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            Logger.w("Acquire language info failed.");
        }
        return str;
    }

    public static String getOS() {
        return "android";
    }

    public static String getOSVersion() {
        String str = "";
        try {
            str = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.w("Acquire phone os version failed.");
        }
        return str;
    }

    /**
     * The API level as a decimal string, for example "19".
     */
    public static String getOSCode() {
        String str = "";
        try {
            str = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Logger.w("Acquire phone SDK_INT failed.");
        }
        return str;
    }

    public static String getPhoneModel() {
        String str = "";
        try {
            str = Build.MODEL;
        } catch (Exception e) {
            Logger.w("Acquire model info failed.");
        }
        return str;
    }

    public static String getBrandName() {
        String str = "";
        try {
            str = Build.BRAND;
        } catch (Exception e) {
            Logger.w("Acquire brand info failed.");
        }
        return str;
    }

    /**
     * Returns "" only when the lookup throws; a null returned by Settings.Secure.getString is
     * passed through unchanged.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            Logger.w("Acquire ANDROID_ID failed.");
        }
        return androidId;
    }

    /**
     * A SecurityException from getDeviceId, for example without the phone-state permission, is
     * caught and yields ""; a null device id is returned as null.
     */
    public static String getDvid(Context context) {
        String str = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            str = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Logger.w("Acquire deviceId failed.");
        }
        return str;
    }

    /**
     * Appends up to 4096 chars per read until read returns -1; the caller owns the reader and must
     * close it.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int i = reader.read(buffer);
        while (i >= 0) {
            builder.append(buffer, 0, i);
            i = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * Any failure while opening or reading yields "", so callers cannot tell a missing file from
     * an empty one.
     */
    private static String loadFileAsString(String path) throws Exception {
        String content = "";
        try {
            FileReader fr = new FileReader(path);
            content = loadReaderAsString(fr);
            fr.close();
        } catch (Exception e) {
            content = "";
        }
        return content;
    }

    /**
     * Tries the wlan0 address through a shell cat first, then falls back to the eth0 address file;
     * only the fallback result is upper-cased, so letter case depends on which source answered.
     */
    public static String getMacAdrr() {
        String addrr = "";
        try {
            String command = "cat /sys/class/net/wlan0/address ";
            Process p = Runtime.getRuntime().exec(command);
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(isr);

            String line = "";
            // The loop keeps at most the first non-null line, so it finishes after one read
            // whether or not output arrived.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    addrr = line.trim();
                    break;
                }
            }
            input.close();
            p.destroy();
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(addrr)) {
            try {
                // A MAC written as "aa:bb:cc:dd:ee:ff" is 17 chars, so substring keeps the address
                // and drops the trailing newline; an empty or shorter file makes substring throw,
                // which is logged and leaves "".
                addrr = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase(Locale.CHINA).substring(0, 17);
            } catch (Exception e) {
                Logger.w("Acquire MacAdrr failed.");
            }
        }
        return addrr;
    }

    /**
     * Returns true when a su binary exists at either of the two system paths checked.
     */
    public static boolean isJailBreak() {
        boolean jailBroken = false;
        try {
            if ((new File("/system/bin/su").exists())
                    || (new File("/system/xbin/su").exists()))
                jailBroken = true;
        } catch (Exception e) {
            Logger.w("Acquire phone isJailBreak failed.");
        }
        return jailBroken;
    }

    /**
     * Has no try/catch, so a failure in the connectivity lookup propagates to the caller.
     */
    public static String getNetworkType(Context context) {
        String type = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any other connected type returns "".
        if ((networkInfo == null) || (!networkInfo.isConnected()))
            type = "unknown";
        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            type = "WIFI";
        else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            String subTypeName = networkInfo.getSubtypeName();
            // Unlisted codes fall back to matching the subtype name, otherwise the name itself is
            // returned.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = "2G";

                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3G";

                    break;
                // Only LTE maps to "4G"; any subtype code not listed here reaches the default
                // branch.
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4G";
                    break;
                default:
                    if ((subTypeName.equalsIgnoreCase("TD-SCDMA"))
                            || (subTypeName.equalsIgnoreCase("WCDMA"))
                            || (subTypeName.equalsIgnoreCase("CDMA2000")))
                        type = "3G";
                    else
                        type = subTypeName;
            }
        }
        return type;
    }

    /**
     * The device's primary ABI string from Build.
     */
    public static String getCpuType() {
        String str = "";
        try {
            str = Build.CPU_ABI;
        } catch (Exception e) {
            Logger.w("Acquire phone CPU_ABI failed.");
        }
        return str;
    }

    /**
     * Parses the first line of /proc/meminfo, for example "MemTotal: 3848720 kB": the text between
     * ':' and the first 'k' is the size in kB, and 1048576 kB make one GiB, so 3848720 gives 3.67,
     * rounded half up to "3.7GB"; a failure yields "0.0GB".
     */
    public static String getTotalMemorySize(Context context) {
        double value = 0.0D;
        File memInfoFile = new File("/proc/meminfo");
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(memInfoFile)));
            String str = reader.readLine();
            int i = str.indexOf(':');
            int j = str.indexOf('k');
            value = Long.parseLong(str.substring(i + 1, j).trim()) / 1048576.0D;
            value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            reader.close();
        } catch (Exception e) {
            Logger.w("Acquire device total RAM failed.");
        }
        return value + "GB";
    }

    /**
     * availMem is in bytes and 1073741824 bytes make one GiB, so 1610612736 gives "1.5GB"; a
     * failure yields "0.0GB".
     */
    public static String getAvailableMemory(Context context) {
        double value = 0.0D;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            value = memoryInfo.availMem / 1073741824.0D;
            value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (Exception e) {
            Logger.w("Acquire device total RAM failed.");
        }
        return value + "GB";
    }

    /**
     * Both null and empty subscriber ids are normalized to "", as is any exception.
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            imsi = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }
        } catch (Exception e) {
            imsi = "";
            Logger.w("Acquire IMSI info failed.");
        }
        return imsi;
    }

    /**
     * Returns the SIM operator code, the MCC followed by the MNC; it is "" when there is no SIM or
     * the lookup throws.
     */
    public static String getServiceProvider(Context context) {
        String str = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getSimOperator();
        } catch (Exception e) {
            Logger.w("Acquire SimOperator info failed.");
        }
        return str;
    }

    /**
     * ISO country code of the SIM provider, looked up through the given activity; it is "" on
     * failure.
     */
    public static String getSimCountryIso(Activity activity) {
        String str = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getSimCountryIso();
        } catch (Exception e) {
            Logger.w("Acquire SimCountryIso info failed.");
        }
        return str;
    }

    /** The same value as getServiceProvider: the SIM's operator code. */
    public static String getSimOperator(Activity activity) {
        return getServiceProvider(activity);
    }

    /**
     * Serial number of the SIM; an exception yields "", while a null from the telephony service is
     * returned as null.
     */
    public static String getSimSerialNumber(Activity activity) {
        String str = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            str = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            Logger.w("Acquire SimSerialNumber info failed.");
        }
        return str;
    }

    /**
     * Uses reflection to call the static get(String) of the hidden SystemProperties class; the
     * Class object passed as the receiver is ignored for a static method, and failure returns null
     * rather than "".
     */
    public static String getSerial() {
        String serial = null;
        try {
            Class systemPropertiesClz = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClz
                    .getMethod("get", String.class);

            serial = (String) get.invoke(systemPropertiesClz,
                    "ro.serialno");
        } catch (Exception e) {
            Logger.w("Acquire ro.serialno info failed.");
        }
        return serial;
    }

    /**
     * The widths are kept as floats, so the result looks like "1080.0:1920.0"; it is "" on
     * failure.
     */
    public static String getScreenResolution(Activity activity) {
        String resolution = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float screenWidth = dm.widthPixels;
            float screenHeight = dm.heightPixels;

            resolution = screenWidth + ":" + screenHeight;
        } catch (Exception e) {
            Logger.w("Acquire screen resolution failed.");
        }
        return resolution;
    }

    /**
     * Counts entries in /sys/devices/system/cpu whose whole name is "cpu" plus one digit, so
     * cpufreq and cpuidle are excluded and cpu10 and above are not counted; a missing directory
     * makes listFiles return null, and the resulting exception yields 1.
     */
    public static int getNumCores() {
        int num = 0;
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            num = files.length;

        } catch (Exception e) {
            num = 1;
            Logger.w("Acquire device CPUCores failed, default CPUCore is 1.");
        }
        return num;
    }

    /**
     * Takes the text after the first colon and whitespace on the first line, so "Processor :
     * AArch64 Processor rev 4" gives "AArch64 Processor rev 4"; a line without that separator
     * makes parts[1] throw, which yields "".
     */
    public static String getCpuModel() {
        String cpuModel = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr);
            String firstLine = reader.readLine();
            String[] parts = firstLine.split(":\\s+", 2);
            cpuModel = parts[1];

            reader.close();
        } catch (Exception e) {
            cpuModel = "";
            Logger.w("Acquire phone CPU model failed.");
        }
        return cpuModel;
    }

    /**
     * scaling_cur_freq holds cpu0's current frequency in kHz, so dividing by 1000000 gives GHz:
     * 1804800 becomes 1.8048, rounded half up to "1.8Ghz"; a failure yields "0.0Ghz", and both
     * readers are closed in finally.
     */
    public static String getCurCpuFreq() {
        FileReader fileReader = null;
        double value = 0.0D;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            bufferedReader = new BufferedReader(fileReader);
            String freq = bufferedReader.readLine();
            value = Integer.parseInt(freq.trim()) / 1000000.0D;
            value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return value + "Ghz";
    }

    /**
     * Maps the radio type to "CDMA", "GSM" or "SIP", any other type to "NONE", and an exception to
     * "".
     */
    public static String getPhoneRadio(Context context) {
        String str = "";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_CDMA:
                    str = "CDMA";

                    break;
                case TelephonyManager.PHONE_TYPE_GSM:
                    str = "GSM";
                    break;
                case TelephonyManager.PHONE_TYPE_SIP:
                    str = "SIP";
                    break;
                default:
                    str = "NONE";
            }
        } catch (Exception e) {
            str = "";
            Logger.w("Acquire phone radio failed.");
        }
        return str;
    }

    /**
     * Calls setCTelephoneInfo on the instance from CTelephoneInfo.getInstance before reading the
     * first slot's value, and returns "" on any exception.
     */
    public static String getImei(Context context) {
        String imei = "";
        CTelephoneInfo telInfo;
        try {
            telInfo = CTelephoneInfo.getInstance(context);
            telInfo.setCTelephoneInfo();
            imei = telInfo.getImeiSIM1();
        } catch (Exception e) {
            imei = "";
            Logger.w("Acquire phone imei failed.");
        }
        return imei;
    }

    /**
     * Same sequence as getImei, but reads the second slot's value.
     */
    public static String getIMEI2(Context context) {
        String imei2 = "";

        CTelephoneInfo telInfo;
        try {
            telInfo = CTelephoneInfo.getInstance(context);
            telInfo.setCTelephoneInfo();

            imei2 = telInfo.getImeiSIM2();
        } catch (Exception e) {
            imei2 = "";
            Logger.w("Acquire phone imei2 failed.");
        }
        return imei2;
    }

    /**
     * Works only while the GPS provider is enabled; otherwise it returns whatever coordinates an
     * earlier call or the listener stored.
     */
    public static String getGPS(Context context) {
        try {
            LocationManager mgr = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(false);
                criteria.setPowerRequirement(Criteria.POWER_LOW);

                String best = mgr.getBestProvider(criteria, true);

                Location currentLocation = mgr.getLastKnownLocation(best);
                if (currentLocation != null) {
                    latitude = currentLocation.getLatitude();
                    longitude = currentLocation.getLongitude();
                } else {
                    // When no last fix exists, a network listener is registered in place of the one
                    // an earlier call left. It keeps updating the shared fields after this call
                    // returns, so a later call can return newer values than this one.
                    if (locationListener != null) {
                        mgr.removeUpdates(locationListener);
                    }
                    // Asks for network fixes at most every 1000 ms with no minimum distance; this
                    // overload throws when called on a thread without a Looper, which the outer
                    // catch absorbs.
                    mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F,
                            locationListener = new LocationListener() {
                                @Override
                                public void onStatusChanged(String provider, int status,
                                                            Bundle extras) {
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                }

                                @Override
                                public void onLocationChanged(Location location) {
                                    if (location != null) {
                                        latitude = location.getLatitude();
                                        longitude = location.getLongitude();

                                        Logger.i("Location changed : Lat: "
                                                + latitude + " Lng: " + longitude);
                                    }
                                }
                            });
                    // The network listener reports later, so the last GPS fix is still checked to
                    // give this call a value if one exists.
                    Location location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("Acquire phone GPS failed.");
        }
        // Longitude comes first, then latitude, for example "116.4,39.9".
        return longitude + "," + latitude;
    }

    /**
     * Runs on ThreadPoolManager.EXECUTOR because the Play services advertising-id lookup blocks
     * and may not run on the main thread; the result reaches the caller only through the listener,
     * with "" on failure.
     */
    public static void getGoogleId(final Context context,
                                   final GoogleAdIdListener listener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String gid = "";
                try {
                    Class clazz = Class
                            .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method method = clazz.getMethod("getAdvertisingIdInfo",
                            Context.class);
                    // The Method object passed as the receiver is ignored because
                    // getAdvertisingIdInfo is static; the id is taken as the text between the
                    // first '{' and the first '}' of the result's toString, and if those braces
                    // are missing substring throws, which leads to "".
                    String lgid = method.invoke(method, context).toString();
                    if (!TextUtils.isEmpty(lgid)) {
                        gid = lgid.substring(lgid.indexOf("{") + 1,
                                lgid.indexOf("}"));
                    }

                    if (listener != null)
                        listener.onComplete(gid);
                } catch (Exception ex) {
                    Logger.w("Acquire phone google adid failed.");
                    // For an exception raised inside the reflected call, getCause is the exception
                    // that the advertising-id lookup itself threw.
                    Logger.e("Caused by: \n" + ex.getCause());

                    if (listener != null)
                        listener.onComplete("");
                }
            }
        });
    }

    /**
     * Synchronized on the class so concurrent first calls cannot both create the file; when the
     * write or read fails, the exception is wrapped in a RuntimeException and sID stays null, so
     * the next call retries.
     */
    synchronized public static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(),
                    INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(context, installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Reads the whole file into an array sized by its length and decodes it with the platform
     * default charset.
     */
    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Stores ANDROID_ID as the installation identifier, except that a null value or the one fixed
     * value listed is replaced by a random UUID; the file is written once, and id() reads it on
     * later calls.
     */
    private static void writeInstallationFile(Context context,
                                              File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Logger.d("androidID is " + androidID);
        String id = "";
        if (androidID == null)
            id = UUID.randomUUID().toString();
        else if ("9774d56d682e549c".equals(androidID))
            id = UUID.randomUUID().toString();
        else {
            id = androidID;
        }
        out.write(id.getBytes());
        out.close();
    }

    /**
     * Callback for getGoogleId, called from a pool thread with the advertising id or "".
     */
    public interface GoogleAdIdListener {
        public void onComplete(String googleId);
    }

    /**
     * Starts from the first non-empty value among the stored IMEI, the stored IMEI2 and the
     * installation id, then appends the current millis and a four-digit random number before
     * hashing with Utils.MD5.getMD5, so each call returns a different value; for example "a1b2" +
     * "1000" + "4321" is hashed as "a1b210004321".
     */
    public static String getUniqueId(Context context) {
        String uuid = "";
        if (!TextUtils.isEmpty(LKInAppTrack.getDeviceInfo().getImei())) {
            uuid = LKInAppTrack.getDeviceInfo().getImei();
        } else if (!TextUtils.isEmpty(LKInAppTrack.getDeviceInfo().getImei2())) {
            uuid = LKInAppTrack.getDeviceInfo().getImei2();
        } else {
            uuid = DeviceUtils.id(context);
        }
        long nowtime = DeviceUtils.getNowTime();
        uuid += nowtime;

        // Math.random() lies in [0, 1), so the scaled value lies in [1000, 10000) and the cast
        // floors it to 1000 through 9999.
        long number = (long) (Math.random() * 9000 + 1000);
        uuid += String.valueOf(number);
        uuid = Utils.MD5.getMD5(uuid);

        return uuid;
    }

    public static String getWIFILocalIpAdress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return formatIpAddress(wifiInfo.getIpAddress());
    }
}
