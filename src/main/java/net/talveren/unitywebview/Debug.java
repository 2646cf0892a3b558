/*
 * Writes strings, booleans, floats and ints to logcat at verbose level, all under one fixed tag.
 */
package net.talveren.unitywebview;

import android.util.Log;

public class Debug {
	private static String TAG = "王者之剑: ";
	public static void Log(String msg){
		Log.v(TAG, msg);
	}
	public static void LogBoolean(boolean logContent){
		Log.v(TAG, String.valueOf(logContent));
	}
	
	public static void LogFloat(float logContent){
		Log.v(TAG, String.valueOf(logContent));
	}
	
	public static void LogIn(int logContent){
		Log.v(TAG, String.valueOf(logContent));
	}
}
