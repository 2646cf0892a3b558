/*
 * Routes log calls to logcat, to a file, or to both, according to a static mode that defaults to
 * both. File lines are passed as messages to a Handler. The Handler appends them to taltevel.log
 * in a TALTEVEL folder on external storage when it is mounted, and in the app cache directory
 * otherwise. init must run before any call that reaches the file path, because it sets the context
 * used to find the folder and creates the handler, which is null until then. Each init starts a
 * new, emptied log file.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用于打印日志
 * 
 * usage with {@link #setLogMode(int mode)} {@literal set PRINT_TYPE, default
 * is PRINT_BOTH}:
 * 
 * 
 * @see #PRINT_BOTH
 * @see #i(String message)
 */
public class Logger {
	private static final String TAG = "LK_Platform";
	/**
	 * console print only
	 */
	private static final int PRINT_CANSOLE = 1;
	/**
	 * file print only
	 */
	private static final int PRINT_FILE = 2;
	/**
	 * both console & file print
	 */
	private static final int PRINT_BOTH = 3;
	/**
	 * Values are 1 for console, 2 for file and 3 for both. Any other value passed to setLogMode
	 * produces no output, since log's switch has no default.
	 */
	private static int PRINT_TYPE = PRINT_BOTH;
	private static Context mContext;
	/**
	 * Shared formatter, used only inside the synchronized log method.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * @param context
	 */
	public static void init(Context context) {
		mContext = context;
		// The handler is created on the calling thread, so its messages are handled on that
		// thread's Looper. Its constructor also deletes and recreates the log file.
		logHandler = new FileLogHandler();
	}

	public static void setLogMode(int mode) {
		PRINT_TYPE = mode;
	}

	public static int getLogMode() {
		return PRINT_TYPE;
	}

	/**
	 * @see android.util.Log
	 * @param msg
	 */
	public static final void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * @see android.util.Log
	 * @param tag
	 * @param msg
	 */
	public static final void d(String tag, String msg) {
		log('D', tag, msg);
	}

	/**
	 * @see android.util.Log
	 * @param msg
	 */
	public static final void e(String msg) {
		e(TAG, msg);
	}

	/**
	 * @see android.util.Log
	 * @param tag
	 * @param msg
	 */
	public static final void e(String tag, String msg) {
		log('E', tag, msg);
	}

	/**
	 * @see android.util.Log
	 * @param msg
	 */
	public static final void i(String msg) {
		i(TAG, msg);
	}

	/**
	 * @see android.util.Log
	 * @param tag
	 * @param msg
	 */
	public static final void i(String tag, String msg) {
		log('I', tag, msg);
	}

	/**
	 * @see android.util.Log
	 * @param msg
	 */
	public static final void w(String msg) {
		w(TAG, msg);
	}

	/**
	 * @see android.util.Log
	 * @param tag
	 * @param msg
	 */
	public static final void w(String tag, String msg) {
		log('W', tag, msg);
	}

	/**
	 * 底层实现
	 * 
	 * @param type
	 *            log类型
	 * @param msg
	 */
	private static synchronized void log(char type, String tag, String msg) {
		// File lines take the form "<time>: D/LK_Platform: message", with time in the pattern of
		// TIME_FORMAT.
		switch (PRINT_TYPE) {
			case PRINT_CANSOLE:
				printConsole(type, tag, msg);
				break;
			case PRINT_FILE:
				printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + type + "/" + tag + ": " + msg);
				break;
			case PRINT_BOTH:
				printConsole(type, tag, msg);
				printFile(TIME_FORMAT.format(System.currentTimeMillis()) + ": " + type + "/" + tag + ": " + msg);
				break;
		}

	}

	/**
	 * Maps the level letter to the matching android.util.Log method, and unknown letters go to
	 * verbose.
	 */
	private static void printConsole(char type, String tag, String msg) {
		switch (type) {
			case 'E':
				Log.e(tag, msg);
				break;
			case 'D':
				Log.d(tag, msg);
				break;
			case 'V':
				Log.v(tag, msg);
			case 'I':
				Log.i(tag, msg);
				break;
			case 'W':
				Log.w(tag, msg);
				break;
			default:
				Log.v(tag, msg);
				break;
		}
	}

	/**
	 * @param msg
	 */
	private static void printFile(String msg) {
		// This only enqueues the line. The write happens later in handleMessage, and file order
		// follows enqueue order.
		Message logMsg = logHandler.obtainMessage();
		logMsg.obj = msg;
		logHandler.sendMessage(logMsg);
	}

	private static FileLogHandler logHandler;

	/**
	 * 用于检查外部存储可用性
	 * 
	 * @return
	 */
	public static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取外部存储的SDK根路径
	 * 
	 * @return
	 */
	private static File getExternalRootDir() {
		// Falls back to the app's cache directory when external storage is not mounted.
		File root = hasExternalStorage() ? new File(Environment.getExternalStorageDirectory(), "TALTEVEL") : new File(
				mContext.getCacheDir(), "TALTEVEL");
		if (!root.exists())
			root.mkdirs();
		return root;
	}

	/**
	 * @return {SDCARD}/TALTEVEL/taltevel.log
	 */
	private static File getLogFile() {
		return new File(getExternalRootDir(), "taltevel.log");
	}

	private static class FileLogHandler extends Handler {
		private File logFile;
		private FileOutputStream logOutput;

		public FileLogHandler() {
			try {
				logFile = Logger.getLogFile();
				if (logFile.exists()) {
					logFile.delete();
					logFile.createNewFile();
				} else {
					logFile.createNewFile();
				}
			} catch (IOException e) {
				Log.d(TAG, "Create " + "taltevel.log" + " file exception.");
			}
		}

		/**
		 * Opens the append stream on the first write and empties the file again just before
		 * opening it. The stream then stays open for later messages. If opening fails, logOutput
		 * stays null, that message is dropped, and the next message tries again.
		 */
		FileOutputStream getOutputStream() throws FileNotFoundException {
			if (logOutput == null) {
				synchronized (FileLogHandler.class) {
					try {
						if (logFile.exists()) {
							logFile.delete();
							logFile.createNewFile();
						} else {
							logFile.createNewFile();
						}
					} catch (IOException e) {
						Log.d(TAG, "Create " + "taltevel.log" + " file exception.");
					}
					try {
						Log.d(TAG, "create FileOutputStream");
						logOutput = new FileOutputStream(logFile, true);
					} catch (Exception e) {
					}
				}
			}
			return logOutput;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Each message is written as one UTF-8 line.
				byte[] b = ((String) msg.obj + "\n").getBytes("utf-8");
				FileOutputStream out = getOutputStream();
				if (out != null)
					out.write(b, 0, b.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
