/*
 * Provides a per-installation identifier that is created once, stored as a file in the app's
 * private files directory, and cached in a static field for the rest of the process. On the first
 * call, id writes the file if it is absent. The value is the ANDROID_ID setting, or a random UUID
 * when that setting is null or equals one fixed value. The file is then read back, so later runs
 * return the stored value even if the setting changes.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 
 * @description 设备信息工具类
 */
public class DeviceUtils {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Cached result, null until the first successful id call; access is guarded by the class lock
	 * of the static synchronized id.
	 */
	private static String sID = null;

	/**
	 * 获取唯一ID值(首次调用时生成并保存到INSTALLATION文件，出现异常时抛出RuntimeException.)
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					writeInstallationFile(context, installation);
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				// Any I/O failure is rethrown unchecked and sID stays null, so the next call
				// retries from the start.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	/**
	 * 读取INSTALLATION文件中保存的唯一ID.
	 * 
	 * @param installation
	 * @return
	 * @throws IOException
	 */
	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decodes with the platform default charset, matching the plain getBytes used when the
		// file was written.
		return new String(bytes);
	}

	/**
	 * 存储一个唯一ID. 当androidId为已知的重复值时，采用UUID自动生成随机唯一ID，
	 * 当androidId 获取为空，采用UUID自动生成.
	 * 
	 * @param context
	 * @param installation
	 * @throws IOException
	 */
	private static void writeInstallationFile(Context context,
			File installation) throws IOException {
		
		FileOutputStream out = new FileOutputStream(installation);
		
		String androidID = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Logger.d("androidID is " + androidID);
		String id = "";
		if (androidID == null) {
			id = UUID.randomUUID().toString();
		} else {
			// An ANDROID_ID equal to this value is not used; a random UUID replaces it, just as
			// when the setting is null.
			String deviceId = "9774d56d682e549c";// default device id
			if (deviceId.equals(androidID)) {
				id = UUID.randomUUID().toString();
			} else {
				id = androidID;
			}
		}   
		
		out.write(id.getBytes());
		out.close();
	}
}
