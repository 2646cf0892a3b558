/*
 * Collects integrity and device signals for an Android host app and hands them either to a Unity
 * game object or to a Java callback. check(Context,int,String,Callback) is the entry point. It
 * starts a worker thread and chooses a probe by action number: APK and signing-certificate MD5,
 * running tasks and services, su availability, a file's MD5, or the calling activity. It puts the
 * result into a JSON object and passes the text to UnitySendMessage. The native "check" library
 * supplies extra data, and buildDeviceInfo combines telephony, display and build fields with the
 * install ID that id caches and stores in the app's files directory. The static fields installId
 * and unityObjectName are shared by all callers, and the Unity target stays null until init or
 * unity_init runs.
 */
package com.lk.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Printer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	static {
		// Runs once when the class is initialised, before any native method can be called; if the
		// library cannot be found, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("check");
	}


	/**
	 * Used only by the Log.e calls in getSignatures.
	 */
	private static final String LOG_TAG = "utils";

	/**
	 * 通过Java JNI接口调用so中的检查
	 * 
	 * @param action
	 *            检查的类型
	 * @param params
	 *            传递的参数，没有参数就直接传递null
	 */
	public static native int check(int action, byte[] params);

	/**
	 * 通过Java JNI接口调用so,获取一些不便于在java里面获取的系统字段
	 * 
	 * @param context
	 *            运行android sdk 获取的params
	 * @return 返回 一个byte的数组, 作为设备信息中的signature字段
	 */
	public static native byte[] checkSystemInfo(Context context);


	/**
	 * check invokes this only for its device-info action, after buildDeviceInfo, and on the worker
	 * thread rather than the caller's thread.
	 */
	public static interface Callback {
		public void onComplete();
	}
	
	/**
	 * 由so实现的数据处理
	 */
	public static native byte[] encrypto(byte[] data, int type);

	/**
	 * 打印主线程Looper的状态
	 * @param context
	 */
	public static void dumpMainLooper(Context context) {
		Looper looper = context.getMainLooper();
		try {
			// Any Throwable from dump is swallowed so that getStarter still returns its result.
			looper.dump(new Printer() {
				public void println(String str) {
					String log = "- " + str;
				}
			}, "AppMainLooperDump");
		} catch (Throwable t) {
		}
	}

	/**
	 * 得到当前App的启动Activity.
	 * 
	 * @return 格式为 "包名：类名"
	 */
	public static final String getStarter(Activity activity) {
		String info = "";
		if (activity == null) {
			return info;
		}
		// Non-null only when this activity was started for a result, so the caller is known
		// directly.
		ComponentName componentName = activity.getCallingActivity();
		if (componentName != null) {
			String className = componentName.getClassName();
			String packageName = componentName.getPackageName();
			info = packageName + ":" + className;
		} else {
			// Otherwise falls back to the second most recent task (index 1), since index 0 is
			// normally this app's own task; with fewer than two tasks the result stays "".
			List<ActivityManager.RecentTaskInfo> tasks = ((ActivityManager) activity
					.getSystemService(Activity.ACTIVITY_SERVICE))
					.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
			if (tasks.size() > 1) {
				ComponentName cn = tasks.get(1).baseIntent.getComponent();
				if (cn != null) {
					String className = cn.getClassName();
					String packageName = cn.getPackageName();
					info = packageName + ":" + className;
				}
			}
		}
		// Runs on every path where the activity is non-null, including when no starter was found.
		dumpMainLooper(activity);
		return info;
	}

	/**
	 * 得到当前APK安装文件的MD5.
	 * 
	 * @return md5字符串的值
	 */
	public static final String getAPKMd5(Context context) {
		// Returns null for a null context, "" if any step throws, and otherwise 32 uppercase hex
		// characters from toHex.
		String md5 = null;
		if (context == null) {
			return md5;
		}
		byte[] bTemp = new byte[1024];
		int len = 0;
		md5 = "";
		try {
			InputStream istr = new FileInputStream(
					context.getPackageResourcePath());
			MessageDigest dm = MessageDigest.getInstance("MD5");
			// Hashes the base APK in 1024-byte chunks, so a 2500-byte file is read as 1024, 1024
			// and 452 bytes, and the loop ends when read returns -1.
			while ((len = istr.read(bTemp)) > 0) {
				dm.update(bTemp, 0, len);
			}
			istr.close();
			md5 = toHex(dm.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * 获取文件的MD5值。
	 * @param path 文件路径
	 * @return 若文件存在返回文件的MD5的16进制字符串, 文件不存在时返回null, 异常时返回空字符串
	 */
	public static final String getFileMd5(String path) {
		String md5 = null;
		// Returns null for a null or empty path or a path that is not a regular file, which lets
		// callers tell "absent" apart from the "" returned on a read failure.
		if(path == null || path.length() <= 0) {
			return md5;
		}

		File f = new File(path);
		if(!f.isFile()) {
			return md5;
		}

		byte[] bTemp = new byte[1024];
		int len = 0;
		md5 = "";
		try {
			InputStream istr = new FileInputStream(f);
			MessageDigest dm = MessageDigest.getInstance("MD5");
			while ((len = istr.read(bTemp)) > 0) {
				dm.update(bTemp, 0, len);
			}
			istr.close();
			md5 = toHex(dm.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	
	/**
	 * 遍历已安装的应用, 统计非系统应用的数量.
	 */
	public static final void getInstallApps(Context context) {
		PackageManager pkgManager = context.getPackageManager();
		List<PackageInfo> infos = pkgManager.getInstalledPackages(0);
		int total = infos.size();
		int nNum = 0;
		for (int i = 0; i < total; i++) {
			PackageInfo pi = infos.get(i);
			String log = "Package name is:" + pi.packageName;
			ApplicationInfo ai = pi.applicationInfo;
			if (ai != null) {
				// Counts only packages without FLAG_SYSTEM in nNum; entries whose applicationInfo
				// is null are counted in neither group.
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					log = "    " + pi.packageName + " is system app!";
				} else {
					log = "    " + pi.packageName + " is normal app!";
					nNum++;
				}
			}
		}
		String log = "Total:" + total + ", installed:" + nNum;
		return;
	}

	/**
	 * 得到运行中的Activity和Service
	 * 
	 * @return 返回运行中的Activity和Service, 其他格式为 "包名：类名"
	 */
	public static final HashMap getRunningApp(Context context) {
		// Raw map with two keys, "app" and "service", each holding a List<String> of
		// "package:class" entries that check later splits on ':'.
		HashMap map = new HashMap();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes at most 1000 tasks and records only each task's top activity.
		List<ActivityManager.RunningTaskInfo> runTask = am.getRunningTasks(1000);
		List<String> list = new ArrayList<String>();
		for (ActivityManager.RunningTaskInfo rt : runTask) {
			String packName = rt.topActivity.getPackageName();
			String className = rt.topActivity.getClassName();
			list.add(packName + ":" + className);
			String log = "   activity package name is " + packName;
		}
		map.put("app", list);

		List<ActivityManager.RunningServiceInfo> serTask = am
				.getRunningServices(1000);
		list = new ArrayList<String>();
		for (ActivityManager.RunningServiceInfo rs : serTask) {
			String packName = rs.service.getPackageName();
			String className = rs.service.getClassName();
			list.add(packName + ":" + className);
			String log = "   service package name is " + packName;
		}
		map.put("service", list);

		List<ActivityManager.RunningAppProcessInfo> appTask = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rs : appTask) {
			String processName = rs.processName;
			String log = "process is " + processName;
			String[] pkgs = rs.pkgList;
			for (String str : pkgs) {
				log = "    process package name is " + str;
			}
			int importance = rs.importance;
		}
		return map;
	}

	/**
	 * 获得签名的MD5数据
	 * 
	 * @param context
	 * @param packageName
	 * @return 签名文件的MD5
	 */
	public static final String getSign(Context context, String packageName) {
		String md5 = null;
		if (context == null || packageName == null) {
			return md5;
		}
		Signature[] signs = getSignatures(context, packageName);
		if (signs == null || signs.length == 0) {
			return md5;
		}
		// Only the first signature is hashed; its raw bytes go through MD5, giving uppercase hex.
		md5 = MD5(signs[0].toByteArray());
		return md5;
	}

	/**
	 * 判断设备是否被ROOT
	 * 
	 * @return true：被ROOT，false：还没ROOT
	 */
	private static boolean isRooted() {
		boolean rooted = execSu("echo test");
		return rooted;
	}

	/**
	 * 判断su命令是否存在
	 * 
	 * @param cmd
	 *            命令
	 * @return true：su 存在
	 */
	private static boolean execSu(String cmd) {
		Process process = null;
		DataOutputStream os = null;
		try {
			// If no su binary can be started, exec throws and the method returns false. Otherwise
			// it returns true once the process ends, whatever its exit code.
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(
					process.getOutputStream());
			os.writeBytes(cmd + "\n");
			os.flush();
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream and destroys the process on both the success
			// path and the failure path.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return false;
	}

	/**
	 * 检测wifi状态，要添加ACCESS_NETWORK_STATE权限。
	 * 
	 * @return true：wifi上网，false：非wifi上网
	 */
	public static boolean checkWifiState(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = conMan.getAllNetworkInfo();
		if (info != null) {
			boolean wifi = false;
			// The last connected network in array order decides the result. For example, a
			// connected wifi entry followed by a connected mobile entry gives false, and the
			// reverse order gives true.
			for (int i = 0; i < info.length; i++) {
				// 判断网络状态是否开启
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					// 判断当前连接是手机网络还是wifi
					if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						wifi = false;
					}
					if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
						wifi = true;
					}
				}
			}
			return wifi;
		} else
			return false;
	}

	/**
	 * 收集设备信息:json格式 包括:屏幕 安装ID 设备号 运营商 网络类型 wifi 系统版本 设备型号等,
	 * data 为null时还包括 设备类型 signature sim卡信息 imsi 产品名等
	 * 
	 * @return 设备信息的json字符串, context为null时返回null
	 */
	private static final String buildDeviceInfo(final Context cx, final String data) {
		if (cx == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		DisplayMetrics dm = cx.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Packed as "width:height:dpi", for example "1080:1920:480".
		int density = dm.densityDpi;
		try {
			String screen = new StringBuilder().append(width).append(":")
					.append(height).append(":").append(density).toString();
			json.put("screen", screen);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// Seconds since the epoch, cast to int.
			json.put("timestamp", (int) (System.currentTimeMillis() / 1000));
			json.put("installid", Utils.id(cx));
			// This inner try makes a telephony failure, such as a missing permission, drop only
			// the remaining phone fields, so sdk and model are still added.
			try {
				TelephonyManager tm = (TelephonyManager) cx
						.getSystemService(Context.TELEPHONY_SERVICE);
				json.put("deviceid", tm.getDeviceId());
				json.put("country", tm.getNetworkCountryIso());
				json.put("opcode", tm.getNetworkOperator());
				json.put("opname", tm.getNetworkOperatorName());
				json.put("nwtype", tm.getNetworkType());
				json.put("wifi", Utils.checkWifiState(cx));
				// A null data adds the extra phone, signature, SIM and IMSI fields; any non-null
				// data leaves them out.
				if (data == null) {
					json.put("devicetype", tm.getPhoneType());
					byte[] info = Utils.checkSystemInfo(cx);
					// The native bytes are Base64-encoded with the URL-safe alphabet so they fit
					// in a JSON string.
					json.put("signature", Base64.encodeToString(info, Base64.URL_SAFE));
					json.put("simcountry", tm.getSimCountryIso());
					json.put("simopcode", tm.getSimOperator());
					json.put("simopname", tm.getSimOperatorName());
					json.put("imsi", tm.getSubscriberId());
	        } 
			} catch (Exception e) {

			}
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("model", Build.MODEL);
			if (data == null) {
				json.put("product", Build.PRODUCT);
				json.put("industrial", Build.DEVICE);
	        } 
		} catch (Exception e) {
			String elog = e.toString();
		}
		// Returns whatever fields were added before any exception, so a partial object is still
		// serialised.
		return json.toString();
	}
	
	private static void sendUnityMessage(String msg) {
		try {
			// Found by reflection, so the code compiles and runs without Unity; outside Unity the
			// lookup throws and the exception is caught below.
			Class<?> clsUnity = Class.forName("com.unity3d.player.UnityPlayer");
			if (clsUnity == null) {
				return;
			}
			Method unitySendMessage = clsUnity.getMethod("UnitySendMessage", String.class, String.class, String.class);
	        if (unitySendMessage != null) {
				// Invoked statically with a null receiver, calling "onCheckFinish" on the object
				// named by unityObjectName.
				unitySendMessage.invoke(null, Utils.unityObjectName, "onCheckFinish", msg);
	        }
			} catch(Exception e) {
				String ulog = e.toString();
			}
	}

	
	/**
	 * Returns null for an empty name or an unknown package; otherwise returns the package's
	 * signatures as reported by PackageManager.
	 */
	private static final Signature[] getSignatures(Context context,
			String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (info != null) {
				return info.signatures;
			}
			Log.e(LOG_TAG, "info is null, packageName = " + packageName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "NameNotFoundException:" + packageName);
		}
		return null;
	}


	/**
	 * 根据当前的key 进行加密
	 * 
	 * @param key
	 * @param src
	 * @return
	 */
	public static byte[] encrypt(byte[] key, byte[] src) {
		byte[] infos = null;
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRandom sr = new SecureRandom();
			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成
			// 一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// DESKeySpec uses the first 8 key bytes and throws for a key shorter than 8; the catch
			// below then leaves the result null.
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			// Mode and padding come from the provider default for "DES", so decrypt must run on a
			// provider with the same default for the round trip to work.
			infos = cipher.doFinal(src);
		} catch (Exception e) {
			String log = "加密exception===>" + e.toString();
		}
		return infos;
	}

	/**
	 * 解密 传入,key
	 * 
	 * @param key
	 * @param src
	 * @return
	 */
	public static byte[] decrypt(byte[] key, byte[] src) {
		byte infos[] = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
			// Returns null if the key is wrong, too short or the data cannot be unpadded; the
			// exception is only printed.
			infos = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	private static String toHex(byte[] buf) {
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			// Masks before shifting so negative bytes do not sign-extend. For example, 0xFF gives
			// (0xF0 >>> 4) = 15 and 15, producing "FF", and 0x3C produces "3C".
			sb.append(HEX_DIGITS[(buf[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[buf[i] & 0x0f]);
		}

		return sb.toString();
	}

	public static final String MD5(byte[] source) {
		String s = null;
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			// A null source is not caught here and throws a NullPointerException.
			md.update(source);
			s = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static final String MD5(String s) {
		// Uses the platform default charset, so the same text can hash differently on a platform
		// with another default.
		return (s == null) ? null : MD5(s.getBytes());
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Cache for id(); it is filled on the first successful call and is shared process-wide.
	 */
	private static String installId = null;

	// 保存安装ID的文件名
	private static final String INSTALLATION_FILE_NAME = "INSTALLATION";

	private static String readInstallationFile(File installFile) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installFile, "r");
		// Reads the whole file in one call; the length is cast to int.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(Context context, File installFile) throws IOException {
		FileOutputStream out = new FileOutputStream(installFile);
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A random UUID string replaces a null ID or that one fixed value.
		if (androidId == null
				|| "9774d56d682e549c".equals(androidId)) {
			androidId = UUID.randomUUID().toString();
		}
		try {
			out.write(androidId.getBytes());
		} catch (IOException e) {
			// A partial file would be read as the id later, so none is left.
			out.close();
			// Deletes the partial file before rethrowing.
			installFile.delete();
			throw e;
		}
		out.close();
	}

	/**
	 * @param context
	 * 
	 *            获取安装包的ID,app的id是存贮在应用私有files目录下的文件里面的
	 * @return
	 */
	public synchronized static String id(Context context) {
		// Synchronized so that two threads cannot both create the file; after the first success,
		// calls return the cached value without touching disk.
		if (installId == null) {
			File installFile = new File(context.getFilesDir(),
					INSTALLATION_FILE_NAME);
			try {
				// The file is written only once, so the ID stays the same across restarts until
				// the app's files are removed.
				if (!installFile.exists()) {
					FileOutputStream out = new FileOutputStream(installFile);
					String androidId = Settings.Secure.getString(
							context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (androidId == null
							|| "9774d56d682e549c".equals(androidId)) {
						androidId = UUID.randomUUID().toString();
					}
					try {
						out.write(androidId.getBytes());
					} catch (IOException e) {
						// A partial file would be read as the id later, so none is left.
						out.close();
						installFile.delete();
						throw e;
					}
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installFile, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				installId = new String(bytes);
			} catch (Exception e) {
				// Any I/O or setup failure becomes an unchecked exception; installId stays null,
				// so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return installId;
	}

	/**
	 * Target object for sendUnityMessage; it stays null until init or unity_init sets it.
	 */
	private static String unityObjectName;

	/***************************************** unity *****************************************************************/

	public void unity_init(String objectName) {
		// An instance method that sets the same static field as init, so calling it on any
		// instance affects every caller.
		Utils.unityObjectName = objectName;
	}

	public void unity_check(int action, String data) {
		try {
			Class<?> clsUnity = Class.forName("com.unity3d.player.UnityPlayer");
			// UnityPlayer
			if (clsUnity == null) {
				return;
			}
			// Reads UnityPlayer's static currentActivity field and uses it as the context for
			// check, passing no callback.
			Field activity = clsUnity.getDeclaredField("currentActivity");
			if (activity == null) {
				return;
			}
			Utils.check((Context) activity.get(null), action, data, null);
		} catch (Exception e) {
			String ulog = e.toString();
		}
	}

	public static void init(String objectName) {
		Utils.unityObjectName = objectName;
	}

	public static void check(final Context context, final int action,
			final String data, final Callback callback) {
		// Starts a new thread on every call and does not wait for it, so results arrive later on
		// that thread via Unity or the callback.
		new Thread(new Runnable() {
			public void run() {
				try {
					String apk = "";
					final JSONObject json = new JSONObject();
					json.put("action", action);
					switch (action) {
					case 1:
						if (context != null) {
							apk = getAPKMd5(context);
							String sign = getSign(context, context.getPackageName());
							json.put("apk", apk);
							json.put("signature", sign);
						}
						break;
					case 2:
						if (context != null) {
							HashMap apps = getRunningApp(context);
							JSONArray as = new JSONArray();
							// Entries with fewer than two ':'-separated parts are skipped, and
							// only the first two parts are kept.
							for (String str : (List<String>) apps.get("app")) {
								String parts[] = str.split(":");
								if(parts.length > 1) {
									JSONObject o = new JSONObject();
									o.put("packagename", parts[0]);
									o.put("classname", parts[1]);
									as.put(o);
								}
							}
							json.put("app", as);
							as = new JSONArray();
							for (String str : (List<String>) apps.get("service")) {
								String parts[] = str.split(":");
								if(parts.length > 1) {
									JSONObject o = new JSONObject();
									o.put("packagename", parts[0]);
									o.put("classname", parts[1]);
									as.put(o);
								}
							}
							json.put("service", as);
						}

						break;
					case 3:
						// Runs su on the worker thread, so the possible wait in execSu does not
						// block the caller.
						boolean isroot = isRooted();
						json.put("root", isroot);
						break;
					case 4:
						// data is treated as a file path here; md5 is null for a missing file and
						// "" for a read failure.
						final String dllmd5 = getFileMd5(data);
						final JSONObject info = new JSONObject();
						info.put("name", data);
						info.put("md5", dllmd5);
						json.put("dll", info);
						break;
					case 5:
						String starter = "";
						if (context instanceof Activity) {
							// Only works when the context is an Activity; otherwise the JSON holds
							// just the action.
							starter = getStarter((Activity) context);
							if(starter != null) {
								String st[] = starter.split(":");
								if(st.length > 1) {
									json.put("packagename", st[0]);
									json.put("classname", st[1]);
								}
							}
						}
						break;
					default:
						break;
					}
					// Every other action is sent to Unity, including unknown ones, which send only
					// {"action":n}.
					if(action != -1161903906) {
						sendUnityMessage(json.toString());
					}
					// This action is not sent to Unity; it builds the device info and then signals
					// completion through the callback, if one was given.
					if (action == -1161903906) {
						buildDeviceInfo(context, data);
						if (callback != null) {
							callback.onComplete();
						}
					}
				
				} catch (Exception e) {
					// An exception here means neither the Unity message nor the callback is sent
					// for this call.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
