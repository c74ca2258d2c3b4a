/*
 * Filters and prints log lines under a fixed tag, prefixing each with the name of the method that
 * called showLog. An instance holds an on/off switch and a level threshold. showLog drops a
 * message when logging is off or when its LogLevel value is above the threshold, then maps the
 * level to an android.util.Log priority.
 */
package com.fenranix.auth;

import android.support.annotation.IntDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logger {
    private static final String TAG = "SuperSDK";

    /**
     * 是否開啟
     */
    private boolean isEnable = true;
    /**
     * 只印出等級不大於 ${logLevel} 的訊息
     */
    private int logLevel = LogLevel.VERBOSE;

    public void setLogEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void showLog(@LogLevel int priority, String msg) {
        // Lower values are more severe, so with logLevel INFO (1), ERROR (0) and INFO messages
        // pass while DEBUG (2) and VERBOSE (3) return here.
        if (!isEnable || priority > logLevel) {
            return;
        }
        switch (priority) {
            case LogLevel.VERBOSE:
                priority = Log.VERBOSE;
                break;
            case LogLevel.DEBUG:
                priority = Log.DEBUG;
                break;
            case LogLevel.INFO:
                priority = Log.INFO;
                break;
            case LogLevel.ERROR:
                priority = Log.ERROR;
                break;
            default:
                priority = Log.VERBOSE;
                break;
        }
        Log.println(priority, TAG, getMethodName() + msg);
    }

    private static String getMethodName() {
        // Index 4 counts frames from the top of the current stack, so the printed name depends on
        // the exact call depth; putting another method between the caller and showLog changes
        // which frame's name is printed.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String methodName = caller.getMethodName();
        return "(" + methodName + ") : ";
    }


    @IntDef({LogLevel.VERBOSE, LogLevel.DEBUG, LogLevel.INFO, LogLevel.ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        int VERBOSE = 0x03;
        int DEBUG = 0x02;
        int INFO = 0x01;
        int ERROR = 0x00;
    }
}
