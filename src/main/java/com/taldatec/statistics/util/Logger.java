package com.taldatec.statistics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static final String TAG = "LK_Statistics";

    /**
     * Bit flags for output targets: PRINT_BOTH is 1 | 2 = 3. log matches the mode by exact value,
     * so any other number prints nothing.
     */
    private static final int PRINT_CANSOLE = 1;
    private static final int PRINT_FILE = 1 << 1;
    private static final int PRINT_BOTH = (PRINT_CANSOLE | PRINT_FILE);

    private static Context mContext;
    /**
     * Starts as console-only until setLogMode replaces it.
     */
    private static int PRINT_TYPE = PRINT_CANSOLE;
    private static FileLogHandler logHandler;
    /**
     * A single shared formatter; it is only used inside the synchronized log method, so calls to
     * it never overlap.
     */
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);

    public static final void d(String content) {
        d(TAG, content);
    }

    public static final void e(String content) {
        e(TAG, content);
    }

    public static File getExternalRootDir() {
        // Depends on mContext having been set by setLogMode; the directory is created on first use
        // and reused afterwards.
        File datadir = new File(mContext.getCacheDir(), "TALTEVEL");
        if (!datadir.exists()) {
            datadir.mkdirs();
        }
        return datadir;
    }

    private static File getLogFile() {
        return new File(getExternalRootDir(), "taltevel.log");
    }

    public static final void i(String content) {
        i(TAG, content);
    }

    /**
     * Synchronized on the class, so lines from different threads are formatted and queued one at a
     * time.
     */
    private static synchronized void log(char level, String tag, String content) {
        switch (PRINT_TYPE) {
            case PRINT_CANSOLE:
                printConsole(level, tag, content);
                break;
            case PRINT_FILE:
                printFile(TIME_FORMAT.format(new Date(System.currentTimeMillis())) + ": " + level
                        + "/" + tag + ": " + content);
                break;
            case PRINT_BOTH:
                printConsole(level, tag, content);
                printFile(TIME_FORMAT.format(new Date(System.currentTimeMillis())) + ": " + level
                        + "/" + tag + ": " + content);
                break;
            default:
                break;
        }
    }

    public static final void w(String content) {
        w(TAG, content);
    }

    private static void printConsole(char level, String tag, String content) {
        switch (level) {
            case 'D':
                Log.d(tag, content);
                break;
            case 'V':
                Log.v(tag, content);
            case 'I':
                Log.i(tag, content);
                break;
            case 'W':
                Log.w(tag, content);
                break;
            case 'E':
                Log.e(tag, content);
                break;
            default:
                Log.v(tag, content);
                break;
        }
    }

    private static void printFile(String content) {
        // The line is not written here but queued, to be written later on the looper thread that
        // created the handler in setLogMode.
        Message msg = logHandler.obtainMessage();
        msg.obj = content;
        logHandler.sendMessage(msg);
    }

    public static void setLogMode(Context context, int print_type) {
        mContext = context;
        PRINT_TYPE = print_type;
        // Any mode other than console, including an unmatched value, builds a new handler, which
        // also empties the log file.
        if (PRINT_TYPE != PRINT_CANSOLE) {
            logHandler = new FileLogHandler();
        }
    }

    public static final void d(String tag, String content) {
        log('D', tag, content);
    }

    public static final void e(String tag, String content) {
        log('E', tag, content);
    }

    public static final void i(String tag, String content) {
        log('I', tag, content);
    }

    public static final void w(String tag, String content) {
        log('W', tag, content);
    }

    /**
     * Created by setLogMode and bound to that calling thread's Looper, so that thread must have
     * one.
     */
    private static class FileLogHandler extends Handler {

        private File logFile;
        private FileOutputStream logOutput;

        public FileLogHandler() {
            try {
                logFile = getLogFile();
                // Every new handler starts with an empty file. A creation failure is only logged,
                // and later writes still try to open the file.
                if (logFile.exists()) {
                    logFile.delete();
                    logFile.createNewFile();
                } else {
                    logFile.createNewFile();
                }
            } catch (IOException ioEx) {
                Log.d(TAG, "Create taltevel.log file exception.");
            }
        }

        FileOutputStream getOutputStream() throws FileNotFoundException {
            if (logOutput == null) {
                // Opened lazily in append mode on the first message, then kept open for the
                // handler's lifetime.
                logOutput = new FileOutputStream(logFile, true);
            }
            return logOutput;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Each message becomes one UTF-8 line. Any write error is printed, and that line
                // is dropped.
                byte[] buffer = ((String) (msg.obj) + "\n").getBytes("utf-8");
                getOutputStream().write(buffer, 0, buffer.length);
            } catch (Exception ioEx) {
                ioEx.printStackTrace();
            }
        }

    }
}
