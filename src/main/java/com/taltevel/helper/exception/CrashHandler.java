/*
 * Captures uncaught Java exceptions and, through a native library, native crashes. Each crash is
 * reported in two ways: as a key=value text file that is written to the cache directory and then
 * uploaded as a multipart file, and as a form of Base64-encoded fields posted to a second
 * endpoint. init must run first, because it installs the singleton as the default handler and
 * starts native capture only if the constructor loaded the library. Java crashes flow from
 * uncaughtException to handleException, which calls submitInformation and collectInfo. Native
 * crashes arrive at onNativeCrashed, which hands off to CrashHandlerProxy or calls submitException
 * directly. Both upload threads are kept in fields so that uncaughtException can wait for them
 * before passing the crash on.
 */
package com.taltevel.helper.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taltevel.helper.base.BaseApplication;
import com.taltevel.helper.utils.AppUtils;
import com.taltevel.helper.utils.DeviceUtils;
import com.taltevel.helper.utils.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Selects the branch in collectInfo and fixes what its extension argument must be: a Throwable
	 * for TYPE_JAVA, a log String for TYPE_JNI.
	 */
	public static final int TYPE_JAVA = -1;
	public static final int TYPE_JNI = -2;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Created eagerly when the class loads, so the library load in the constructor is attempted
	 * once; the static onNativeCrashed reaches all state only through this instance.
	 */
	private static CrashHandler mInstance = new CrashHandler();
	/**
	 * Set only by the three-argument init; when non-empty it replaces the application name at the
	 * front of the report file name.
	 */
	private String mGameId;
	private String mContextVersion;
	/**
	 * Filled as a side effect of getDeviceInfo; saveInfoToLocal reads it right after that call, so
	 * the file name carries the device id, or the text null if no id was ever obtained.
	 */
	private String mDeviceId;
	/**
	 * Hold only the most recent upload and report threads; a later crash overwrites them, and
	 * uncaughtException joins whichever are present.
	 */
	private Thread mUploadThread;
	private Thread mInfoThread;

	private static String mSubmitUrl = "http://sdkapi.gameportal.example/uploadLog"; // 上传崩溃接口地址
	private static final String mCrashInterfaceUrl = "http://crash.api.sdkvendor.example:6080/crashInterfaceServlet"; // 信息上报接口地址

	/**
	 * Catching UnsatisfiedLinkError keeps a missing native library from failing class
	 * initialisation; native capture is then skipped in init.
	 */
	private CrashHandler() {
		try {
			if (!SoLoadSucc) {
				System.loadLibrary("CrashHandler");
				SoLoadSucc = true;
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Java runs field initialisers before the constructor body, so this false is assigned first
	 * and the true set by the constructor survives.
	 */
	private boolean SoLoadSucc = false;

	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * Prefers the upload.crash.url property and falls back to the built-in address when it is
	 * missing or empty; the context argument is not read.
	 */
	private String getUploadCrashUrl(Context context) {
		String report_url = BaseApplication.okconfig.getProperty("upload.crash.url");
		if (TextUtils.isEmpty(report_url)) {
			report_url = mSubmitUrl;
		}
		return report_url;
	}

	/**
	 * Same fallback rule as getUploadCrashUrl, using the crash.info.url property for the
	 * field-report endpoint.
	 */
	private String getCrashInterfaceUrl() {
		String info_url = BaseApplication.okconfig.getProperty("crash.info.url");
		if (TextUtils.isEmpty(info_url)) {
			info_url = mCrashInterfaceUrl;
		}
		return info_url;
	}

	/**
	 * The version becomes the SDKVersion line of the text report; with the one-argument overload
	 * mGameId stays null, so the file name starts with the application name and the gameId field
	 * carries null.
	 */
	public void init(Context context, String gameId, String version) {
		this.init(context);
		mGameId = gameId;
		mContextVersion = version;
	}

	public void init(Context context) {
		mContext = context;
		// The previous handler is saved before replacing it so that uncaughtException can forward
		// each crash to it afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		// jniInit is native, and calling it when the library did not load would throw, hence the
		// guard.
		if (SoLoadSucc) {
			jniInit();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		handleException(throwable);
		// 默认处理会结束进程，先等上传线程完成（各至多30秒，与上传的超时相同）
		try {
			if (mUploadThread != null) {
				mUploadThread.join(30000);
			}
			if (mInfoThread != null) {
				mInfoThread.join(30000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Restores the previous handler before forwarding, so a crash raised while forwarding goes
		// straight to it; if none was saved, this method simply returns.
		if (mDefaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
			mDefaultHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * Returns false only for null; otherwise both reports are started, and it returns without
	 * waiting for their threads.
	 */
	public boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		submitInformation(mContext, ex);
		collectInfo(mContext, TYPE_JAVA, ex);
		return true;
	}

	/**
	 * Native counterpart of submitInformation: the same device lines, but a fixed CrashReason and
	 * the given text, logcat output, as ErrorLog.
	 */
	private void submitException(Context context, String errorLog) {
		HashMap<String, String> infoMap = getDeviceInfo(context);
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Lines follow HashMap iteration order, so their order in the file is not fixed; a key
			// absent from the map, such as PhoneUnique when DeviceUtils.id threw, simply produces
			// no line.
			sb.append(key + "=" + value + "\r\n");
		}
		sb.append("CrashReason=Native Crash\r\n");
		sb.append("ErrorLog=" + errorLog + "\r\n");
		if (mContextVersion != null) {
			String version = "SDKVersion=" + mContextVersion + "\r\n";
			sb.append(version);
		}
		saveInfoToLocal(context, infoMap, sb.toString());
	}

	private void submitInformation(Context context, Throwable ex) {
		HashMap<String, String> infoMap = getDeviceInfo(context);
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}
		// getMessage may be null, which yields the line CrashReason=null.
		String reason = "CrashReason=" + ex.getMessage() + "\r\n";
		sb.append(reason);
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		ex.printStackTrace(pw);
		// The same trace goes both into the report buffer and to standard error.
		ex.printStackTrace();

		// Each cause is written again as its own full trace plus CRLF, after the Caused by chain
		// that printStackTrace already printed.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			pw.append("\r\n");
			cause = cause.getCause();
		}
		pw.close();
		String result = w.toString();
		result = "ErrorLog=" + result + "\r\n";
		sb.append(result);
		if (mContextVersion != null) {
			String version = "SDKVersion=" + mContextVersion + "\r\n";
			sb.append(version);
		}

		// 将错误信息写到文件里面去。
		saveInfoToLocal(context, infoMap, sb.toString());
	}

	/**
	 * Builds the name from the game id (or the application name), the package, the version, the
	 * device id and the current millis, joined by underscores, for example
	 * 42_com.a.b_1.0_dev_123.txt; the millis keep names apart between crashes.
	 */
	private void saveInfoToLocal(Context context, HashMap<String, String> infoMap, String errorInfo) {
		String syName;
		if (mGameId != null && mGameId.length() > 0) {
			syName = mGameId + "_" + infoMap.get("ApplicationPackageName") + "_" + infoMap.get("ApplicationVersion") + "_" + mDeviceId
					+ "_" + String.valueOf(System.currentTimeMillis()) + ".txt";
		} else {
			syName = infoMap.get("ApplicationName") + "_" + infoMap.get("ApplicationPackageName") + "_" + infoMap.get("ApplicationVersion")
					+ "_" + mDeviceId + "_" + String.valueOf(System.currentTimeMillis()) + ".txt";
		}

		try {
			// Reports go to the app's private cache under buginfor, and the directory is created
			// when missing.
			File dir = new File(context.getCacheDir() + "/buginfor");

			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(dir + "/" + syName);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
			writer.write(errorInfo);
			// Closing the writer before starting the upload makes the file complete when the
			// thread reads it; if writing throws, no upload starts.
			writer.close();
			fos.close();
			createHttpRequest(dir.getAbsolutePath() + "/" + syName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * content is the file path, not the report text; the thread deletes that file after the upload
	 * attempt.
	 */
	private void createHttpRequest(final String content) {
		mUploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(content);
				uploadFile(file);
			}
		});
		mUploadThread.start();
	}

	/**
	 * Besides returning the map, this stores the device id in mDeviceId; if DeviceUtils.id throws,
	 * PhoneUnique is absent and mDeviceId keeps its earlier value. PhoneModel joins brand and
	 * product with no separator.
	 */
	public HashMap<String, String> getDeviceInfo(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("ApplicationPackageName", context.getPackageName());
		map.put("ApplicationVersion", AppUtils.getAppVersion(context));
		map.put("ApplicationName", AppUtils.getAppName(context));

		long timeMillon = new Date().getTime();
		map.put("Time", "" + timeMillon);

		map.put("PhoneModel", "" + android.os.Build.BRAND + android.os.Build.PRODUCT);

		map.put("PhoneOs", android.os.Build.VERSION.RELEASE);
		String uniqueuId = null;
		try {
			uniqueuId = DeviceUtils.id(context);
			mDeviceId = uniqueuId;
			map.put("PhoneUnique", uniqueuId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("PhoneCpu", android.os.Build.CPU_ABI);
		return map;
	}

	/**
	 * Sends the file under the multipart field file with one text field key=file. Upload
	 * exceptions are logged and swallowed, and the local file is deleted whatever the result, so a
	 * failed report is not retried.
	 */
	private void uploadFile(File file) {
		Log.d("CrashHandler", "开始上传文件：" + file.getName());
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", "file");
			// 上传的文件名：
			String uploadCrashFile = file.getName();
			UpdateLog.Response response = UpdateLog.uploadFile(getUploadCrashUrl(mContext), params, uploadCrashFile, file);
			Log.d("CrashHandler", "上传文件状态：" + response.statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("CrashHandler", "开始上传文件出错：" + e.toString());
		}
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Runs logcat to dump the last 300 buffered lines of all tags in threadtime format, reading
	 * its output in 10 KB chunks until the stream ends; returns an empty string if the command
	 * cannot run.
	 */
	private static String getLogcat() {
		String logcatString = "";
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "300", "-v", "threadtime", "*:V" });
			StringBuffer log = new StringBuffer();// 获取的日志
			InputStream inputStream = process.getInputStream();
			byte[] tmp = new byte[1024 * 10];
			while (true) {
				int len = inputStream.read(tmp);
				if (len <= 0) {
					break;
				}
				log.append(new String(tmp, 0, len));
			}
			logcatString = log.toString();
			inputStream.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logcatString;
	}

	/**
	 * JNI接口，初始化Native的Crash捕获
	 */
	private native void jniInit();

	/**
	 * Builds the form for the second endpoint: device, game, user and network fields plus
	 * crashTime as yyyy-MM-dd HH:mm:ss in the default time zone; crashType and crashContent are
	 * added per type, and an unmatched type sends the form without them.
	 */
	private void collectInfo(Context context, int type, Object extension) {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("operSystem", "Android"); // 操作系统
		infoMap.put("operSystemVersion", Build.VERSION.RELEASE);// 操作系统版本
		infoMap.put("equipId", DeviceUtils.id(context));// 设备标识
		infoMap.put("cpuType", android.os.Build.CPU_ABI);// cpu类型
		infoMap.put("equipMentVersion", android.os.Build.MODEL);// 设备型号
		infoMap.put("gameId", mGameId);// 游戏标识
		infoMap.put("gameVersion", AppUtils.getAppVersion(context));// 游戏版本 versionName
		infoMap.put("gamePackageName", context.getPackageName());// 游戏包名
		infoMap.put("passportName", User.userId);// passportName
		infoMap.put("networkType", AppUtils.getNetworkType(context));// 网络类型
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		infoMap.put("crashTime", sdf.format(new Date()));// 崩溃时间

		switch (type) {
		case TYPE_JAVA: {
			final Throwable ex = (Throwable) extension;
			StringWriter w = new StringWriter();
			PrintWriter pw = new PrintWriter(w);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(pw);
				pw.append("\r\n");
				cause = cause.getCause();
			}
			pw.close();
			String errorLog = w.toString();// 错误日志
			// ex.getClass() prints as class plus the qualified name, for example class
			// java.lang.NullPointerException: msg.
			String crashType = ex.getClass() + ": " + ex.getMessage();// 奔溃类型
			try {
				// Base64.DEFAULT wraps its output with line breaks; form encoding escapes them
				// when the pair is posted.
				infoMap.put("crashType", Base64.encodeToString(crashType.getBytes("utf-8"), Base64.DEFAULT));// 奔溃类型
				infoMap.put("crashContent", Base64.encodeToString(errorLog.getBytes("utf-8"), Base64.DEFAULT));// 奔溃内容
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
			break;
		case TYPE_JNI: {
			String errorLog = (String) extension;// 错误日志
			String crashType = "Native Crash";// 奔溃类型
			try {
				infoMap.put("crashType", Base64.encodeToString(crashType.getBytes("utf-8"), Base64.DEFAULT));// 奔溃类型
				infoMap.put("crashContent", Base64.encodeToString(errorLog.getBytes("utf-8"), Base64.DEFAULT));// 奔溃内容
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
			break;
		}

		saveAndRequestServer(context, infoMap);
	}

	/**
	 * Copies every entry into name-value pairs and starts the POST thread, keeping it in
	 * mInfoThread for uncaughtException to join.
	 */
	private void saveAndRequestServer(Context context, HashMap<String, String> infoMap) {
		Iterator<String> keyIt = infoMap.keySet().iterator();
		ArrayList<BasicNameValuePair> infoUpdate = new ArrayList<BasicNameValuePair>();
		while (keyIt.hasNext()) {
			String key = keyIt.next();
			infoUpdate.add(new BasicNameValuePair(key, infoMap.get(key)));
		}

		mInfoThread = UpdateLog.requestServer(getCrashInterfaceUrl(), infoUpdate);
	}

	// 接收Native层Crash通报的回调。
	public static void onNativeCrashed() {
		// Starting CrashHandlerProxy moves the collection work into a new activity; if starting it
		// throws, the report is attempted here instead, and any further failure is ignored.
		Log.d("CrashHandler", "onNativeCrashed!");
		try {
			Intent intent = new Intent();
			intent.setClass(mInstance.mContext, CrashHandlerProxy.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mInstance.mContext.startActivity(intent);
		} catch (Exception e) {
			try {
				mInstance.submitException(mInstance.mContext);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Called from a background thread by CrashHandlerProxy. The file report uses the given context
	 * and the field report uses mContext, and logcat is read once for each, so the two may hold
	 * slightly different lines.
	 */
	public void submitException(Context context) {
		Log.d("CrashHandler", "jni crash!");
		mInstance.submitException(context, getLogcat());
		collectInfo(mContext, TYPE_JNI, getLogcat());
	}
}
